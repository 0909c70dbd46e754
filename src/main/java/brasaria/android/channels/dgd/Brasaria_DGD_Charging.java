/*
 * Connects the host payment flow to the TWMGameCash SDK and confirms each purchase with a server.
 * Init reads a staging flag from manifest metadata, sets up the shared TWMGameCash instance and a
 * companion Brasaria_FB_Charging, reports init success, then schedules a delayed resend of stored
 * unconfirmed receipts. Pay hands contentId and the current order id to the SDK. Its callback
 * builds a signed request from the bill item and posts it to notifyUrl on a background task.
 * payResult reports PaymentSuccess only on a server reply of "success", and other replies can
 * leave the request stored through Brasaria_DGD_SaveResult for the resend pass. Login, user
 * center, logout and several lifecycle calls are forwarded to Brasaria_FB_Charging.
 */
package brasaria.android.channels.dgd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solnonia.pt.gamecashflow.TWMGameCash;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.Result;

import org.json.JSONObject;

import java.util.List;

import brasaria.android.channels.FB.Brasaria_FB_Charging;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateMD5;

public class Brasaria_DGD_Charging extends Brasaria_Base_Charging {

	/**
	 * Per-payment state: Pay sets contentId, url and orderId, and the callback sets signData; the
	 * callback and payResult read them later, so they describe one payment at a time.
	 */
	private String orderId, url, contentId, signData;

	/**
	 * Set in Init and also registered with TWMGameCash.setGameCash, which is how Pay reaches it.
	 */
	private static TWMGameCash gameCash;

	private Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog;
	private Brasaria_FB_Charging mBrasaria_FB_Charging;

	/**
	 * Filled by readGameID from the manifest meta-data key "model" and handed to setStaging on the
	 * SDK.
	 */
	private boolean staging = false;
	/**
	 * Concatenated into both the MD5 input and the request body as the resend parameter; it starts
	 * at 0.
	 */
	private int resend = 0;

	// 重新提交本地保存的未确认订单
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The HTTP calls run on a new thread, so handleMessage returns at once; each stored
			// row is sent again with its saved URL and signed body.
			new Thread(new Runnable() {
				public void run() {
					List<Brasaria_DGD_SaveResult> list = Brasaria_DGD_SaveResult
							.getListSaveResult(Brasaria_Entry_Model.mActivity);
					Logs.i("info", "list=" + list);
					for (Brasaria_DGD_SaveResult sr : list) {
						Logs.i("info", sr.toString());
						try {
							Brasaria_Go_Http mBrasaria_Go_Http = new Brasaria_Go_Http(
									Brasaria_Entry_Model.mActivity);
							String code = mBrasaria_Go_Http.Get_HttpString(
									sr.getSynok_url(), sr.getSigndata(), false,
									true, null, 0);
							// A null reply or any result other than "success" keeps the row for a
							// later pass; only a confirmed row is deleted, matched by its oid.
							if (code != null) {
								JSONObject json = new JSONObject(code);
								if (json.getString("result")
										.equals("success")) {
									int i = Brasaria_DGD_SaveResult.delete(
											Brasaria_Entry_Model.mActivity,
											sr.getOid());
									Logs.i("info", "delete i=" + i);
								}
							}
							// Spaces requests one second apart; an exception in a row skips this
							// pause, is printed, and the loop moves on.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	};

	@Override
	public void Init() {
		try {
			// Must run before the SDK setup below, because it sets staging, which is applied right
			// after construction.
			readGameID();
			mBrasaria_FB_Charging = new Brasaria_FB_Charging();
			mBrasaria_FB_Charging.Init();

			gameCash = new TWMGameCash(Brasaria_Entry_Model.mActivity);
			TWMGameCash.setGameCash(gameCash);
			TWMGameCash.getGameCash().setStaging(staging);

			Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
			
			// The resend pass starts 9000 ms after a successful init; an exception anywhere above
			// skips it and reports InitFail(0) instead.
			mHandler.sendEmptyMessageDelayed(0, 9000);
		} catch (Exception e) {
			e.printStackTrace();
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
		}
	}

	/**
	 * Requires data to hold the string keys contentId and notifyUrl; a missing key throws, which
	 * closes the dialog and reports failure -4. The order id comes from the shared charge info,
	 * not from data.
	 */
	public void Pay(JSONObject data,
			Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog) {
		try {
			this.mBrasaria_GW_ShowDialog = mBrasaria_GW_ShowDialog;
			Logs.i("info", "data=" + data.toString());
			contentId = data.getString("contentId");
			url = data.getString("notifyUrl");

			orderId = Brasaria_Entry_Model.getInstance().mChargeInfo
					.getOrderId();
			// The outcome arrives later in callBack, which relies on the orderId and url set just
			// above.
			TWMGameCash.getGameCash().pay(Brasaria_Entry_Model.mActivity,
					contentId, orderId, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			this.mBrasaria_GW_ShowDialog.closeDialog();
			Brasaria_Statics.PaymentFail(-4);
		}
	}

	// 回调
	TWMGameCash.GameCashCallback callBack = new TWMGameCash.GameCashCallback() {
		@Override
		public void onComplete(BillItem billItem, Result result) {
			// PAY_SUCCESS and UNKNOWN both send the receipt to the server for confirmation; CANCEL
			// reports 103 and closes the dialog, LOGOUT_SUCCESS only logs, and any other result
			// does nothing.
			if (result == Result.PAY_SUCCESS) {
				try {
					Brasaria_Loading
							.show_Loading(
									Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.mActivity
											.getString(Brasaria_GetResId.GetId(
													Brasaria_Entry_Model.mActivity,
													"brasaria_tip_paying",
													"string")), false);
					Logs.i("info",
							result.name() + " " + billItem.toString());
					// The bill item's fields are copied into JSON, which travels as the sdkParam
					// value.
					JSONObject jsonParam = new JSONObject();
					jsonParam.put("userId", billItem.getUserId());
					jsonParam.put("contentId", billItem.getContentId());
					jsonParam.put("payType", billItem.getPayType());
					jsonParam.put("trans_no", billItem.getTrans_no());
					jsonParam.put("contentPrice",
							billItem.getContentPrice());
					jsonParam.put("paidPrice", billItem.getPaidPrice());
					jsonParam.put("status", billItem.getStatus());
					jsonParam.put("extraInfo", billItem.getExtraInfo());
					// The sign is MD5 of orderId, then resend, then the fixed key string; for an
					// order "A1" with resend 0 the hashed text is "A10" followed by the key.
					final String md5 = DK_CreateMD5.Create_MD5(orderId
							+ resend
							+ "YOUR_SIGN_KEY".trim());
					// Kept in the field so payResult can store this exact body if confirmation
					// does not succeed.
					signData = "orderId=" + orderId + "&sdkParam="
							+ jsonParam.toString() + "&sign=" + md5
							+ "&resend=" + resend;

					Logs.i("info", "signData=" + signData);

					new ReceiptConfirm().execute(url, signData);
				} catch (Exception e) {
					Logs.i("info", e.toString());
					Brasaria_Statics.PaymentFail(-4);
				}

			} else if (result == Result.CANCEL) {
				Logs.i("info", result.name() + " " + billItem.toString());
				Brasaria_Statics.PaymentFail(103);
				mBrasaria_GW_ShowDialog.closeDialog();
			} else if (result == Result.UNKNOWN) {
				Logs.i("info", result.name() + " " + billItem.toString());
				try {
					Brasaria_Loading
							.show_Loading(
									Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.mActivity
											.getString(Brasaria_GetResId.GetId(
													Brasaria_Entry_Model.mActivity,
													"brasaria_tip_paying",
													"string")), false);
					Logs.i("info",
							result.name() + " " + billItem.toString());
					// 购买结果，注意：此时该交易的购买状态是未知状态，不应向用户提供购买成功的服务。
					JSONObject jsonParam = new JSONObject();
					jsonParam.put("userId", billItem.getUserId());
					jsonParam.put("contentId", billItem.getContentId());
					jsonParam.put("payType", billItem.getPayType());
					jsonParam.put("trans_no", billItem.getTrans_no());
					jsonParam.put("contentPrice",
							billItem.getContentPrice());
					jsonParam.put("paidPrice", billItem.getPaidPrice());
					jsonParam.put("status", billItem.getStatus());
					jsonParam.put("extraInfo", billItem.getExtraInfo());
					// Same signature as the success branch; only the body differs, with resend
					// placed before sdkParam.
					String md5 = DK_CreateMD5.Create_MD5(orderId
							+ resend
							+ "YOUR_SIGN_KEY".trim());
					Logs.i("info", "md5=" + md5);

					// The assignment inside the call stores the body in signData before the task
					// starts, so payResult can save it.
					new ReceiptConfirm().execute(url, signData = "orderId=" + orderId + "&resend="
							+ resend + "&sdkParam="
							+ jsonParam.toString() + "&sign="
							+ md5);
				} catch (Exception e) {
					Logs.i("info", e.toString());
					Brasaria_Statics.PaymentFail(-4);
					mBrasaria_GW_ShowDialog.closeDialog();
				}
			} else if (result == Result.LOGOUT_SUCCESS) {
				// 登出成功
				Logs.i("info", result.name());
			}
		}

		@Override
		public void onError(String msgTitle, String msgInfo) {
			// SDK errors close the dialog and report -1 without contacting the server.
			mBrasaria_GW_ShowDialog.closeDialog();
			Brasaria_Statics.PaymentFail(-1);
		}
	};

	/**
	 * Sends urls[1] to urls[0] off the UI thread and hands the raw reply to payResult in
	 * onPostExecute, which AsyncTask runs on the UI thread.
	 */
	@SuppressLint("NewApi")
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Starts empty, so when the request throws payResult gets "" instead of null; parsing
			// "" throws and lands in payResult's catch block.
			String param = "";
			try {
				Brasaria_Go_Http mBrasaria_Go_Http = new Brasaria_Go_Http(
						Brasaria_Entry_Model.mActivity);
				param = mBrasaria_Go_Http.Get_HttpString(urls[0], urls[1],
						false, true, null, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return param;
		}

		@Override
		protected void onPostExecute(String result) {
			payResult(result);
		}
	}

	/**
	 * Outcomes: a "success" reply stops the loading view and reports PaymentSuccess; a null reply
	 * or another result value saves orderId, signData and url for the resend pass and reports
	 * PaymentOrderSuccess; a parse error or missing "result" key reports PaymentOrderSuccess
	 * without saving. Every path closes the dialog.
	 */
	public void payResult(String result) {
		try {
			Logs.i("info", "result=" + result);
			if (result != null) {
				JSONObject json = new JSONObject(result);
				if (json.getString("result").equals("success")) {
					Brasaria_Loading.stop_Loading();
					Brasaria_Statics.PaymentSuccess();
					mBrasaria_GW_ShowDialog.closeDialog();
				} else {
					Brasaria_DGD_SaveResult mSaveResult = new Brasaria_DGD_SaveResult();
					mSaveResult.setOid(orderId);
					mSaveResult.setSigndata(signData);
					mSaveResult.setSynok_url(url);
					Logs.i("info", "mSaveResult=" + mSaveResult.toString());
					// The table's oid column is unique, so a second save for the same order is
					// rejected by the insert.
					Brasaria_DGD_SaveResult.save(
							Brasaria_Entry_Model.mActivity, mSaveResult);
					Brasaria_Statics.PaymentOrderSuccess();
					mBrasaria_GW_ShowDialog.closeDialog();
				}
			} else {
				Brasaria_DGD_SaveResult mSaveResult = new Brasaria_DGD_SaveResult();
				mSaveResult.setOid(orderId);
				mSaveResult.setSigndata(signData);
				mSaveResult.setSynok_url(url);
				Logs.i("info", "mSaveResult=" + mSaveResult.toString());
				Brasaria_DGD_SaveResult.save(
						Brasaria_Entry_Model.mActivity, mSaveResult);
				Brasaria_Statics.PaymentOrderSuccess();
				mBrasaria_GW_ShowDialog.closeDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Brasaria_Statics.PaymentOrderSuccess();
			mBrasaria_GW_ShowDialog.closeDialog();
		}
	}

	public boolean Login() {
		// Depends on Init having created the helper; called earlier it throws
		// NullPointerException.
		return mBrasaria_FB_Charging.Login();
	}

	public void Destroyed() {
		// The null check lets this run before Init without failing.
		if (mBrasaria_FB_Charging != null) {
			mBrasaria_FB_Charging.Destroyed();
		}
	}

	public void SwitchAccount() {
	}

	public boolean Exit() {
		return false;
	}

	public void Goto_UserCenter() {
		if (mBrasaria_FB_Charging != null) {
			mBrasaria_FB_Charging.Goto_UserCenter();
		}
	}

	public void logout() {
		if (mBrasaria_FB_Charging != null) {
			mBrasaria_FB_Charging.logout();
		}
	}

	public boolean Analysis_ChargrInfo(JSONObject data) {
		return true;
	}

	public boolean Action_Pause() {
		return false;
	}

	public void ShowFloatFrame() {

	}

	public void CloseFloatFrame() {

	}

	/**
	 * Returns null if Brasaria_Statics.GetEnableInterface throws.
	 */
	public String GetEnableInterface() {
		String result = null;
		try {
			result = Brasaria_Statics.GetEnableInterface(true, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void onStart() {
		if (mBrasaria_FB_Charging != null) {
			mBrasaria_FB_Charging.onStart();
		}
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {

	}
	
	public void onRestart(){}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	/**
	 * Does nothing and returns false; payments go through Pay(JSONObject, Brasaria_GW_ShowDialog).
	 */
	public boolean Pay() {
		return false;
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {

		Logs.i("info", "Base_Charging onActivityResultBrasariaPay requestCode ="
				+ requestCode + ",resultCode = " + resultCode + ",data = "
				+ data);
		// Not null-checked, so it also requires Init to have run.
		mBrasaria_FB_Charging
				.onActivityResultBrasariaPay(requestCode, resultCode, data);

	}

	/**
	 * A missing key gives false from getBoolean; an app without any meta-data has a null metaData
	 * bundle, which throws and falls back to false.
	 */
	private void readGameID() {
		try {
			ApplicationInfo appInfo = Brasaria_Entry_Model.mActivity
					.getPackageManager().getApplicationInfo(
							Brasaria_Entry_Model.mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			staging = appInfo.metaData.getBoolean("model");
			Logs.i("info", "model=" + staging);
		} catch (Exception e) {
			e.printStackTrace();
			staging = false;
		}
	}

	@Override
	public String Channel_Spreads(String... params) {
		// Same precondition as Login: Init must have created the helper.
		return mBrasaria_FB_Charging.Channel_Spreads(params);
	}
}
