/*
 * Share-options screen with four target buttons and a cancel button; only cancel acts, by
 * finishing the activity, and the options menu is inflated from the ffx2 resource.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class Ffx2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ffx2);
	}

	public void onfxf1(View v) {
	}

	public void onfxf2(View v) {
	}

	public void onfxf3(View v) {
	}

	public void onfxf4(View v) {
	}

	public void oncancel(View v) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ffx2, menu);
		return true;
	}

}
