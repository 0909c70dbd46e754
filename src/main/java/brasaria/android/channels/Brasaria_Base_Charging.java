/*
 * Contract each channel class meets; AppActivity creates it by reflection, calls Init, and
 * forwards onStart, onActivityResult and onDestroy here.
 */
package brasaria.android.channels;

import android.content.Intent;

/**
 * 渠道基类，AppActivity 按 Brasaria_Channels_Info 创建渠道并调用这些方法
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	public abstract String Channel_Spreads(String... params);

	public abstract void onStart();

	public abstract void Destroyed();

	public abstract void onActivityResultBrasariaPay(int requestCode,
			int resultCode, Intent data);
}
