/*
 * Second step of adding a camera in AP mode: shows a prompt screen and reports the user's choice
 * back to the calling screen through the activity result.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * AP 方式添加的第二步: 提示让摄像头打开自己的热点, 下一步回到 APAddSelect
 */
public class APAddSelect2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//无title
		setContentView(R.layout.activity_apadd_select2);
	}

	public void onnext(View v) {
		// RESULT_OK tells the calling screen to go on to the next step.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 返回: 取消添加
	 */
	public void onBack(View v) {
		// Resets the shared add type to -1 before returning RESULT_CANCELED, so a cancelled add
		// leaves no type selected.
		APList.gAddType = -1;
		setResult(RESULT_CANCELED);
		finish();
	}
}
