/*
 * Shows a confirm screen whose hint text, first button label and background come from the
 * launching intent's extras. It returns "ok" or "no" under STEP1RESULT. Both answers use
 * RESULT_OK, so a caller has to read the extra to tell them apart.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Fexit extends Activity {
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fexit);
		
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		String ex_btn1="",ex_hint="";
		boolean ex_change_bg=false;
		// Without extras, the layout's own texts and background stay.
		if(bundle != null)
		{
			ex_btn1 		= bundle.getString("ex_btn1");
			ex_hint 		= bundle.getString("ex_hint");
			ex_change_bg 	= bundle.getBoolean("ex_change_bg");
			
			Button bt = (Button) findViewById(R.id.button3);
			if(ex_btn1!=null)
				bt.setText(ex_btn1);
			Button bt2 = (Button) findViewById(R.id.button4);
			
			TextView tv = (TextView) findViewById(R.id.textView1);
			tv.setText(ex_hint);
			
			// The label "onlyhint" hides both buttons and leaves a message-only screen; the
			// background swap is applied only when the buttons stay visible.
			if (ex_btn1!=null)
				if( ex_btn1.equals("onlyhint") ) {
					bt.setVisibility(android.view.View.GONE);
					bt2.setVisibility(android.view.View.GONE);
				}	
				else if(ex_change_bg) {
					LinearLayout lay = (LinearLayout) findViewById(R.id.layout_bg);
					Drawable drawable= getResources().getDrawable(R.drawable.bg2);
					lay.setBackgroundDrawable(drawable);
				}	
		}
		
	}

	
	public void onqr(View v) {
		Intent it=new Intent();   
		it.putExtra("STEP1RESULT", "ok");   

		setResult(RESULT_OK, it);
		finish();
	}
	
	public void onqx(View v) {
		Intent it=new Intent();   
		it.putExtra("STEP1RESULT", "no");   

		setResult(RESULT_OK, it);
		finish();	
	}

}
