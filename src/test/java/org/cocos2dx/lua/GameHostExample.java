package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import brasaria.android.pay.Brasaria_ChargeInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.server.Brasaria_Stub_Server;

/**
 * The example (README's start command): the engine's and the Lua scripts' part, and no more. It starts the
 * game as Android would, makes the calls the game's Lua makes and prints every callback that comes back.
 */
@Config(shadows = { ShadowPCImagePicker.class, ShadowPCImagePicker.DecodingMedia.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHostExample extends GameHost {

    @Override
    protected void print(String line) {
        System.out.println("callback: " + line);
    }

    @Test
    public void playTheGame() throws Exception {
        System.out.println("== Android launches AppActivity; storage is not granted yet");
        AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent permissions = shadowOf(first).getNextStartedActivity();
        System.out.println("AppActivity started " + permissions.getComponent().getClassName());
        PermissionsDialog screen = Robolectric.buildActivity(PermissionsDialog.class, permissions).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        System.out.println("the player grants " + Arrays.toString(asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        screen.onRequestPermissionsResult(100, asked, new int[] { PackageManager.PERMISSION_GRANTED });
        controller = Robolectric.buildActivity(AppActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        activity = controller.get();
        System.out.println("channel: " + AppActivity.mChannel.getClass().getName());
        waitFor("InitSuccess");

        System.out.println("== Login: the Facebook screen answers with user 1001");
        login("1001", "tok-1001", "Lin Mei");
        waitFor("LoginSuccess");

        System.out.println("== Pay order ORDER-1 (TWM game cash answers unpaid)");
        Brasaria_Entry_Model.getInstance().mChargeInfo = new Brasaria_ChargeInfo("ORDER-1");
        Brasaria_GW_ShowDialog dialog = new Brasaria_GW_ShowDialog(activity);
        dialog.show();
        channel().Pay(new JSONObject().put("contentId", "gem60")
                .put("notifyUrl", "http://localhost:" + Brasaria_Stub_Server.PORT + "/notify"), dialog);
        waitFor("Payment");

        System.out.println("== Channel_Spreads FB_GetFriendList, 2 a page");
        channel().Channel_Spreads("FB_GetFriendList", "2");
        waitFor("Spreads FB_GetFriendList");

        System.out.println("== Image picker: the album answers with a 64x48 picture");
        PCImagePicker.setPickParam(false, 1.0, true, 0.75, 1024, 1024);
        PCImagePicker.openPhotoAlbum();
        File picture = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(activity, PCImagePicker.ALBUM_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("onImageSaved");
    }
}
