/*
 * Notification entry point: if the camera named by the dev_uid extra is in the list, it becomes
 * the selected camera and the live view opens; otherwise the app starts from the splash screen.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 通知入口: extra "dev_uid" 的摄像头在列表中就打开实时画面, 否则从启动页开始
 */
public class Dir extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uid = getIntent().getStringExtra("dev_uid");
		MyCamera camera = (uid == null) ? null : APList.getCameraByUid(uid);
		if (camera != null) {
			APList.selectedCamera = camera;
			startActivity(new Intent(this, LiveviewActivity.class));
		} else {
			startActivity(new Intent(this, SplashScreen.class));
		}
		// Finishes right away so this routing screen stays out of the back stack.
		finish();
	}
}
