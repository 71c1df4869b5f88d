/*
 * Shows the version and vendor text in a bundled font and initializes DataControler. After a
 * delay, it opens Logo on first install (clearing stored data) or Login otherwise, then finishes
 * itself.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.telnotor.psdcamera.utils.SystemUtil;

public class SplashScreen extends Activity {

    // Splash screen timer
    private static final int SPLASH_DISPLAY_TIME = 3000; 	
    private final Handler handler = new Handler();

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	int delay_time = 1;
        /** Called when the activity is first created. */
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/hkhbt.ttf");
        TextView textView = (TextView) findViewById(R.id.textView1);
        // The version name is also kept in DataControler for other screens.
        DataControler.gVersionName = SystemUtil.getAppVersionName(SplashScreen.this);
        textView.setText("TelnoTor " + DataControler.gVersionName);
        textView.setTypeface(typeFace);
        TextView textView1 = (TextView) findViewById(R.id.textView2);
        textView1.setTypeface(typeFace);
		TextView textView2 = (TextView) findViewById(R.id.textView3);
        textView2.setTypeface(typeFace);
        TextView textView3 = (TextView) findViewById(R.id.textView4);
        textView3.setTypeface(typeFace);
		String appLanguage = DataControler.getCountry(this);
        // The country code picks which of two site addresses is shown.
        if(appLanguage.equals("CN") || appLanguage.equals("TW")) textView3.setText("www.vendor-cn.example");
		else textView3.setText("www.vendor.example");
        
        
        DataControler.init();
        
        
        // The full 3000 ms delay is used only for the first creation in this process; the static
        // isfirstrun then stays false, so later creations wait 1 ms.
        handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// SystemUtil.IsFirst decides the route, and cleardata runs only on the first-run
				// path before Logo opens.
				if (SystemUtil.IsFirst(SplashScreen.this)){
			        DataControler.cleardata();
					Intent logoIntent = new Intent(SplashScreen.this,
							Logo.class);
					SplashScreen.this.startActivity(logoIntent);
					SplashScreen.this.finish();
				} else {
					Intent mainIntent = new Intent(SplashScreen.this,
							Login.class);
					SplashScreen.this.startActivity(mainIntent);
					SplashScreen.this.finish();
				}
			}

		}, ((isfirstrun) ? SPLASH_DISPLAY_TIME : delay_time));
        isfirstrun = false;

    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so that a splash closed early does not launch the next screen
        // afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    private static boolean isfirstrun = true;
}
