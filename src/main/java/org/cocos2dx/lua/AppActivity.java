/*
 * Game entry activity that checks storage permission before it wires up the channel. Without
 * WRITE_EXTERNAL_STORAGE it hands over to PermissionsDialog and finishes. Otherwise it records
 * itself in Brasaria_Entry_Model and initialises PCImagePicker. It then creates the channel class
 * named by Brasaria_Channels_Info through reflection and calls Init. Each lifecycle callback is
 * forwarded to the static mChannel only when a channel exists.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.io.FileNotFoundException;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 游戏主界面：未获得存储权限时先启动 PermissionsDialog；
 * 否则初始化选图和 Brasaria_Channels_Info 指定的渠道，并把界面回调交给它们
 */
public class AppActivity extends Activity {

    // 游戏的渠道调用都经由此渠道
    public static Brasaria_Base_Charging mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, PermissionsDialog.class);
            // Passes the permissions to request under the permissArray extra.
            intent.putExtra("permissArray", new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
            startActivity(intent);
            // Finishing and returning here skips all channel setup for this instance.
            finish();
            return;
        }
        // Set before the channel is created, because Brasaria_Statics and the Facebook login use
        // this activity.
        Brasaria_Entry_Model.mActivity = this;
        PCImagePicker.getInstance().init(this);
        Brasaria_Channels_Info info = new Brasaria_Channels_Info();
        try {
            // The class name is the package plus the simple name, e.g. a.b and C give a.b.C;
            // newInstance needs an accessible no-argument constructor.
            mChannel = (Brasaria_Base_Charging) Class.forName(
                    info.getPackageName() + "." + info.getClassName()).newInstance();
        } catch (Exception e) {
            Logs.i("info", "AppActivity channel " + e);
            // A missing or failing class is reported as InitFail with code 0, and Init is not
            // called.
            Brasaria_Statics.mCallBackListener.Brasaria_InitFail(0);
            return;
        }
        mChannel.Init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mChannel != null) {
            mChannel.onStart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes from ALBUM_REQUEST_CODE to CROP_REQUEST_CODE inclusive go to the image
        // picker; the result is still passed on to the channel afterwards.
        if (requestCode >= PCImagePicker.ALBUM_REQUEST_CODE && requestCode <= PCImagePicker.CROP_REQUEST_CODE) {
            try {
                PCImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (mChannel != null) {
            mChannel.onActivityResultBrasariaPay(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The channel is torn down before super.onDestroy runs.
        if (mChannel != null) {
            mChannel.Destroyed();
        }
        super.onDestroy();
    }
}
