/*
 * Process-wide state and result dispatch shared by the channels and the game. The game's two
 * listeners live in static fields. Each Login, Logout and Payment helper wraps its listener call
 * in a Runnable that Result posts to the UI thread of Brasaria_Entry_Model.mActivity, closing the
 * loading dialog first. Both mActivity and mCallBackListener must therefore be set before any
 * helper is called.
 */
package brasaria.android.pay;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.view.Brasaria_Loading;

public class Brasaria_Statics {

	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;

	public static boolean IsExecute = false;
	// 登录信息：NickName、Uid、accessToken
	public static HashMap<String, String> mHashMap_Login = new HashMap<String, String>();

	public static boolean IsNull(String str) {
		// Blank counts as null: null, "" and "   " all give true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * The parameters are final so the Runnable can capture them for the later UI-thread run.
	 */
	public static void LoginSuccess(final String token, final String userinfo) {
		Result(new Runnable() {
			public void run() {
				mCallBackListener.Brasaria_LoginSuccess(token, userinfo);
			}
		});
	}

	public static void LoginFail(final int code, final String msg) {
		Result(new Runnable() {
			public void run() {
				mCallBackListener.Brasaria_LoginFail(code, msg);
			}
		});
	}

	public static void LogoutSuccess() {
		Result(new Runnable() {
			public void run() {
				mCallBackListener.Brasaria_LogoutSuccess();
			}
		});
	}

	public static void PaymentSuccess() {
		Result(new Runnable() {
			public void run() {
				mCallBackListener.Brasaria_PaymentSuccess();
			}
		});
	}

	public static void PaymentFail(final int code) {
		Result(new Runnable() {
			public void run() {
				mCallBackListener.Brasaria_PaymentFail(code);
			}
		});
	}

	public static void PaymentOrderSuccess() {
		Result(new Runnable() {
			public void run() {
				mCallBackListener.Brasaria_PaymentOrderSuccess();
			}
		});
	}

	/**
	 * 告诉游戏本渠道提供哪些可选接口
	 */
	public static String GetEnableInterface(boolean userCenter,
			boolean floatFrame, boolean logout) {
		// Example: (true, false, true) gives a JSON object with UserCenter true, FloatFrame false
		// and Logout true.
		JSONObject json = new JSONObject();
		try {
			json.put("UserCenter", userCenter);
			json.put("FloatFrame", floatFrame);
			json.put("Logout", logout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 关闭加载框，在UI线程把结果交给游戏
	private static void Result(final Runnable result) {
		// The listener runs later on the UI thread, so the helpers return before the game sees the
		// result.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Loading.stop_Loading();
				result.run();
			}
		});
	}
}
