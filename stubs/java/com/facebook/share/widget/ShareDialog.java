// Stand-in for the Facebook SDK (a social service, not rebuilt). The share screen is started for a result with the
// content as extras (title, description, url, image; or photos); a done answer may carry a post_id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    public static final int REQUEST_CODE = 7003;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        CallbackManagerImpl.registerCallback(callbackManager, REQUEST_CODE, callback,
                data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("title", link.getContentTitle());
            intent.putExtra("description", link.getContentDescription());
            intent.putExtra("url", String.valueOf(link.getContentUrl()));
            intent.putExtra("image", link.getImageUrl() == null ? null : link.getImageUrl().toString());
        } else {
            ArrayList<String> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getImageUrl().toString());
            }
            intent.putStringArrayListExtra("photos", photos);
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
