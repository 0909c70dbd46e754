// Stand-in for the Facebook SDK (a social service, not rebuilt). The request screen is started for a result;
// a done answer carries the request id (extra request_id) and goes to the content's "to" ids.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {

    public static final int REQUEST_CODE = 7002;

    private final Activity mActivity;
    private GameRequestContent mContent;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    // the stand-in's screen can always be shown
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        CallbackManagerImpl.registerCallback(callbackManager, REQUEST_CODE, callback,
                data -> new Result(data.getStringExtra("request_id"), Arrays.asList(mContent.getTo().split(","))));
    }

    public void show(GameRequestContent content) {
        mContent = content;
        Intent intent = new Intent("com.facebook.GAME_REQUEST");
        intent.putExtra("title", content.getTitle());
        intent.putExtra("message", content.getMessage());
        intent.putExtra("to", content.getTo());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }
}
