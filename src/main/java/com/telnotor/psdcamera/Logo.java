/*
 * Welcome screen that shows its layout, then after the delay opens the login screen and finishes
 * so that back does not return to it.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * 第一次运行的欢迎页, 停留片刻后进入登录
 */
public class Logo extends Activity {

	/**
	 * Milliseconds, so the screen stays for three seconds.
	 */
	private static final int LOGO_DISPLAY_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Logo.this, Login.class));
				finish();
			}
		}, LOGO_DISPLAY_TIME);
	}
}
