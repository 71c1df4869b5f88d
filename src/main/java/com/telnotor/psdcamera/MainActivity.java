/*
 * Hosts four tabs whose content activities run inside this ActivityGroup through its
 * LocalActivityManager, opening on the "contact" tab (APList). Picking "calllog" never stays
 * selected: the previous tab is restored and AddNew is launched on its own with URL and title
 * extras. Any other switch moves the highlighted icon: tv_cur gets back its stored normal image,
 * and the new tab's label gets its highlighted drawable and colour.
 */
package com.telnotor.psdcamera;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class MainActivity extends ActivityGroup implements TabHost.OnTabChangeListener{
	TabHost th;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv_cur;
	/**
	 * Last tab shown other than "calllog", used to snap back to it.
	 */
	private String preTab = "setting";
	/**
	 * Normal image to put back on tv_cur when another tab takes over; it must change together with
	 * tv_cur.
	 */
	private int tv_cur_restore_img;
	private void gcm_init(){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		View tab0 = this.getLayoutInflater().inflate(R.layout.main_tab_index, null);// 自定义选项卡样式
		View tab1 = this.getLayoutInflater().inflate(R.layout.main_tab_ai, null);// 自定义选项卡样式
		View tab2 = this.getLayoutInflater().inflate(R.layout.main_tab_carame, null);// 自定义选项卡样式
		View tab3 = this.getLayoutInflater().inflate(R.layout.main_tab_share, null);// 自定义选项卡样式

		th = (TabHost)findViewById(R.id.tab2);
		// Needed before addTab, because Intent-based tab content is started through the
		// LocalActivityManager.
		th.setup(this.getLocalActivityManager());//必须写
		th.addTab(th.newTabSpec("setting").setIndicator(tab0).setContent(new Intent(this, SmartActivity.class)));
		th.addTab(th.newTabSpec("calllog").setIndicator(tab1).setContent(new Intent(this, AddNew.class)));
		th.addTab(th.newTabSpec("contact").setIndicator(tab2).setContent(new Intent(this, APList.class)));
		th.addTab(th.newTabSpec("setting1").setIndicator(tab3).setContent(new Intent(this, MySelf.class)));
		tv1 = (TextView)findViewById(R.id.tab_img1);
		tv2 = (TextView)findViewById(R.id.tab_img2);
		tv3 = (TextView)findViewById(R.id.tab_img3);
		tv4 = (TextView)findViewById(R.id.tab_img4);
		tv_cur = tv3;
		tv_cur_restore_img=R.drawable.tab32;
		// The listener is attached before switching to "contact", so onTabChanged runs once. It
		// redraws tv3 with tab32, highlights it and sets the restore image to tab31.
		th.setOnTabChangedListener(this);
		th.setCurrentTabByTag("contact");
	}

	
	protected void onDestroy()
	{
		super.onDestroy();
	}

	
	private void SetTVStatus(TextView tv,int img_id,int txt_id){
		Drawable startDra = getResources().getDrawable(img_id);
		// setCompoundDrawables draws nothing unless bounds are set, so they are set to the
		// drawable's minimum size.
		startDra.setBounds(0,0,startDra.getMinimumWidth(),startDra.getMinimumHeight());
		tv.setCompoundDrawables(null,startDra,null, null);
		Resources resource = this.getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(txt_id);
		tv.setTextColor(csl);
	}
	@Override
	public void onTabChanged(String tabId) {
		if("calllog".equals(tabId)){
			// Restoring the old tab fires onTabChanged again with preTab, which redraws that same
			// tab's highlight.
			th.setCurrentTabByTag(preTab);
			Intent intent = new Intent(this, AddNew.class);
			intent.putExtra("url_key", getString(R.string.bbs));
			intent.putExtra("title_key", getResources().getString(R.string.addnew_head));
			startActivityForResult(intent, 0);
			
		}else{
			this.preTab = tabId;
			if("setting".equals(tabId)){
				SetTVStatus(tv_cur,tv_cur_restore_img,R.color.text);
				SetTVStatus(tv1,R.drawable.tab12,R.color.tabtext);
				tv_cur = tv1;
				tv_cur_restore_img = R.drawable.tab11;
			}
			else if("contact".equals(tabId)){
				SetTVStatus(tv_cur,tv_cur_restore_img,R.color.text);
				SetTVStatus(tv3,R.drawable.tab32,R.color.tabtext);
				tv_cur = tv3;
				tv_cur_restore_img=R.drawable.tab31;
			}
			else{
				SetTVStatus(tv_cur,tv_cur_restore_img,R.color.text);
				SetTVStatus(tv4,R.drawable.tab42,R.color.tabtext);
				tv_cur = tv4;
				tv_cur_restore_img=R.drawable.tab41;
			}
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {     
	        // Returning false without calling super leaves the back key unhandled by this
	        // activity.
	        return false; 
	    }
		return super.onKeyDown(keyCode, event);
	}	
}
