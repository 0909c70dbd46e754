/*
 * Hosts a Facebook share dialog in its own activity and reports the outcome through
 * Brasaria_Statics.mSpreadsCallBack. StartShareActivity packs the string arguments into the
 * intent, and onCreate reads them back. onCreate then registers a result callback on a new
 * CallbackManager and shows either a photo share or a link share. The dialog's answer returns
 * through onActivityResult into the CallbackManager, which fires onSuccess, onCancel or onError.
 * Result then reports data[0] with the code and finishes the activity.
 */
package brasaria.android.channels.FB;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 通过 Facebook 分享对话框分享，结果 Brasaria_Spreads(data[0], "0"成功 | "1"错误 | "2"取消)
 * "share"：data[1] 标题，data[2] 内容，data[3] 链接，data[4] 本地图片路径
 * "PhotoShare"：data[1] 本地图片路径
 */
public class Brasaria_FB_ShareActivity extends Activity {

	private static final String EXTRA_DATA = "data";

	private CallbackManager callbackManager;
	private String[] data;

	/**
	 * data[0] is the command name and is also the name sent back with the result.
	 */
	public static void StartShareActivity(Activity activity, String... data) {
		Intent intent = new Intent(activity, Brasaria_FB_ShareActivity.class);
		intent.putExtra(EXTRA_DATA, data);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = getIntent().getStringArrayExtra(EXTRA_DATA);
		// The callback is registered before show so that the answer routed through
		// onActivityResult reaches it.
		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					public void onSuccess(Sharer.Result result) {
						Result("0");
					}

					public void onCancel() {
						Result("2");
					}

					public void onError(FacebookException error) {
						Logs.i("info", "Brasaria_FB_ShareActivity onError " + error);
						Result("1");
					}
				});
		// Any name other than PhotoShare, not just share, takes the link branch and needs at least
		// four entries.
		if (data[0].equals("PhotoShare")) {
			SharePhoto photo = new SharePhoto.Builder().setImageUrl(
					Uri.fromFile(new File(data[1]))).build();
			shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo)
					.build());
		} else {
			ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
					.setContentTitle(data[1]).setContentDescription(data[2])
					.setContentUrl(Uri.parse(data[3]));
			// The image is optional: a fifth entry that is absent or blank, e.g. "  ", leaves the
			// link share without one.
			if (data.length > 4 && !Brasaria_Statics.IsNull(data[4])) {
				builder.setImageUrl(Uri.fromFile(new File(data[4])));
			}
			shareDialog.show(builder.build());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is what triggers the share callback, and with it Result and finish.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reached on every outcome, so the activity closes after success, cancel or error alike.
	 */
	private void Result(String code) {
		if (Brasaria_Statics.mSpreadsCallBack != null) {
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(data[0], code);
		}
		finish();
	}
}
