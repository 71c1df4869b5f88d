/*
 * Lets the user set the video quality of APList.selectedCamera to one of three levels, marking the
 * choice with a check image and a highlighted label. onfresh reads mVideoQuality to draw the
 * current state. The onimg handlers redraw and push the new level through APList.setVideoQuality.
 * A drop-down popup lists APList.CameraList: choosing a camera makes it the selected one and
 * redraws, while a String entry opens APList2. Every quality action is skipped when no camera is
 * selected.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.TextView;

import com.telnotor.psdcamera.adapter.VideoListAdapter;

public class Fhz extends Activity  implements android.view.View.OnClickListener,AdapterView.OnItemClickListener {
	
	/**
	 * Check marks for the three quality rows; after any update exactly one of img1–img3 is
	 * VISIBLE.
	 */
	private ImageView img1=null,img2=null,img3=null,img4=null;
	
    /**
     * tv_old holds the label that is highlighted now, so setTextColor can restore it before
     * highlighting another.
     */
    private TextView tv1, tv2, tv3, tv_old;
    
    private PopupWindow popupWindow = null;
    private ImageButton imgBtn; 
    private ListView    listView;
    private VideoListAdapter adapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fhz);
		
		img1 = (ImageView)findViewById(R.id.img1);	
		img2 = (ImageView)findViewById(R.id.img2);	
		img3 = (ImageView)findViewById(R.id.img3);	
		
		imgBtn = (ImageButton) findViewById(R.id.fhz_btn_top_right);
		imgBtn.setOnClickListener(this);
		
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		
		initPopupWindow();

		onfresh();
	}
	
	  //刷新
	private void onfresh(){
	    	if(APList.selectedCamera!=null) {
	    		// Mapping: 2 selects row two, anything below 2 (including 0) selects row one, and
	    		// anything above 2 selects row three; for example, 5 shows row three.
	    		if( APList.selectedCamera.mVideoQuality == 2 ) {
			  		img1.setVisibility(android.view.View.INVISIBLE);
			  		img2.setVisibility(android.view.View.VISIBLE);
			  		img3.setVisibility(android.view.View.INVISIBLE);
					setTextColor(tv2);
	    		}
	    		else if( APList.selectedCamera.mVideoQuality < 2 ) {
			  		img1.setVisibility(android.view.View.VISIBLE);
			  		img2.setVisibility(android.view.View.INVISIBLE);
			  		img3.setVisibility(android.view.View.INVISIBLE);
					setTextColor(tv1);
	    		} else 	{
			  		img1.setVisibility(android.view.View.INVISIBLE);
			  		img2.setVisibility(android.view.View.INVISIBLE);
			  		img3.setVisibility(android.view.View.VISIBLE);				
					setTextColor(tv3);
	    		} 
	    	}  	
	    }
	
    private void initPopupWindow(){
		View contentView = View.inflate(this, R.layout.activity_main_top_menu, null);
		listView = (ListView)contentView.findViewById(R.id.videoList_listview);
		adapter =new VideoListAdapter(this, APList.CameraList);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
        // The popup is 300 pixels wide and as tall as the list. A background drawable is set so
        // that outside touches and the back key can dismiss it.
        popupWindow = new PopupWindow(contentView, 300, LayoutParams.WRAP_CONTENT);  
        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);  
        popupWindow.setBackgroundDrawable(background);  
        popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true);  
    }
	
	public void onBack(View v) {
		finish();
	}
	
	public void onimg1(View v) {
    	if(APList.selectedCamera!=null) {
	  		img1.setVisibility(android.view.View.VISIBLE);
	  		img2.setVisibility(android.view.View.INVISIBLE);
	  		img3.setVisibility(android.view.View.INVISIBLE);		
			setTextColor(tv1);

			// Row one writes 1, although onfresh also shows row one for 0.
			APList.setVideoQuality(1);
    	}
	}
	
	public void onimg2(View v) {
    	if(APList.selectedCamera!=null) {	
			img1.setVisibility(android.view.View.INVISIBLE);
			img2.setVisibility(android.view.View.VISIBLE);
			img3.setVisibility(android.view.View.INVISIBLE);
			APList.setVideoQuality(2);
			setTextColor(tv2);
    	}
	}

	
	public void onimg3(View v) {
    	if(APList.selectedCamera!=null) {	
			img1.setVisibility(android.view.View.INVISIBLE);
			img2.setVisibility(android.view.View.INVISIBLE);
			img3.setVisibility(android.view.View.VISIBLE);	
			APList.setVideoQuality(3);
			setTextColor(tv3);
    	}
	}

	private void setTextColor(TextView tv) {
		if(tv_old!=null) {
			// The previous label goes back to R.color.text before the new one gets
			// R.color.tabtext.
			ColorStateList csl = this.getBaseContext().getResources().getColorStateList(R.color.text);
			if(csl != null)
	  			tv_old.setTextColor(csl);																//还原其他选项的字体颜色
		}
		if(tv!=null) {
			ColorStateList csl = this.getBaseContext().getResources().getColorStateList(R.color.tabtext);
			if(csl != null)
				tv.setTextColor(csl);	
			tv_old = tv;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter yields either a String entry, which opens APList2, or a camera; every
		// non-String item is cast to MyCamera.
		Object item= adapter.getItem(position);
		if (item != null) {
			if (item instanceof String) {
				Intent intent = new Intent(Fhz.this,APList2.class);
				startActivity(intent);
			}else{
				APList.selectedCamera = (MyCamera) item;
				onfresh();
			}
			// The popup is closed after either kind of choice.
			if (popupWindow!=null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgBtn) {
			if (popupWindow!=null) {
				// The top-right button toggles the popup open and closed.
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(imgBtn);
				}else{
					popupWindow.dismiss();	
				}
			}			
		}
	}	
}
