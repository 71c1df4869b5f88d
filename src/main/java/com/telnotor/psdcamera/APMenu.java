/*
 * Shows a screen from activity_apmenu and fills its options menu from R.menu.apmenu; it has no
 * other behaviour.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class APMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apmenu);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.apmenu, menu);
		return true;
	}

}
