/*
 * Runs a camera access-point setup as a timed state machine while a hint dialog and a progress bar
 * are shown. One Runnable reposts itself on the main-thread Handler every 2 seconds. On each tick,
 * index picks the stage, times counts the ticks left in that stage, and pb_index moves the
 * progress bar forward. The stages switch Wi-Fi to the camera, wait for the connection, search the
 * LAN for a UID, send the password, reconnect and then count down. Every exit goes through Exit,
 * which returns any UID found with result code 4001.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.veldafen.hxj.wifi.WifiUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

public class APConnect extends Activity {

	private Handler aphandler = new Handler();
	/**
	 * Stage selector for the runnable; each stage advances it by one when its work is done.
	 */
	private int index = 0;
	/**
	 * Ticks left in the current stage, counted down by the stage itself.
	 */
	private int times = 0;
	private String mUid = "";
	private AlertDialog dialog;
	private View dialogView;
	/**
	 * Progress starts at 2 and grows by pb_step on each tick, or by twice pb_step in stage 5.
	 */
	private int pb_index=2;
	private int pb_step=3;
	private ProgressBar pb;
	private String pass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//无title
		setContentView(R.layout.activity_apconnect);
		
		pb=(ProgressBar)findViewById(R.id.progressBar1);
    	dialog = new AlertDialog.Builder(this).create();
		final LayoutInflater inflater = LayoutInflater.from(this);
		dialogView = inflater.inflate(R.layout.activity_permanent_hint,null);
		
		Intent intent=getIntent();
		Bundle b=intent.getExtras();
		pass=b.getString("PASS");

		// When the PASS extra is missing, "admin" is the password that stage 3 sends to the
		// camera.
		if(pass==null)
		{
			pass="admin";
		}
		
		index = 0;
    	times = 0;
    	
    	if (dialog != null){  		
    		  if (!dialog.isShowing()){
    		      // 显示新的自定义Dialog布局
    		      dialog.show();
    		      dialog.setContentView(dialogView);
    		      dialog.setCanceledOnTouchOutside(false);
    		      dialog.setCancelable(false);
    		      Window dialogWindow = dialog.getWindow(); 
    		      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    		      dialogWindow.setGravity(Gravity.TOP);
    		      // Pins the non-cancelable hint to the top of the screen, 100 pixels down.
    		      lp.y = 100;
    		      dialogWindow.setAttributes(lp);
        	  }
    	}
		// The first tick runs after 2 seconds, and later ticks are scheduled at the end of run
		// until a stage returns.
		aphandler.postDelayed(runable, 2000);
		pb.setProgress(pb_index);
	}
	
	/**
	 * Dismisses the dialog before finishing and hands back mUid, which is empty if no search found
	 * one.
	 */
	private void Exit(int resultCode)
	{
		if( dialog.isShowing())
		{
			dialog.dismiss();
		}
		Intent it = new Intent(); 
		it.putExtra("UID", mUid);
		setResult(resultCode, it); 
		finish();
	}
	private Runnable runable = new Runnable() {
		@Override
		public void run() {
			if( index==0 )
			{
				WifiUtil.setipcam(APConnect.this);
				// Gives the connection check in stage 1 its tick budget.
				times = 10;
				index++;
				pb_index+=pb_step;
				pb.setProgress(pb_index);
			}
			else if( index==1 )
			{
				if (QueryAP.isConnected())
			    {
			    	// The UID search in stage 2 gets three attempts, at times 3, 2 and 1.
			    	times = 3;
			    	index++;
			    }
				else
				{
					// Post-decrement means times 10 allows ticks 10 down to 1 and fails on the
					// 11th unconnected check, about 22 seconds.
					if( times--<1 )
					{
						DataControler.ShowHint(APConnect.this, APConnect.this.getText(R.string.APConnect_noconnect).toString());
						Exit(4001);
						return;
					}
				}
				pb_index+=pb_step;
				pb.setProgress(pb_index);
			}
			else if( index==2 )
			{
				if( times--<1 )
				{
					DataControler.ShowHint(APConnect.this, APConnect.this.getText(R.string.APConnect_nouid).toString());
					Exit(4001);
					return;
				}
				
				st_LanSearchInfo arrResp[] = Camera.SearchLAN();
				DataControler.logfile( "get uid below "+String.valueOf(times));
		        // A null reply keeps the stage and retries on the next tick, while an empty array
		        // aborts the setup.
		        if(arrResp != null)
		        {
		        	if(arrResp.length > 0) 
			        {
		        		for(st_LanSearchInfo resp:arrResp) {
		        			String uid = new String(resp.UID).trim();
		        			String ip = new String(resp.IP).trim();
		        			// Only the first UID is kept; the rest are just logged.
		        			if( mUid.length()==0)
		        				mUid = uid;
		        			DataControler.logfile("uid="+uid+" ip="+ip+" port="+String.valueOf(resp.port));
						}
		        		index++;
			        }
		        	else
		        	{
		        		DataControler.logfile( "[Error]\ufffd\u0431\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdUID");
		        		Exit(4001);
						return;
		        	}
		        	
		        }
		        else
		        {
		        	DataControler.logfile( "arrResp == null "+String.valueOf(times));
		        }

				pb_index+=pb_step;
				pb.setProgress(pb_index);
		        
			}
			else if( index==3 )
			{
				QueryAP.setap( 0,  pass);
				times = 10;
		    	index++;
		    	pb_index+=pb_step;
				pb.setProgress(pb_index);
			}
			else if( index==4 )
			{
				// times is checked before it is decremented: from 10 it waits ten ticks, then
				// reconnects at 0 and enters stage 5 with 11.
				if( times<1 )
				{
					QueryAP.reConnected();

					times = 12;
					index++;
				}
				times--;
				pb_index+=pb_step;
				pb.setProgress(pb_index);
			}
			else if( index==5 )
			{
				// Stage 5 has no success test, so the setup always ends here after its countdown,
				// returning the UID through Exit.
				if( times--<1 )
				{
					Exit(4001);
					return;
				}
				pb_index+=pb_step;
				pb_index+=pb_step;
				pb.setProgress(pb_index);
			}
			else if( index==100 )
			{
				if( times--<1 )
				{
					pb.setProgress(pb_index);
					return;
				}
				
			}
			aphandler.postDelayed(runable, 2000);
		}
	};
		
	/**
	 * A blocking variant of stages 1 and 2 that sleeps on the calling thread. It checks the
	 * connection up to 11 times, 2 seconds apart, then runs up to two LAN searches, 1 second apart
	 * when the reply is null. It returns the first UID, or an empty string on any failure.
	 */
	public String getuid()
	{
		boolean bconnected = false;
		int times = 10;
	    while (!bconnected)
	    {
	    	bconnected = QueryAP.isConnected();
	    	if(bconnected) break;
	    	if(times-- <= 0) break;
	    	try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				 e.printStackTrace();
			}
	    }
	    
	    String tempUID = "";
        st_LanSearchInfo arrResp[] = null;
	    if (bconnected)
	    {
	    	times = 2;
	        while (times-- > 0)
	        {
	            arrResp = Camera.SearchLAN();
		        DataControler.logfile( "get uid below "+String.valueOf(times));
		        if(arrResp == null)
		        {
		        	DataControler.logfile( "arrResp == null "+String.valueOf(times));
		        	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						DataControler.logfile( "arrResp == null sleep error "+String.valueOf(times));
						break;
					}
					
				}
		        else
		        {
		        	break;
		        }
	        }
	        
	        if(arrResp != null)
	        {
	        	if(arrResp.length > 0) 
		        {
	        		for(st_LanSearchInfo resp:arrResp) {
	        			String uid = new String(resp.UID).trim();
	        			String ip = new String(resp.IP).trim();
	        			if( tempUID.length()==0)
	        				tempUID = uid;
	        			DataControler.logfile("uid="+uid+" ip="+ip+" port="+String.valueOf(resp.port));
					}
		        }
	        	else
	        	{
	        		DataControler.logfile( "[Error] uid \u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	        		return "";
	        	}
	        	
	        }
	        else
	        {
	        	DataControler.logfile( "[Error] uid \u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	        	return "";
	        }
	    }
	    else
	    {
	    	DataControler.logfile( "APConnect bconnected==false");
    		return "";
	    }
	    
	    return tempUID;
	}

	/**
	 * Back is handled without calling super, so the default back behaviour does not run; leaving
	 * goes through onBack.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			return false;
			
		}
		return super.onKeyDown(keyCode, event);
		}
	
	public void onBack(View v)
    {
		// Pending ticks are removed first so the runnable cannot run again after the activity has
		// finished.
		aphandler.removeCallbacks(runable);
		Exit(4001);
    }
}
