/*
 * A progress dialog shown while a channel pays; closeDialog dismisses it and the shared loading
 * dialog together.
 */
package brasaria.android.pay.gw;

import android.app.ProgressDialog;
import android.content.Context;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;

/**
 * 支付对话框，交给渠道的 Pay，渠道结束支付时 closeDialog
 */
public class Brasaria_GW_ShowDialog extends ProgressDialog {

	public Brasaria_GW_ShowDialog(Context context) {
		super(context);
		setMessage(Brasaria_GetResId.GetString(context, "brasaria_tip_paying"));
		// Not cancelable, so Back does not close it while the channel is still paying.
		setCancelable(false);
	}

	public void closeDialog() {
		Brasaria_Loading.stop_Loading();
		dismiss();
	}
}
