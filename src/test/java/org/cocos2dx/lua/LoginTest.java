/*
 * Tests the channel's Facebook login against the account server: the helpers play the Facebook
 * login screen, and waitFor reads the LoginSuccess, LoginFail, Logout and Spreads events. The
 * tests also cover SDK-only login, logout and the lifetime of the access-token tracker.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.channels.FB.Brasaria_FB_Charging;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.server.Brasaria_Stub_Server;
import brasaria.tools.android.secret.DK_CreateMD5;

public class LoginTest extends GameHost {

    @Test
    public void facebookLoginPassesTheAccountCheck() throws Exception {
        launch();
        login("1001", "tok-1001", "Lin Mei");
        // The event splits into name, token and userinfo JSON. The limit of 3 keeps any spaces
        // inside the JSON together.
        String[] success = waitFor("LoginSuccess").split(" ", 3);
        // The account token is the MD5 of platform id, uid and access token, for example
        // "0231"+"1001"+"tok-1001". This is how Brasaria_Stub_Server.login builds it.
        assertEquals(DK_CreateMD5.Create_MD5("0231" + "1001" + "tok-1001"), success[1]);
        JSONObject userinfo = new JSONObject(success[2]);
        assertEquals("1001", userinfo.getString("uid"));
        assertEquals("Lin Mei", userinfo.getString("nickName"));
        assertEquals("0231", userinfo.getString("userPlatformId"));
        // The progress dialog must already be closed when success arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelledOrFailedFacebookScreenFailsTheLogin() throws Exception {
        launch();
        // The flag is set before each attempt and checked afterwards, so the failure paths must
        // clear it.
        Brasaria_Statics.IsExecute = true;
        channel().Login();
        answer(activity, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("LoginFail 11 已取消登入", waitFor("LoginFail"));
        assertFalse(Brasaria_Statics.IsExecute);

        events.clear();
        Brasaria_Statics.IsExecute = true;
        channel().Login();
        // An OK result that carries an "error" extra is a failure with code 10, not the cancel
        // code 11.
        answer(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookUser("1001", null, null).putExtra("error", "denied"));
        assertEquals("LoginFail 10 登入失敗，請稍後再試", waitFor("LoginFail"));
        assertFalse(Brasaria_Statics.IsExecute);
    }

    @Test
    public void refusedAccountCheckLogsOutOfFacebook() throws Exception {
        launch();
        // With no access token the server refuses with CODE_REFUSED. The current Facebook token
        // must be cleared as well.
        login("1001", null, "Lin Mei");
        assertTrue(waitFor("LoginFail").startsWith("LoginFail " + Brasaria_Stub_Server.CODE_REFUSED + " "));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void noAccountServerFailsWithItsOwnCode() throws Exception {
        // The server is stopped before launch, so the account check cannot connect and reports
        // CODE_NET_ERROR.
        Brasaria_Stub_Server.stop();
        launch();
        login("1001", "tok-1001", "Lin Mei");
        assertEquals("LoginFail " + Brasaria_LoginAuth.CODE_NET_ERROR + " 無法連線帳號伺服器，請檢查網路", waitFor("LoginFail"));
    }

    @Test
    public void sdkLoginHandsTheMeAnswerToItsListener() throws Exception {
        launch();
        Brasaria_FB_Charging facebook = new Brasaria_FB_Charging();
        facebook.Init();
        List<JSONObject> answers = new ArrayList<>();
        // The SDK login hands the me answer only to this listener. No Login event may appear.
        facebook.FBlogin_SDK((object, response) -> answers.add(object));
        facebook.onActivityResultBrasariaPay(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                    facebookUser("1001", "tok-1001", "Lin Mei"));
        waitUntil(() -> !answers.isEmpty());
        assertEquals("Lin Mei", answers.get(0).getString("name"));
        assertEquals("https://example.com/p/1001.jpg", answers.get(0).getJSONObject("picture").getJSONObject("data").getString("url"));
        assertTrue(facebook.IsFbLogin());
        assertTrue(events.stream().noneMatch(e -> e.startsWith("Login")));

        facebook.logout();
        assertFalse(facebook.IsFbLogin());
        assertEquals("LogoutSuccess", waitFor("Logout"));

        // the game's own login afterwards still goes through the account check
        facebook.Login();
        facebook.onActivityResultBrasariaPay(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                    facebookUser("1001", "tok-1001", "Lin Mei"));
        waitFor("LoginSuccess");
        // The later game login goes to the account check and does not call the earlier listener
        // again, so it still holds 1 answer.
        assertEquals(1, answers.size());
    }

    @Test
    public void logoutAndFbLogoutSpread() throws Exception {
        launch();
        login("1001", "tok-1001", "Lin Mei");
        waitFor("LoginSuccess");
        channel().logout();
        assertEquals("LogoutSuccess", waitFor("Logout"));
        assertNull(AccessToken.getCurrentAccessToken());
        channel().Channel_Spreads("FB_Logout");
        assertEquals("Spreads FB_Logout", waitFor("Spreads"));
    }

    @Test
    public void tokenTrackerRunsOnceFromOnStartUntilDestroyed() throws Exception {
        launch();
        // stop().start() runs onStart a second time. One log line after login shows the tracker
        // was registered only once, and the unchanged count after destroy shows it stopped.
        controller.stop().start();
        login("1001", "tok-1001", "Lin Mei");
        assertEquals(1, trackerLines());
        controller.destroy();
        controller = null;
        LoginManager.getInstance().logOut();
        assertEquals(1, trackerLines());
    }

    private long trackerLines() {
        return ShadowLog.getLogsForTag("info").stream().filter(l -> l.msg.equals(" accessTokenTracker  ")).count();
    }
}
