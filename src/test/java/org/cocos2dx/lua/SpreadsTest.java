/*
 * Tests Channel_Spreads commands: link and photo sharing through the share screen, friend
 * invitations, friend info and paged friend lists, plus GoSnsShare and the channel's capability
 * answers. Each result arrives as a "Spreads <command> <code> [data]" event. share plays the share
 * screen, and friends turns a friend-list event into comma-joined ids.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.channels.FB.Brasaria_FB_Charging;
import brasaria.android.channels.FB.Brasaria_FB_ShareActivity;

public class SpreadsTest extends GameHost {

    private static final String URL = "https://example.com/game";
    private static final String SHOT = "/sdcard/shot.jpg";

    /** Opens the share screen that the channel started and answers its Facebook share dialog; gives that dialog. */
    private Intent share(int resultCode, Intent answer) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Brasaria_FB_ShareActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the intent the channel started, so it receives the share
        // arguments. It must finish once its dialog is answered.
        Brasaria_FB_ShareActivity screen = Robolectric.buildActivity(Brasaria_FB_ShareActivity.class, started).setup().get();
        Intent dialog = answer(screen, ShareDialog.REQUEST_CODE, resultCode, answer);
        assertTrue(screen.isFinishing());
        return dialog;
    }

    /** A friend list call: "1", or the ids of the page it brought. */
    private String friends(String... call) throws Exception {
        events.clear();
        channel().Channel_Spreads(call);
        // The event splits into at most 4 parts. Three parts mean a bare code, such as "1" when
        // there is no page. Otherwise the data array's ids are joined, for example "1002,1003".
        String[] event = waitFor("Spreads " + call[0] + " ").split(" ", 4);
        // The loading dialog must be closed once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        if (event.length < 4) {
            return event[2];
        }
        JSONArray data = new JSONArray(event[3]);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            ids.append(i > 0 ? "," : "").append(data.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    private void loggedIn(String userId) throws Exception {
        // Events are cleared first, so only this login's events remain.
        events.clear();
        login(userId, "tok-" + userId, "Lin Mei");
        waitFor("LoginSuccess");
    }

    @Test
    public void shareReportsDoneCancelledOrError() {
        launch();
        channel().Channel_Spreads("share", "Title", "Content", URL, SHOT);
        Intent dialog = share(Activity.RESULT_OK, null);
        assertEquals("Title", dialog.getStringExtra("title"));
        assertEquals("Content", dialog.getStringExtra("description"));
        assertEquals(URL, dialog.getStringExtra("url"));
        assertEquals("file://" + SHOT, dialog.getStringExtra("image"));
        channel().Channel_Spreads("share", "Title", "Content", URL, SHOT);
        share(Activity.RESULT_CANCELED, null);
        channel().Channel_Spreads("share", "Title", "Content", URL, SHOT);
        share(Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals(List.of("Spreads share 0", "Spreads share 2", "Spreads share 1"), events.subList(1, 4));
    }

    @Test
    public void photoShareNeedsTheFacebookApp() {
        launch();
        channel().Channel_Spreads("PhotoShare", SHOT);
        // Without the Facebook app installed, the channel shows a toast and reports 1. After
        // installing it, the share carries the photo and reports 0.
        assertEquals("請先安裝Facebook應用程式", ShadowToast.getTextOfLatestToast());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        channel().Channel_Spreads("PhotoShare", SHOT);
        assertEquals(List.of("file://" + SHOT), share(Activity.RESULT_OK, null).getStringArrayListExtra("photos"));
        assertEquals(List.of("Spreads PhotoShare 1", "Spreads PhotoShare 0"), events.subList(1, 3));
    }

    @Test
    public void goSnsSharePicksPhotoOrLinkShare() {
        launch();
        Brasaria_FB_Charging facebook = new Brasaria_FB_Charging();
        facebook.Init();
        // An empty URL chooses photo sharing, which fails here with 1 and opens no screen. A
        // non-empty URL chooses link sharing.
        facebook.GoSnsShare(0, "Title", "Content", SHOT, "");
        facebook.GoSnsShare(0, "Title", "Content", SHOT, URL);
        assertEquals(URL, share(Activity.RESULT_OK, null).getStringExtra("url"));
        assertEquals(List.of("Spreads PhotoShare 1", "Spreads share 0"), events.subList(1, 3));
    }

    @Test
    public void friendInfoGivesTaggableFriendsOrNothingOnAGraphError() throws Exception {
        launch();
        loggedIn("1001");
        channel().Channel_Spreads("GetFriendInfo");
        JSONArray friends = new JSONArray(waitFor("Spreads GetFriendInfo").split(" ", 3)[2]);
        assertEquals(3, friends.length());
        assertEquals("Chen Kai", friends.getJSONObject(0).getString("name"));

        // For user 999 the Graph call errors: friend info comes with empty data, and a friend list
        // answers "1".
        loggedIn("999");
        channel().Channel_Spreads("GetFriendInfo");
        assertEquals("Spreads GetFriendInfo ", waitFor("Spreads GetFriendInfo"));
        assertEquals("1", friends("FB_GetFriendList", "2"));
    }

    @Test
    public void friendInvitationReportsItsRecipients() throws Exception {
        launch();
        channel().Channel_Spreads("Friend_Invitation", "Come", "Join me", "1002", "1003");
        Intent request = answer(activity, GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("request_id", "r1"));
        // Recipients go into "to" joined by commas, and the event shows them as a list. Cancel
        // gives 2, an error gives 1, and a call with no arguments gives 1.
        assertEquals("1002,1003", request.getStringExtra("to"));
        assertEquals("Spreads Friend_Invitation 0 [1002, 1003]", waitFor("Spreads"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        events.clear();
        channel().Channel_Spreads("Friend_Invitation", "Come", "Join me", "1002");
        answer(activity, GameRequestDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        channel().Channel_Spreads("Friend_Invitation", "Come", "Join me", "1002");
        answer(activity, GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "x"));
        channel().Channel_Spreads("Friend_Invitation");
        assertEquals(List.of("Spreads Friend_Invitation 2", "Spreads Friend_Invitation 1", "Spreads Friend_Invitation 1"),
                events);
    }

    @Test
    public void friendListsPageWithLinksAndCursors() throws Exception {
        launch();
        loggedIn("1001");
        // Pages of 2: next and after move forward, previous and before move back. Past either end
        // the answer is "1", and that failed call leaves the position unchanged, so previous still
        // finds 1004,1005.
        assertEquals("1002,1003", friends("FB_GetFriendList", "2"));
        assertEquals("1004,1005", friends("FB_GetFriendList_next"));
        assertEquals("1006", friends("FB_GetFriendList_after"));
        assertEquals("1", friends("FB_GetFriendList_next"));
        assertEquals("1", friends("FB_GetFriendList_after"));
        assertEquals("1004,1005", friends("FB_GetFriendList_previous"));
        assertEquals("1002,1003", friends("FB_GetFriendList_before"));
        assertEquals("1", friends("FB_GetFriendList_previous"));
        assertEquals("1", friends("FB_GetFriendList_before"));

        assertEquals("2001,2002", friends("FB_GetFriendList_invitable", "2"));
        assertEquals("2003", friends("FB_GetFriendList_invitable_after"));
        // The invitable list keeps its own position. Plain after continues from 1002,1003 and
        // gives 1004,1005.
        assertEquals("1004,1005", friends("FB_GetFriendList_after"));
        assertEquals("2001,2002", friends("FB_GetFriendList_invitable_before"));
        assertEquals("1", friends("FB_GetFriendList_invitable_before"));

        assertEquals("1002,1003", friends("FB_GetFriendList_taggable", "2"));
        // _next follows the taggable page's link, which ends at 1004. An empty page size returns
        // all five ids at once.
        assertEquals("1004", friends("FB_GetFriendList_next"));
        assertEquals("1002,1003,1004,1005,1006", friends("FB_GetFriendList", ""));
    }

    @Test
    public void newTwFlagPassesTheWholeAnswer() throws Exception {
        launch();
        loggedIn("1001");
        Brasaria_FB_Charging facebook = new Brasaria_FB_Charging();
        facebook.Init();
        // With the NewTw flag, the event carries the whole Graph answer, including paging cursors.
        facebook.setSdkFlage(Brasaria_FB_Charging.Brasaria_sdk_Flage_NewTw);
        facebook.Channel_Spreads("FB_GetFriendList", "2");
        JSONObject answer = new JSONObject(waitFor("Spreads FB_GetFriendList ").split(" ", 4)[3]);
        assertEquals(2, answer.getJSONArray("data").length());
        assertEquals("1", answer.getJSONObject("paging").getJSONObject("cursors").getString("after"));
    }

    @Test
    public void channelAnswersAsItsCodeSays() {
        launch();
        Brasaria_FB_Charging facebook = new Brasaria_FB_Charging();
        // The game's channel offers the user center and accepts charge info. A bare Facebook
        // channel refuses both, and Exit returns false.
        assertEquals("{\"UserCenter\":true,\"FloatFrame\":false,\"Logout\":true}", channel().GetEnableInterface());
        assertEquals("{\"UserCenter\":false,\"FloatFrame\":false,\"Logout\":true}", facebook.GetEnableInterface());
        channel().Goto_UserCenter();
        assertTrue(ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.msg.contains("Goto_UserCenter")));
        assertFalse(channel().Exit());
        assertTrue(channel().Analysis_ChargrInfo(new JSONObject()));
        assertFalse(facebook.Analysis_ChargrInfo(new JSONObject()));
    }
}
