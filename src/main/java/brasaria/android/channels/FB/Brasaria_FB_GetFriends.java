/*
 * Fetches Facebook Graph friend lists and pages through them, reporting each result to
 * Brasaria_Statics.mSpreadsCallBack. FB_GetFriendList sends the first request and remembers its
 * path. Each successful response is stored as the last page of either the invitable list or the
 * other list, and the paging methods build their requests from that stored page. Page follows the
 * SDK's next/previous links of the non-invitable list, while Cursor requests the remembered path
 * again with an after or before cursor. Until a first list has succeeded, or after Destroyed
 * clears all four fields, the paging calls report failure.
 */
package brasaria.android.channels.FB;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import android.os.Bundle;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * 好友列表及其翻页。好友/可标记好友列表与可邀请好友列表的翻页分开保存。
 * 结果：Brasaria_Spreads(name, "0", data)；出错或没有可翻的页时 (name, "1")
 */
public class Brasaria_FB_GetFriends {

	/**
	 * Picks the payload format: with the NewTw flag the whole response JSON is passed on,
	 * otherwise only its data array.
	 */
	private int CurrentSdkFlage = Brasaria_FB_Charging.Brasaria_sdk_Flage_Default;

	// 最后一页好友/可标记好友列表及其请求路径
	private GraphResponse mFriendsResponse;
	private String mFriendsPath;
	// 最后一页可邀请好友列表及其请求路径
	private GraphResponse mInvitableResponse;
	private String mInvitablePath;

	public void setSdkFlage(int flage) {
		CurrentSdkFlage = flage;
	}

	public void FB_GetFriendList(String name, String graphPath) {
		// Only this exact name uses the invitable slots; any other name, e.g. FB_GetFriendList,
		// uses the friends slots.
		boolean invitable = name.equals("FB_GetFriendList_invitable");
		if (invitable) {
			mInvitablePath = graphPath;
		} else {
			mFriendsPath = graphPath;
		}
		Execute(name, GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(), graphPath, null), invitable);
	}

	public void FB_GetFriendList_next() {
		Page("FB_GetFriendList_next", GraphResponse.PagingDirection.NEXT);
	}

	public void FB_GetFriendList_previous() {
		Page("FB_GetFriendList_previous", GraphResponse.PagingDirection.PREVIOUS);
	}

	public void FB_GetFriendList_after() {
		Cursor("FB_GetFriendList_after", "after", false);
	}

	public void FB_GetFriendList_before() {
		Cursor("FB_GetFriendList_before", "before", false);
	}

	public void FB_GetFriendList_invitable_after() {
		Cursor("FB_GetFriendList_invitable_after", "after", true);
	}

	public void FB_GetFriendList_invitable_before() {
		Cursor("FB_GetFriendList_invitable_before", "before", true);
	}

	public void Destroyed() {
		mFriendsResponse = null;
		mFriendsPath = null;
		mInvitableResponse = null;
		mInvitablePath = null;
	}

	// 按上一页应答中的 next / previous 链接翻页
	private void Page(String name, GraphResponse.PagingDirection direction) {
		// A null request, meaning no stored page or no link in that direction, is reported as
		// failure without a network call.
		GraphRequest request = mFriendsResponse == null ? null
				: mFriendsResponse.getRequestForPagedResults(direction);
		if (request == null) {
			Fail(name);
			return;
		}
		Execute(name, request, false);
	}

	// 按上一页的 after / before 游标重新请求同一列表
	private void Cursor(String name, String cursor, boolean invitable) {
		GraphResponse last = invitable ? mInvitableResponse : mFriendsResponse;
		JSONObject paging = last == null ? null : last.getJSONObject()
				.optJSONObject("paging");
		// A cursor is used only when the matching link exists: after needs paging.next and before
		// needs paging.previous.
		if (paging == null
				|| !paging.has(cursor.equals("after") ? "next" : "previous")) {
			Fail(name);
			return;
		}
		GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(), invitable ? mInvitablePath
						: mFriendsPath, null);
		Bundle params = request.getParameters();
		// The cursor value is added to the remembered path's parameters, e.g. path me/friends with
		// after=abc asks for the page after abc.
		params.putString(cursor,
				paging.optJSONObject("cursors").optString(cursor));
		request.setParameters(params);
		Execute(name, request, invitable);
	}

	private void Execute(final String name, GraphRequest request,
			final boolean invitable) {
		request.setCallback(new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				Logs.i("info", "Brasaria_FB_GetFriends " + name + " " + response);
				JSONObject json = response.getJSONObject();
				// Errors and non-JSON bodies report failure and leave the stored page as it was,
				// so the next page turn still starts from the last good page.
				if (response.getError() != null || json == null) {
					Fail(name);
					return;
				}
				// Storing the response here is what the later Page and Cursor calls read.
				if (invitable) {
					mInvitableResponse = response;
				} else {
					mFriendsResponse = response;
				}
				// The loading dialog is closed before the result is handed on, as Fail does.
				Brasaria_Loading.stop_Loading();
				if (Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(name, "0",
							CurrentSdkFlage == Brasaria_FB_Charging.Brasaria_sdk_Flage_NewTw
									? json.toString()
									: json.optJSONArray("data").toString());
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * Reports code "1" with no data, closing the loading dialog first.
	 */
	private void Fail(String name) {
		Brasaria_Loading.stop_Loading();
		if (Brasaria_Statics.mSpreadsCallBack != null) {
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(name, "1");
		}
	}
}
