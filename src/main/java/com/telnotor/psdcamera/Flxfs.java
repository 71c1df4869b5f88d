/*
 * Shows and changes the recording modes of APList.selectedCamera. A sound-alarm switch is applied
 * at once. Picture-alarm recording (type 2) and other recording (type 1) are mutually exclusive,
 * and 0 means neither. That choice is kept in recordType and sent by APList.set_record only when
 * OK is pressed; toggling before then only redraws the switches. Choosing another camera in the
 * popup reloads recordType from it. A camera must be selected before the screen opens, because
 * onfresh reads it directly.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telnotor.psdcamera.adapter.VideoListAdapter;

public class Flxfs extends Activity  implements android.view.View.OnClickListener,AdapterView.OnItemClickListener {
	
	private ImageButton imgBtn; 
	private PopupWindow popupWindow = null;
	private ListView    listView;
	private VideoListAdapter adapter;
	/**
	 * Pending record mode: 0 none, 1 other, 2 picture alarm.
	 */
	int recordType;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flxfs);
    
        imgBtn = (ImageButton) findViewById(R.id.flxfs_btn_top_right);
        imgBtn.setOnClickListener(this);	
		
		initPopupWindow();
		
		onfresh();
    }

    
    private void initPopupWindow(){
		View contentView = View.inflate(this, R.layout.activity_main_top_menu, null);
		listView = (ListView)contentView.findViewById(R.id.videoList_listview);
		adapter =new VideoListAdapter(this, APList.CameraList);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
        popupWindow = new PopupWindow(contentView, 300, LayoutParams.WRAP_CONTENT);  
        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);  
        popupWindow.setBackgroundDrawable(background);  
        popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true);  
    }
	
	public void onBack(View v) {
		finish();
	}
	
	//收音报警录像
	public void onsybhlx(View v) {
		// Any positive sensitivity counts as on. Turning it on writes 30 to the camera object and
		// the device, turning it off writes 0; toggle1 is the "on" image and toggle2 the "off"
		// image.
		if(APList.selectedCamera.sound_sensitivity > 0) {
			ImageView toggle = (ImageView) findViewById(R.id.more1);
			toggle.setImageResource(R.drawable.toggle2);
			APList.selectedCamera.sound_sensitivity =0;	
			APList.set_sound(0);
		} else {
			ImageView toggle = (ImageView) findViewById(R.id.more1);
			toggle.setImageResource(R.drawable.toggle1);	
			APList.selectedCamera.sound_sensitivity =30;	
			APList.set_sound(30);
		}	
  	}
	
	//画面报警录像
    public void onhmbhlx(View v) {
		// Pressing the active switch again clears the mode to 0; pressing it while the other
		// switch is on switches to 2, so at most one is ever on.
		if(recordType == 2) {
			recordType =0;
		}
		else {
			recordType =2;
		}
		set_record(recordType, false);
    }
	
    //其它录像
    public void onqtlx(View v) {
		if(recordType == 1) {
			recordType =0;
		}
		else {
			recordType =1;
		}
		set_record(recordType, false);   	
    }
    
	public void onok(View v) {  
		// Only here is the pending mode sent to the camera.
		set_record(recordType, true);
		finish();
	}
	
	public void oncancel(View v) {
		finish();
	}
	
	public void onfresh() {
		// Reloads from the camera, which discards unsaved toggles.
		recordType =  APList.selectedCamera.recordType;
		get_record();
	}
	
	/**
	 * Draws the camera's stored recordType, not the pending field. Both switches are reset to off
	 * first and then at most one is turned on, so values other than 1 or 2 leave both off.
	 */
	public void get_record(){
		ImageView toggle = (ImageView) findViewById(R.id.more2);
		toggle.setImageResource(R.drawable.toggle2);
		toggle = (ImageView) findViewById(R.id.more3);
		toggle.setImageResource(R.drawable.toggle2);		

    	if(APList.selectedCamera.recordType == 1) {
    		toggle = (ImageView) findViewById(R.id.more3);
    		toggle.setImageResource(R.drawable.toggle1);	
    	} else if(APList.selectedCamera.recordType == 2) {
    		toggle = (ImageView) findViewById(R.id.more2);
    		toggle.setImageResource(R.drawable.toggle1);
    	}		
	}
	
	public void set_record(int rd, boolean set) {
		// With set false the method only redraws.
		if (set)
			APList.set_record( rd);
		
    	ImageView toggle = (ImageView) findViewById(R.id.more2);				// motion alarm
    	ImageView toggle2 = (ImageView) findViewById(R.id.more3);		// other	
    	// Example: rd 2 turns more3 off and more2 on.
    	if(rd == 0) {
    		toggle.setImageResource(R.drawable.toggle2);
    		toggle2.setImageResource(R.drawable.toggle2);		
    	} else if(rd == 1) {
    		toggle.setImageResource(R.drawable.toggle2);
    		toggle2.setImageResource(R.drawable.toggle1);		
    	} else if(rd == 2) {
    		toggle2.setImageResource(R.drawable.toggle2);
    		toggle.setImageResource(R.drawable.toggle1);					
    	}
	}	
	
	@Override
	public void onClick(View v) {
		if (v == imgBtn) {
			if (popupWindow!=null) {
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(imgBtn);
				}else{
					popupWindow.dismiss();	
				}
				
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item= adapter.getItem(position);
		if (item != null) {
			if (item instanceof String) {
				Intent intent = new Intent(Flxfs.this,APList2.class);
				startActivity(intent);
			}else{
				APList.selectedCamera = (MyCamera) item;
				onfresh();
			}
			if (popupWindow!=null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}	
}
