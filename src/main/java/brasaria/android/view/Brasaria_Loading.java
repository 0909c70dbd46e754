/*
 * Keeps at most one loading dialog in a static field: show_Loading closes any earlier one before
 * showing its own, and stop_Loading does nothing when none is showing.
 */
package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;

public class Brasaria_Loading {

	private static ProgressDialog mDialog;

	public static void show_Loading(Context context, String msg,
			boolean cancelable) {
		stop_Loading();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(msg);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public static void stop_Loading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
