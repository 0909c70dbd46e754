/*
 * Submits a login check to the account server and hands the outcome to one listener, on the thread
 * that called start. start reads the server base from the application's meta-data and builds a
 * form body from the platform id plus the non-null entries of Brasaria_Statics.mHashMap_Login. It
 * POSTs the body through Brasaria_Go_Http and parses the JSON answer. Code 0 reports token and
 * userinfo as success, and any other code reports that code with msg. A null answer or an
 * exception ends in CODE_NET_ERROR with a localized message.
 */
package brasaria.android.account;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * brasaria 账号验证：把平台id和 Brasaria_Statics.mHashMap_Login 的登录信息提交到账号服务器
 */
public class Brasaria_LoginAuth {

	// 账号服务器无应答
	public static final int CODE_NET_ERROR = 12;

	public interface OnCompleteListener {
		void onComplete_Success(String token, String userinfo);

		void onComplete_Fail(int code, String message);
	}

	private Activity mActivity;
	private String mUserPlatformId;
	private OnCompleteListener mListener;

	public Brasaria_LoginAuth(Activity activity, String userPlatformId,
			OnCompleteListener listener) {
		mActivity = activity;
		mUserPlatformId = userPlatformId;
		mListener = listener;
	}

	// 在调用线程中执行
	public void start() {
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager()
					.getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			// The meta-data value gets /login appended, e.g. a brasaria_url of X gives X/login.
			String url = appInfo.metaData.getString("brasaria_url") + "/login";
			// The platform id is written as given; each map value is URL-encoded as UTF-8, and a
			// null value drops its whole pair, e.g. {Uid=7, NickName=null} adds only &Uid=7.
			StringBuilder params = new StringBuilder("userPlatformId="
					+ mUserPlatformId);
			for (Map.Entry<String, String> e : Brasaria_Statics.mHashMap_Login
					.entrySet()) {
				if (e.getValue() != null) {
					params.append("&").append(e.getKey()).append("=")
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			// No caching, form content type, default UTF-8 and default timeout; null here means
			// the request failed or the status was not 200.
			String answer = new Brasaria_Go_Http(mActivity).Get_HttpString(url,
					params.toString(), false, true, null, 0);
			Logs.i("info", "Brasaria_LoginAuth answer=" + answer);
			if (answer != null) {
				JSONObject json = new JSONObject(answer);
				// A missing code, token or userinfo throws JSONException, which lands in the catch
				// and ends as CODE_NET_ERROR.
				if (json.getInt("code") == 0) {
					mListener.onComplete_Success(json.getString("token"),
							json.getString("userinfo"));
				} else {
					mListener.onComplete_Fail(json.getInt("code"),
							json.optString("msg"));
				}
				// The return skips the network-error report below, which is reached only when
				// answer is null or something threw.
				return;
			}
		} catch (Exception e) {
			Logs.i("info", "Brasaria_LoginAuth " + e);
		}
		mListener.onComplete_Fail(CODE_NET_ERROR, Brasaria_GetResId.GetString(
				mActivity, "brasaria_LoginFail_Net_Error"));
	}
}
