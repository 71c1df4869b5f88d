/*
 * Displays the activity_smart_add layout with its menu; both onBack and onAdd simply finish the
 * activity, so onAdd stores nothing.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class SmartAdd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_add);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smart_add, menu);
		return true;
	}
	
    public void onBack(View view) {
    	finish();
    }
    
    public void onAdd(View view) {
    	finish();
    }

}
