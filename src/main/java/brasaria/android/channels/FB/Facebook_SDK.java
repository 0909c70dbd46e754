/*
 * Starts Facebook login on Brasaria_Entry_Model.mActivity with the configured read permissions and
 * logs out through LoginManager; outcomes reach the callback registered with LoginManager.
 */
package brasaria.android.channels.FB;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collection;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * Facebook 登录/登出，结果由 LoginManager 注册的回调收到
 */
public class Facebook_SDK {

	/**
	 * Empty until setReadPermissions is called, so login then passes an empty permission list.
	 */
	private Collection<String> mReadPermissions = Arrays.asList(new String[0]);

	public void setReadPermissions(String... permissions) {
		mReadPermissions = Arrays.asList(permissions);
	}

	public void Login_OnClick() {
		LoginManager.getInstance().logInWithReadPermissions(
				Brasaria_Entry_Model.mActivity, mReadPermissions);
	}

	public void Logout() {
		LoginManager.getInstance().logOut();
	}
}
