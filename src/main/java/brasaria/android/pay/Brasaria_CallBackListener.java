/*
 * Game-side receiver of channel results; the login, logout and payment calls come through
 * Brasaria_Statics, which posts them to the UI thread.
 */
package brasaria.android.pay;

/**
 * 游戏实现并交给 Brasaria_Statics.mCallBackListener，渠道结果都在UI线程回调
 */
public interface Brasaria_CallBackListener {

	void Brasaria_InitSuccess();

	void Brasaria_InitFail(int code);

	void Brasaria_LoginSuccess(String token, String userinfo);

	void Brasaria_LoginFail(int code, String msg);

	void Brasaria_LogoutSuccess();

	void Brasaria_PaymentSuccess();

	void Brasaria_PaymentFail(int code);

	void Brasaria_PaymentOrderSuccess();
}
