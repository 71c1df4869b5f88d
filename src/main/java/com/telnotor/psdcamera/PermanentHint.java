/*
 * Shows a title-less hint screen that closes itself: onCreate posts a runnable on this activity's
 * handler, and after 10000 ms (ten seconds) the runnable calls finish.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

public class PermanentHint extends Activity {

	private TextView textView1 = null;
	private Handler phhandler = new Handler();
	private Runnable runable = new Runnable() {
		
		@Override
		public void run() {
			PermanentHint.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_permanent_hint);
		textView1 = (TextView)this.findViewById(R.id.textView1);
	    phhandler.postDelayed(runable, 10000);


	}

	

}
