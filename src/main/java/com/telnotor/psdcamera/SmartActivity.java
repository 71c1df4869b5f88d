/*
 * Hub screen whose View handlers each open another activity. Most of them do so only after a
 * camera has been chosen in APList.selectedCamera, and otherwise show the smart_noselect hint.
 * onmenu and gy open their screens unconditionally.
 */
package com.telnotor.psdcamera;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class SmartActivity extends ActivityGroup {
	private RelativeLayout container = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart);
    }
    
    public void onBack(View view) {
		finish();			    	
    }
    public void onmenu(View view) {
        Intent mainIntent = new Intent(SmartActivity.this, MainTopMenu.class);
        SmartActivity.this.startActivity(mainIntent);
    }
    public void lxfs(View view) {
    	// Unlike the other camera handlers, this shows no hint when nothing is selected; the tap
    	// is simply ignored.
    	if (APList.selectedCamera != null){
	        Intent mainIntent = new Intent(SmartActivity.this, Flxfs.class);
	        SmartActivity.this.startActivity(mainIntent);
    	}
    }
    
    public void kzxc(View view) {
    	if (APList.selectedCamera != null){
	    	Intent intent = new Intent(this, GridViewGalleryActivity.class);
		    // The gallery receives the camera UID and its snapshot folder, formed by appending the
		    // UID to DataControler.snap_path.
		    intent.putExtra("snap", APList.selectedCamera.getUID());
			intent.putExtra("images_path", DataControler.snap_path + APList.selectedCamera.getUID());
	        startActivity(intent);
    	}
    	else{
			DataControler.ShowHint(this, getText(R.string.smart_noselect).toString());
    	}
    }
    
    public void spjj(View view) {
    	if (APList.selectedCamera == null){
			DataControler.ShowHint(this, getText(R.string.smart_noselect).toString());
    	}else {
	        Intent mainIntent = new Intent(SmartActivity.this, VideoHighlightsActivity.class);
	        SmartActivity.this.startActivity(mainIntent);
    	}
    }
    
    public void tx(View view) {
    	if (APList.selectedCamera == null){
			DataControler.ShowHint(this, getText(R.string.smart_noselect).toString());
    	} 
    	else if(APList.selectedCamera.ydzc_sensitivity_d == false){
    		DataControler.ShowHint(this, getText(R.string.smart_noload).toString());
    	}
    	else {
	        Intent mainIntent = new Intent(SmartActivity.this, Ftx.class);
	        SmartActivity.this.startActivity(mainIntent);
    	}    	
    }
    
    public void hz(View view) {
    	if (APList.selectedCamera == null){
			DataControler.ShowHint(this, getText(R.string.smart_noselect).toString());
    	}
    	else{
		    Intent mainIntent = new Intent(SmartActivity.this, Fhz.class);
		    SmartActivity.this.startActivity(mainIntent);
    	}
    }
    
    public void gy(View view) {
        Intent mainIntent = new Intent(SmartActivity.this, About.class);
        SmartActivity.this.startActivity(mainIntent);
    }

}
