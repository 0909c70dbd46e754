/*
 * Shared holder of the current activity, which AppActivity sets, and of a lazily created singleton
 * that carries the current charge info.
 */
package brasaria.android.pay;

import android.app.Activity;

public class Brasaria_Entry_Model {

	public static Activity mActivity;

	private static Brasaria_Entry_Model mInstance;

	public Brasaria_ChargeInfo mChargeInfo;

	public static synchronized Brasaria_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry_Model();
		}
		return mInstance;
	}
}
