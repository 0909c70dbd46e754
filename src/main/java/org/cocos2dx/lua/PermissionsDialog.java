/*
 * A launch-time Activity that explains the storage permission in a non-cancelable dialog. When the
 * user confirms, it requests the permissions passed in the "permissArray" extra. Once
 * WRITE_EXTERNAL_STORAGE is granted, it starts AppActivity and finishes. If the permission is
 * refused, it shows the explanation again while the system still allows a rationale. Otherwise it
 * shows a dialog that either kills the process or opens the app's system settings. The showDialog
 * type picks the buttons: 0 requests permissions, 2 offers exit or settings, and any other value
 * only exits.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 *
 * 类名:PermissionsDialog<br>
 * 功能描述：游戏启动时权限申请提示
 *
 */
public class PermissionsDialog extends Activity {

    private String SDTitle = "SD卡權限";
    private String SDMsg = "為了保留您手機中的儲存空間，需要獲得您手機SD卡的存取權限，若您未授權相關權限，您將無法進入獲得相關遊戲服務；";
    private String SDnotMsg = "若您想獲得拳皇98終極之戰OL相關遊戲服務，請在手機設置中授權該遊戲的SD卡存取權限，謝謝！";
	private String[] permissionList = null;
	public String keyType;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry a string array extra named "permissArray"; that array is
		// what requestPermissions asks for after the first confirmation.
		super.onCreate(savedInstanceState);
		//获取需要申请的权限列表
		permissionList = getIntent().getExtras().getStringArray("permissArray");
		//首次显示此Dialog，展示权限意义并点击确认后系统申请权限列表
		showDialog(SDTitle, SDMsg, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		boolean needWritePermission = true;

		// permissions and grantResults are parallel arrays, and only the WRITE_EXTERNAL_STORAGE
		// entry decides the outcome; other permissions in the list are ignored.
		for(int i =0;i< grantResults.length;i++){
			//判断是否有存储权限
			if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					Class<?> gameActivity = null;
					try {
						// AppActivity is looked up by name at runtime; the Intent below is then
						// built from whatever class this returns.
						gameActivity = Class.forName("org.cocos2dx.lua.AppActivity");

					} catch (Exception e) {
						System.out.println("class not found");
					}

					Intent intent = new Intent(this,gameActivity);
					startActivity(intent);
					finish();	
					needWritePermission = false;
				}
			}
		}
		
		//未获得存储权限时提示原因
		if(needWritePermission)
		{
			// After a refusal, this is false when the user chose not to be asked again. In that
			// case only the settings or exit dialog can follow, since requesting again would not
			// show the system prompt.
			boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);	

			if(showRationale){
				showDialog(SDTitle, SDMsg, 0);
			}else{
				showDialog("注意", SDnotMsg, 2);
			}
		}
	}

	/**
	 *展示个提示Dialog提示用户权限申请原因
	 *title ：标题
	 *msg：信息
	 */
	private void showDialog(String title,String msg,final int type){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(msg);
		if(type == 2){
			builder.setPositiveButton("結束游戲", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					exitPermissionActivity();
				}
			});
			builder.setNegativeButton("前往APP設置", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which){
					Intent intent = new Intent();

					// Every SDK level is either at least GINGERBREAD or at most FROYO, so one
					// branch always sets the intent to the app's details screen.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", getPackageName(), null));
					} else if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ) {
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
					}

					startActivity(intent);
					// The dialog activity finishes after opening settings, so returning from
					// settings does not re-check the permission here.
					finish();
				}
			});
		}else{
			builder.setPositiveButton("瞭解", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( type== 0){
						// REQUEST_PERMISSION_STORAGE is passed as the request code, but
						// onRequestPermissionsResult does not check the request code.
						ActivityCompat.requestPermissions(PermissionsDialog.this,
								permissionList,
								REQUEST_PERMISSION_STORAGE);
					}else{
						exitPermissionActivity();
					}
				}
			});
		}

		builder.show();
	}

	private static final int REQUEST_PERMISSION_STORAGE = 100;
	
	private void exitPermissionActivity()
	{
		finish();
		// finish alone would only close this activity; killing the own process ends the whole app
		// when the user declines.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
