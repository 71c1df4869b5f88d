/*
 * Lists the user's network cameras, keeps each one connected and turns device replies into per-row
 * status text. Cameras live in two static lists kept at matching indices: CameraList holds the
 * MyCamera objects and g_listItem holds the adapter rows, so every add or remove must touch both.
 * Entries are loaded from a local data file at creation and, when the back-service flag is on,
 * reconciled against a server list; every change is written back through savepass. Camera
 * callbacks are repackaged as Messages and posted to staticHandler, so row updates happen on the
 * thread that created the activity, while other screens act on the selected camera through the
 * static setters here.
 */
package com.telnotor.psdcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the IOTC listener on every camera it creates, so all of them funnel session,
 * channel and IO-control callbacks into the same handler.
 */
public class APList extends Activity implements IRegisterIOTCListener {
	/**
	 * Set in onCreate before any camera is built; the static helpers use it for resources,
	 * notifications and the adapter, so they must not run before the activity exists.
	 */
	public static APList g_aplist = null;
	public boolean bAutoViewDownCamera=false;
	/**
	 * Sent as the id parameter on the download, add and delete requests to the server.
	 */
	public static String g_strUserID=null;
	/**
	 * Rows show at most this many UID characters; a 20-character UID is cut to its first 15
	 * followed by "...".
	 */
	private static final int SHOW_NAME_LENGTH = 15;
	/**
	 * Filled only by downcamera from the server reply; each entry has the "uid/pass/quality-name"
	 * form that addcamera splits.
	 */
	public static List<String> g_uidlist=new ArrayList<String>();
	/**
	 * -1 means no add type was chosen; onActivityResult opens APList2 after request 67 only when
	 * another value has been set.
	 */
	public static int gAddType=-1;
	/**
	 * The listener most recently registered on selectedCamera through setListener, kept so the
	 * next swap can unregister it.
	 */
	private static IRegisterIOTCListener g_listner;
	/**
	 * Rows backing the adapter; row i must describe CameraList.get(i), because setstatus and the
	 * handler find a camera's index in CameraList and update the same index here.
	 */
	public static List<Map<String, Object>> g_listItem = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	/**
	 * Every known camera; static, so it outlives a single activity instance until quit clears it.
	 */
	public static List<MyCamera> CameraList = Collections.synchronizedList(new ArrayList<MyCamera>());
	/**
	 * Target of all the static setters and of the live-view launch; replaced by the first
	 * remaining camera when the selected one is removed.
	 */
	public static MyCamera selectedCamera = null;
	/**
	 * Add-flow state: onAdd sets 1, AddNewCamera sets 2, the upload callbacks set 0, and onResume
	 * acts on 3 and then always resets it to 0.
	 */
	public static int g_add_status=0;
	/**
	 * Set to true once the server sync in freshcamera finishes or the download fails; onCreate
	 * sets it back to false.
	 */
	public static boolean bfreshed=false;
	final	int MSG_SELF=9999999;
	
	/**
	 * Camera just added by upcamera; onResume requests live view for it when the add state is 3
	 * and then clears it.
	 */
	public	MyCamera NewCamera=null;
	/**
	 * Camera chosen in onDel and awaiting confirmation; it is removed only when the confirm screen
	 * returns "ok".
	 */
	public	MyCamera DelCamera=null;
	/**
	 * Inputs and error text of the add request; delcamera also reuses new_id to hand the deleted
	 * UID to its callback.
	 */
	private String new_id;
	private String new_pass;
	private String new_err;
	/**
	 * Row index last tapped in onConAP; the password-entry result writes the new password into
	 * this row.
	 */
	private int g_index=0;
	
	/**
	 * Sends the record-mode request on channel 0 and stores the value locally without waiting for
	 * a reply and without saving it; does nothing when no camera is selected.
	 */
	public static void set_record(int recordType){
		if(selectedCamera!=null){
			selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, recordType));
			selectedCamera.recordType=recordType;
		}
	}
	/**
	 * Sends message type 946 with the 12-byte body from parseContent: channel 0, then the
	 * sensitivity. The local copy changes immediately and is not written to the data file.
	 */
	public static void set_sound(int sensitivity){
		if(selectedCamera!=null){
			selectedCamera.sendIOCtrl(0, 946, parseContent(0,sensitivity));
			selectedCamera.sound_sensitivity=sensitivity;
		}
	}
	/**
	 * Sends the motion-detect request on channel 0 and keeps the value in the camera object only;
	 * nothing is persisted.
	 */
	public static void set_ydzc(int sensitivity){
		if(selectedCamera!=null){
			selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0,sensitivity));
			selectedCamera.ydzc_sensitivity=sensitivity;
		}
	}
	/**
	 * Used while reconnecting to push a camera's stored stream quality back to it; the data file
	 * is rewritten only when the value differs, so reapplying the saved value causes no write.
	 */
	private void setVQ(MyCamera cm,int val){
		if(cm!=null){
			cm.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte)val));
			if(cm.mVideoQuality!=val){
				cm.mVideoQuality=val;
				savepass();
			}
		}
	}
	/**
	 * Same as setVQ but for the selected camera, called from outside this activity.
	 */
	public static void setVideoQuality(int val){
		if(selectedCamera!=null){
			selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte)val));
			if(selectedCamera.mVideoQuality!=val)
			{
				selectedCamera.mVideoQuality=val;
				savepass();
			}
		}
	}
	/**
	 * Changes only the local notification mode that showNotification reads to choose lights,
	 * sound, vibration or all; nothing is sent to the device, and the file is rewritten only on a
	 * change.
	 */
	public static void setTX(int val){
		if(selectedCamera!=null){
			if(selectedCamera.mEventNotification!=val)
			{
				selectedCamera.mEventNotification=val;
				savepass();
			}
		}
	}
	/**
	 * Linear, case-insensitive UID match; returns null when no camera matches, so callers must
	 * check.
	 */
	public static MyCamera getCameraByUid(String uid){
		for(int i =0;i<CameraList.size();i++){
			if(CameraList.get(i).getUID().equalsIgnoreCase(uid))
			{
				return CameraList.get(i);
			}
		}
		return null;
	}
	/**
	 * Moves selectedCamera's callbacks from the previous listener to lnew and resets its event
	 * count. With no selection nothing changes, g_listner included, so the next swap still
	 * unregisters the old listener.
	 */
	public static void setListener(IRegisterIOTCListener lnew){
		if(selectedCamera!=null){
			selectedCamera.unregisterIOTCListener(g_listner);
			selectedCamera.registerIOTCListener(lnew);
			selectedCamera.resetEventCount();
			g_listner=lnew;
		}
	}
	/**
	 * Builds a camera and its row from one server entry "uid/pass/quality-name"; downcamera passes
	 * only entries containing both a "/" and a "-". For "ABC/pw/1-Door" the camera gets UID ABC,
	 * password pw, quality 1 and name Door, and the row index is the list size before the append
	 * so both lists grow together.
	 */
	private static void addcamera(String val){
		String[] fields=val.split("/");
		String id=fields[0];
		String pwd=fields[1];
		Map<String, Object> map = new HashMap<String, Object>();
		if(id.length()>SHOW_NAME_LENGTH){
			map.put("itemSummary",g_aplist.getText(R.string.aplist_camera).toString()+id.substring(0,SHOW_NAME_LENGTH)+"..." );
		}else{
			map.put("itemSummary",g_aplist.getText(R.string.aplist_camera).toString()+id);
		}
		map.put("uid",id);
		map.put("index", g_listItem.size());
		map.put("status", "");
		MyCamera camera = new MyCamera("homecam", id, "", pwd);
		camera.setPassword(pwd);
		map.put("pass",pwd);
		// The activity itself is registered, not g_listner, so connection events for this camera
		// reach staticHandler.
		camera.registerIOTCListener(g_aplist);
		camera.LastAudioMode=1;
		// Only the quality and the name are read from a server entry; the notification mode is not
		// taken from it.
		String[] settings=fields[2].split("-");
		if(settings.length>0){
			if(settings[0]!=null)
				camera.mVideoQuality=Integer.valueOf(settings[0]);
		}
		if(settings.length>1){
			if(settings[1]!=null)
				camera.setName(settings[1]);
		}
		map.put("camera", camera);
		CameraList.add(camera);
		map.put("camera", camera);
		g_listItem.add(map);
	}
	/**
	 * Reconciles local cameras with g_uidlist by UID: entries missing locally are appended, and
	 * local cameras absent from the server are stopped and removed from both lists. Any change
	 * saves the data file, refreshes the adapter and reconnects cameras not yet marked connected.
	 */
	private static void freshcamera(){
		int i,j;
		String name;
		boolean badd=false;
		boolean bdel=false;
		boolean bselect=false;
		for( j = 0;j<g_uidlist.size();j++){
			name=g_uidlist.get(j);
			String[] fields=name.split("/");
			for( i = 0;i<CameraList.size();i++){
				MyCamera cm=CameraList.get(i);
				if(cm.getUID().equals(fields[0])){
					break;
				}
			}
			// The inner loop ran to the end, so no local camera has this UID.
			if(i==CameraList.size()){
				//没有，加入
				badd=true;
				addcamera(name);
			}
		}
		
		// Removals are gathered first so neither list shrinks while it is being scanned by index.
		List<String> removedUids=new ArrayList<String>();
		for( i = 0;i<CameraList.size();i++){
			MyCamera cm=CameraList.get(i);
			for( j = 0;j<g_uidlist.size();j++){
				name=g_uidlist.get(j);
				String[] fields=name.split("/");
				if(cm.getUID().equals(fields[0])){
					break;
				}
			}
			if(j==g_uidlist.size()){
				//没链表没有，删除
				bdel=true;
				removedUids.add(cm.getUID());
				// Records whether the selection is going away so a replacement can be chosen after
				// the removals.
				if(selectedCamera.getUID().equals(cm.getUID())){
					bselect=true;
				}
			}
		}
		
		// Rows and cameras are each located by UID, then the camera is stopped and unregistered
		// before it leaves the list.
		for( j = 0;j<removedUids.size();j++){
			for( i = 0;i<g_listItem.size();i++){
				if( g_listItem.get(i).get("uid").equals(removedUids.get(j))){
					g_listItem.remove(i);
					break;
				}
			}
			for( i = 0;i<CameraList.size();i++){
				if( CameraList.get(i).getUID().equals(removedUids.get(j))){
					stopCamera(CameraList.get(i));
					CameraList.remove(i);
					break;
				}
			}
		}
		
		// The replacement is the first remaining camera, or null when the list became empty.
		if(bselect){
			if(CameraList.size()>0){
				selectedCamera=CameraList.get(0);
			}else{
				selectedCamera=null;
			}
		}

		if(bdel || badd){
			savepass();
			g_aplist.simpleAdapter.notifyDataSetChanged();
			g_aplist.GetCameraStatus(true);
		}
		
		// Covers a first sync where the data file held nothing and the server supplied cameras.
		if(selectedCamera==null && CameraList.size()>0){
			selectedCamera=CameraList.get(0);
		}
		
		//要开始看了
		bfreshed=true;
		// Opens live view with request code 66 when auto-view is on; onActivityResult re-registers
		// this activity as listener when that request returns.
		if(CameraList.size()>0 && g_aplist.bAutoViewDownCamera){
			Intent mainIntent = new Intent(g_aplist,LiveviewActivity.class);
			g_aplist.startActivityForResult(mainIntent, 66);
		}

	}
	
	/**
	 * Sets the selected camera's numeric status and its row's text, then refreshes the list. Does
	 * nothing when no camera is selected or its UID is no longer in CameraList; relies on rows and
	 * cameras sharing indices.
	 */
	public  static void setstatus(String st,int ist){
		if(selectedCamera==null || CameraList==null){
			return;
		}
		int i;
		Map<String, Object> item =null;
		for(i=0;i<CameraList.size();i++){
			if(CameraList.get(i).getUID().equals(selectedCamera.getUID())){
				CameraList.get(i).setStatus(ist);
				item = g_listItem.get(i);
				break;
			}
		}
		// i equals the size only when the loop found no match, in which case item is still null.
		if(i!=CameraList.size()){
			item.put("status", st);
			g_aplist.simpleAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Decodes an event-report body: bytes 0-7 are the event time, the channel is the little-endian
	 * int at offset 12 and the event type the one at offset 16. With null data the time buffer
	 * stays zeroed, channel 0 and type 1 are used, and a notification is still shown.
	 */
	public	static void IOTYPE_USER_IPCAM_EVENT_REPORT(MyCamera camera,byte[] data,boolean liveview){
		int camChannel = 0;
		int evtType = 1;
		byte[] t = new byte[8];
		if(data!=null)
			System.arraycopy(data, 0, t, 0, 8);
		AVIOCTRLDEFs.STimeDay evtTime = new AVIOCTRLDEFs.STimeDay(t);
		if(data!=null){
		camChannel = Packet.byteArrayToInt_Little(data, 12);
		evtType = Packet.byteArrayToInt_Little(data, 16);
		}
		showNotification(camera,camChannel, evtType, evtTime.getTimeInMillis());
	}
	/**
	 * Posts an event notification that opens Dir for this camera's UID when tapped. Id 0 is
	 * reused, so each new event replaces the previous notification instead of stacking. Any
	 * exception is printed and swallowed, so a failed notification never stops message handling.
	 */
	private static void	 showNotification(MyCamera camera,int camChannel, int evtType, long evtTime) {
		try {
			NotificationManager manager = (NotificationManager) g_aplist.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(g_aplist,Dir.class);
			intent.putExtra("dev_uid", camera.getUID());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every event share one PendingIntent
			// whose dev_uid extra is overwritten with the latest camera.
			PendingIntent pendingIntent = PendingIntent.getActivity(g_aplist, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getDefault());
			cal.setTimeInMillis(evtTime);
			cal.add(Calendar.MONTH, 0);

			Notification notification = new Notification(
					R.drawable.nty_alert,
					String.format(g_aplist.getText(R.string.ntfIncomingEvent).toString(),camera.getName()),
					cal.getTimeInMillis());
			// AUTO_CANCEL removes it once tapped, while NO_CLEAR keeps it through a clear-all.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_NO_CLEAR;	
			// mEventNotification picks the alert style: 0 lights, 1 sound, 2 vibration, any other
			// value all three.
			if(camera.mEventNotification==0){
				notification.defaults = Notification.DEFAULT_LIGHTS;
			}else if(camera.mEventNotification==1){
				notification.defaults = Notification.DEFAULT_SOUND;
			}else if(camera.mEventNotification==2){
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}else{
				notification.defaults = Notification.DEFAULT_ALL;
			}
			
			notification.setLatestEventInfo(g_aplist,
					String.format(g_aplist.getText(R.string.ntfIncomingEvent).toString(),camera.getName()), 
					String.format(g_aplist.getText(R.string.ntfLastEventIs).toString(), getEventType(g_aplist,evtType, false)), 
					pendingIntent);
			
			manager.notify(0, notification);
		
		} catch (Exception e) {
		    e.printStackTrace();
		}	
	}
	/**
	 * Maps an event type to a display string; unknown types return an empty string, so the
	 * notification text ends without a type. For AVIOCTRL_EVENT_ALL the isSearch flag selects
	 * between two strings, and showNotification always passes false.
	 */
	private static final String getEventType(Context context, int eventType, boolean isSearch) {
		String result = "";
		switch (eventType) {
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_ALL:
			if (isSearch)
				result = context.getText(R.string.evttype_all).toString();
			else
				result = context.getText(R.string.evttype_fulltime_recording).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT:
			result = context.getText(R.string.evttype_motion_detection).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_VIDEOLOST:
			result = context.getText(R.string.evttype_video_lost).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_IOALARM:
			result = context.getText(R.string.evttype_io_alarm).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONPASS:
			result = context.getText(R.string.evttype_motion_pass).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_VIDEORESUME:
			result = context.getText(R.string.evttype_video_resume).toString();
			break;
		case 6:
			result = context.getText(R.string.evttype_io_alarm_pass).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_EXPT_REBOOT:
			result = context.getText(R.string.evttype_expt_reboot).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_SDFAULT:
			result = context.getText(R.string.evttype_sd_fault).toString();
			break;
		}
		return result;
	}
	/**
	 * Receives everything the listener callbacks post. Values 1-8 are session or channel result
	 * codes and the listed larger values are IO-control reply types; both carry the sender's UUID
	 * under requestDevice. Anything else is a local command: 10000001 opens live view and 90 shows
	 * the duplicate-camera toast.
	 */
	private Handler staticHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if((msg.what >=1 && msg.what<=8) ||msg.what ==787||
					msg.what ==949||
					msg.what ==947||
					msg.what ==785||
					msg.what ==807||
					msg.what==AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT){//准备sesion、channel 以及 设备的状态
				Bundle bundle = msg.getData();
				String requestDevice = bundle.getString("requestDevice");
				byte[] data = bundle.getByteArray("data");
				Map<String, Object> item =null;
				MyCamera camera=null;
				if(CameraList!=null){
					int i;
					for(i=0;i<CameraList.size();i++){
						// Matched by getUUID, the value the callbacks put under requestDevice; the
						// row at the same index is taken from g_listItem. Messages from cameras no
						// longer listed are dropped here.
						if(CameraList.get(i).getUUID().equalsIgnoreCase(requestDevice)){
							camera=CameraList.get(i);
							item = g_listItem.get(i);
							break;
						}
					}
					if(i==CameraList.size()){
						return;
					}
				}else{
					return;
				}
				
				// Stores replies to the queries sent on connect, each read as the little-endian
				// int at offset 4, and sets the matching _d flag to show the value has arrived.
				switch(msg.what)
				{
					case 787:
						camera.recordType=Packet.byteArrayToInt_Little(data,4);
						camera.recordType_d=true;
						break;
					case 949:
						camera.sound_sensitivity=Packet.byteArrayToInt_Little(data,4);
						camera.sound_sensitivity_d=true;
						break;
					case 807:
						camera.ydzc_sensitivity=Packet.byteArrayToInt_Little(data,4);
						camera.ydzc_sensitivity_d=true;
						break;
					case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT:
						IOTYPE_USER_IPCAM_EVENT_REPORT(camera,data,false);
						break;
				}
					// Turns reply results and connection codes into hints and row text; both
					// switches run for every message.
					switch (msg.what) {
					case 785:
						// A zero int at offset 0 shows the success hint; any other value shows the
						// failure hint.
						int r=Packet.byteArrayToInt_Little(data,0);
						if(r==0){
							DataControler.ShowHint(APList.this, APList.this.getText(R.string.aplist_lxfs_success).toString());
						}else{
							DataControler.ShowHint(APList.this, APList.this.getText(R.string.aplist_lxfs_fail).toString());
						}
						break;
					case 947:
						int ir=Packet.byteArrayToInt_Little(data,0);
						if(ir==0){
							DataControler.ShowHint(APList.this, APList.this.getText(R.string.aplist_sybj_success).toString());
						}else{
							DataControler.ShowHint(APList.this, APList.this.getText(R.string.aplist_sybj_fail).toString());
						}
						break;
					case 1:
						//connectting
						if(camera!=null)
							if(!camera.isSessionConnected()||!camera.isChannelConnected(0)){
								item.put("status", APList.this.getText(R.string.connstus_connecting).toString());
							}
						break;
					case 2:
						//connected
						if(camera!=null)
							if(camera.isSessionConnected() && camera.isChannelConnected(0)){
								item.put("status", APList.this.getText(R.string.connstus_connected).toString());
								camera.setStatus(1);
								DataControler.ggmapping(APList.this,camera.getUID());
							}
						break;
					case 3:
						//disconnected
						item.put("status", APList.this.getText(R.string.connstus_disconnect).toString());
						if(camera!=null)
							camera.setStatus(0);
						break;
					case 4:
						//invailid
						if(camera!=null){
							item.put("status", APList.this.getText(R.string.connstus_unknown_device).toString());
							camera.setStatus(0);
						}
						break;
					case 5:
						//wrong password
						item.put("status", APList.this.getText(R.string.connstus_wrong_password).toString());
						break;
					case 6:
						//time out
						item.put("status", APList.this.getText(R.string.connstus_timeout).toString());
						if(camera!=null)
							camera.setStatus(0);
						break;
					case 8:
						//connectfailed
						item.put("status", APList.this.getText(R.string.connstus_connection_failed).toString());
						break;
					}
					// Refreshed for every device message, including those that changed no row.
					APList.this.simpleAdapter.notifyDataSetChanged();
				 
			}else{
				switch (msg.what) {
				default:
					break;
				// Posted after an add, after a password change and by onConAP; without a selection
				// only a hint is shown.
				case 10000001:
					if(selectedCamera!=null){
						Intent mainIntent = new Intent(APList.this,LiveviewActivity.class);
						APList.this.startActivityForResult(mainIntent, 66);
					}else{
						DataControler.ShowHint(APList.this, APList.this.getText(R.string.aplist_no_selected).toString());
					}
					break;
				case 90:
					Toast.makeText(APList.this.getApplicationContext(), APList.this.getText(R.string.aplist_no_same).toString(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	/**
	 * Stores each row's position as the tag of its btn1 view, which onConAP and onDel read back to
	 * find the camera index. Views are recycled, so the tag is rewritten on every bind.
	 */
	private class MySimpleAdapter extends SimpleAdapter {
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			RelativeLayout btn=(RelativeLayout)v.findViewById(R.id.btn1);
			btn.setTag(position);
			return v;
		}
	}
	
	/**
	 * Order matters: g_aplist and g_listner are set before anything reads them, MyCamera.init runs
	 * before cameras are constructed, the delete control is found before getItem may hide it, and
	 * cameras loaded from the file are connected before downcamera fetches the server list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aplist);
		g_aplist=this;
		g_listner=this;

		MyCamera.init();
		mListView = (ListView) findViewById(R.id.listView1);
		mBtnDelete= (TextView) findViewById(R.id.aplist_txtDelete);
		simpleAdapter = new MySimpleAdapter(this, g_listItem, R.layout.listviewitem, new String[] {"itemSummary","status"}, new int[] {R.id.txt1,R.id.txt2});
		getItem();
		mListView.setAdapter(simpleAdapter);
		bfreshed=false;
		GetCameraStatus(true);
		bAutoViewDownCamera=false;
		Login.gViewing=false;
		downcamera();
		QueryAP.addroot();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 8-byte request body: the channel as a little-endian int in bytes 0-3, bytes 4-7 left zero.
	 */
	public	static	byte[] parseContent(int channel){
		byte[] result = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
		return result;
	}

	/**
	 * 12-byte body: channel in bytes 0-3 and the value in bytes 4-7, both little-endian, bytes
	 * 8-11 zero. For channel 0 and value 3 the bytes are 00 00 00 00 03 00 00 00 followed by four
	 * zeros.
	 */
	public	static	byte[] parseContent(int channel, int recordType){
		byte[] result = new byte[12];
		byte[] ch = Packet.intToByteArray_Little(channel);
		byte[] type = Packet.intToByteArray_Little(recordType);
		System.arraycopy(ch, 0, result, 0, 4);
		System.arraycopy(type, 0, result, 4, 4);
		return result;
	}
	
	private ListView mListView = null;
	public MySimpleAdapter simpleAdapter=null;
	private TextView mBtnDelete = null;
	
	/**
	 * Rebuilds both lists from data file 0, which stores three "/"-separated fields per camera:
	 * UID, password and a "-"-separated settings string. For "CAM1/pw/3-homecam-0-/" the loop
	 * yields UID CAM1, password pw and settings 3, homecam and 0, the trailing empty piece being
	 * dropped by split.
	 */
	public  void getItem(){
		String uid,pass;
		if(g_listItem==null){
			DataControler.logfile("g_listItem==null");
		}
		if(CameraList==null){
			DataControler.logfile("CameraList==null");
		}
		// Cleared first so repeated calls never duplicate cameras; with a missing or empty file
		// both lists stay empty.
		g_listItem.clear();
		CameraList.clear();
		String data=DataControler.ReadDataFile(0);
		if(data==null){
			return;
		}
		if(data.length()==0){
			return;
		}
		String[] items = data.split("/");
		int iSecond=0; 
		uid=null;
		pass=null;
		// iSecond cycles 0, 1, 2: 0 takes the UID, 1 the password and 2 the settings, after which
		// a camera is built and the cycle restarts.
		for(String val:items){
			if(iSecond==2){
				Map<String, Object> map = new HashMap<String, Object>();
				if(uid.length()>SHOW_NAME_LENGTH){
					map.put("itemSummary",this.getText(R.string.aplist_camera).toString()+uid.substring(0,SHOW_NAME_LENGTH)+"..." );
				}else{
					map.put("itemSummary",this.getText(R.string.aplist_camera).toString()+uid);
				}
				map.put("uid",uid);
				map.put("pass",pass);
				map.put("index", g_listItem.size());
				map.put("status", "");
				MyCamera camera = new MyCamera("homecam", uid, "admin", pass);
				camera.registerIOTCListener(this);
				camera.LastAudioMode=1;
				CameraList.add(camera);
				String[] settings=val.split("-");
				if(settings.length>0){
					if(settings[0]!=null)
						camera.mVideoQuality=Integer.valueOf(settings[0]);
				}
				if(settings.length>1){
					if(settings[1]!=null)
						camera.setName(settings[1]);
				}
				if(settings.length>2){
					if(settings[0]!=null)
						camera.mEventNotification=Integer.valueOf(settings[2]);
				}
				map.put("camera", camera);
				g_listItem.add(map);
				iSecond=0;
				continue;
			}
			if(iSecond==1){
				// savepass writes this placeholder for an empty password, so it is turned back
				// into an empty string here.
				pass=val.equals("无")?"":val;
				iSecond++;
				continue;
			}
			uid=val;
			iSecond++;
		}
		// The first stored camera becomes the selection; with none, the delete control is hidden
		// until upcamera shows it again.
		if(CameraList.size()>0){
			selectedCamera=CameraList.get(0);
		}else{
			mBtnDelete.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Selects the tapped row's camera. If it is not marked connected (status 1), a hint is shown
	 * and the camera is restarted; otherwise live view is requested by posting 10000001 to the
	 * handler.
	 */
	@SuppressLint("ShowToast")
	public	void onConAP(View v){
		Object tag=v.getTag();
		g_index=Integer.parseInt(tag.toString());
		selectedCamera=CameraList.get(g_index);
		if(selectedCamera!=null){

			if(selectedCamera.getStatus()!=1){
				DataControler.ShowHint(this, getText(R.string.aplist_select).toString());
				GetCameraStatus(false);
			}else{
				Message msgMessage = staticHandler.obtainMessage();
				msgMessage.what = 10000001;
				staticHandler.sendMessage(msgMessage);
			}
		}
	}

	public	void onConDel(View v){
    }

	
 	/**
 	 * bAll restarts every camera whose status is not 1; otherwise only the selected camera is
 	 * restarted, whatever its status. Each restart connects by UID, starts channel 0 with account
 	 * "admin" and the stored password, sends the query batch whose replies staticHandler stores,
 	 * and finally re-pushes the stored video quality.
 	 */
 	public void GetCameraStatus(boolean bAll){
 		if(CameraList==null){
 			return;
 		}
 		if(CameraList.size()==0){
 			return;
 		}
 		if(bAll){
 			for(int i=0;i<CameraList.size();i++){
 				MyCamera cm=CameraList.get(i);
 				if(cm.getStatus()!=1){
 					// An open channel is stopped and the session dropped first, so connect and
 					// start begin a fresh session.
 					if (cm.isChannelConnected(0)) {
 						cm.stop(0);
 						cm.disconnect();
 					}
 					cm.connect(cm.getUID());
 					cm.start(0, "admin", cm.getPassword());
 					cm.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent()); 
 					cm.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
 					cm.sendIOCtrl(0, 786,AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
 					cm.sendIOCtrl(0, 948,parseContent(0));
 					cm.sendIOCtrl(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
 					setVQ(cm,cm.mVideoQuality);
 				}
 			}
 		}else{
 			if(selectedCamera!=null){

 				selectedCamera.stop(0);
 				selectedCamera.disconnect();
				selectedCamera.connect(selectedCamera.getUID());
				selectedCamera.start(0, "admin", selectedCamera.getPassword());
				selectedCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent()); 
				selectedCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				selectedCamera.sendIOCtrl(0, 786,AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
				selectedCamera.sendIOCtrl(0, 948,parseContent(0));
				selectedCamera.sendIOCtrl(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
				setVQ(selectedCamera,selectedCamera.mVideoQuality);
 			}
 		}
 	}
	/**
	 * Tears down every camera in the order stop, disconnect, unregister, then calls
	 * MyCamera.uninit and clears the static lists and selection so no camera object stays
	 * reachable after the activity ends.
	 */
	private void quit(){ 
    	while(CameraList.size()>0){
    		CameraList.get(0).stop(0);
    		CameraList.get(0).disconnect();
    		CameraList.get(0).unregisterIOTCListener(this);
    		CameraList.remove(0);
    	}
    	MyCamera.uninit();
		g_listItem.clear();
		CameraList.clear();
		NewCamera=null;
		selectedCamera=null;
    }
	
    /**
     * Request 67 returns from the add-type chooser and 66 from live view; the screens started with
     * code 0, such as the delete confirmation from onDel, report through the STEP1RESULT extra.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==67 && gAddType!=-1){
		   Intent intent = new Intent(this,APList2.class);
		   startActivityForResult(intent,0);
		}
    	// Returning from live view re-registers this activity as listener on the selected camera
    	// so its status updates reach the list again.
    	if(requestCode==66){
    		if(selectedCamera!=null){
    			selectedCamera.registerIOTCListener(this);
    		}
    	}else{
        	// Without result data only the listener is restored.
        	if(data==null){
        		if(selectedCamera!=null){
        			selectedCamera.registerIOTCListener(this);
        		}
        		return;
        	}
    		String sret=data.getStringExtra("STEP1RESULT");
    		if(sret.length()>0){
    			// New password from Inputpass: written to row g_index, saved, applied to the
    			// selected camera, then followed by a reconnect and a live-view request.
    			if(sret.equals("inputpass.java")){
    	    		pw=Inputpass.password;
    				Map<String, Object> item = g_listItem.get(g_index);
    				item.put("pass", pw);
    				savepass();
    				selectedCamera.setPassword(pw);
    				selectedCamera.registerIOTCListener(this);
    				selectedCamera.connect(selectedCamera.getUID());
    				selectedCamera.start(0, "admin", selectedCamera.getPassword());
    				Message msgMessage = staticHandler.obtainMessage();
    				msgMessage.what =10000001;
    				staticHandler.sendMessage(msgMessage);
    				return;
    			}
    			// Confirmation from onDel: DelCamera is stopped, unregistered and removed from
    			// rows and cameras by UID; delcamera also deletes it on the server when the back
    			// service is on.
    			if(sret.equals("ok")){
    				//删除当前
    				DelCamera.stop(0);
    				DelCamera.disconnect();
    				DelCamera.unregisterIOTCListener(this);
    				// Checked before the lists change so a replacement selection can be chosen
    				// afterwards.
    				boolean bNeedSelect=DelCamera.getUID().equals( selectedCamera.getUID());
    				for(int i=0;i<g_listItem.size();i++){
    					if(g_listItem.get(i).get("uid").equals(DelCamera.getUID())){
    						g_listItem.remove(i);
    						break;
    					}
    				}
    				for(int i=0;i<CameraList.size();i++){
    					MyCamera cm=CameraList.get(i);
        				if(cm.getUID().equals(DelCamera.getUID())){
        					delcamera(cm);
        					CameraList.remove(i);
        					break;
        				}
    				}
    				if(bNeedSelect){
    					if(CameraList.size()>0){
    						selectedCamera=CameraList.get(0);
    					}else{
    						selectedCamera=null;
    					}
    				}
    				savepass();
					simpleAdapter.notifyDataSetChanged();
    				return;
    			}
    			if(sret.equals("no")){
        			if(selectedCamera!=null)
        			{
        				selectedCamera.registerIOTCListener(this);
        			}
    			}
    			
    			if(sret.equals("newcamera")){
    				String new_name = data.getStringExtra("name");
    				String new_uid = data.getStringExtra("uid");
    				String new_pass = data.getStringExtra("pass");
    			}
    		}
    	}
	}
	private String pw="";
    private	String g_ret;
    
    /**
     * Entry point for adding a camera: records the UID and password, clears the last error, marks
     * the add as in progress (2) and hands off to upcamera.
     */
    public void AddNewCamera(String id,String pass){
		this.new_id=id;
		this.new_pass=pass;
		new_err="";
		g_add_status=2;
		upcamera();
    }
    
	public	void onBack(View v){
		finish();
    }

	/**
	 * Adding needs QueryAP.m_root_name to be set; otherwise only a hint is shown. The chooser
	 * opens with request 67 and the add state becomes 1.
	 */
	public	void onAdd(View v){
		gAddType=-1;
		if(QueryAP.m_root_name==null){
			DataControler.ShowHint(this, getText(R.string.aplist_wifi).toString());
			return;
		}
		g_add_status=1;
	   	Intent intent = new Intent(this,APAddSelect.class);
	   	startActivityForResult(intent,67);
    }

	/**
	 * The row index comes from the tag set in MySimpleAdapter; a click on a child view falls back
	 * to its parent's tag. Deletion waits for the Fexit result handled in onActivityResult.
	 */
	public	void onDel(View v){
		Object tag=v.getTag();
		if(tag==null){
			RelativeLayout v2=(RelativeLayout)v.getParent();
			tag=v2.getTag();
		}
		int indx=Integer.parseInt(tag.toString());
	   	DelCamera=CameraList.get(indx);
	   	Intent intent = new Intent(this,Fexit.class);
	   	String uid=DelCamera.getUID();
		if(uid.length()>SHOW_NAME_LENGTH){
			uid=uid.substring(0,SHOW_NAME_LENGTH)+"...";
		}
		intent.putExtra("ex_hint",this.getText(R.string.aplist_delete).toString()+" "+uid);
		intent.putExtra("ex_change_bg",false);
	   	startActivityForResult(intent,0);
    }
	
    /**
     * Writes every row as "uid/password/quality-name-notification-/" to data file 0, the format
     * getItem parses. The UID comes from the row map, the rest from the row's camera. For UID
     * CAM1, empty password, quality 3, name homecam and mode 0 the entry is "CAM1/", the
     * placeholder, then "/3-homecam-0-/".
     */
    public static	void savepass(){
    	String data="";
    	if(g_listItem==null){
    		return;
    	}
    	Map<String, Object> item;
    	for(int i=0;i<g_listItem.size();i++){
    		item = g_listItem.get(i);
    		MyCamera cm=(MyCamera) item.get("camera");
    		data+=item.get("uid").toString();
    		data+="/";
    		String pass=cm.getPassword();
    		if(pass.length()==0){
    			pass="无";
    		}
    		data+=pass;
    		data+="/";
    		data+=String.valueOf(cm.mVideoQuality);
    		data+="-";
    		data+=cm.getName();
    		data+="-";
    		data+=String.valueOf(cm.mEventNotification);
    		data+="-";
    		data+="/";
    	}
    	DataControler.WriteDataFile(data,0);
    }
	
	/**
	 * Works only with the back service on: clears g_uidlist and fetches the user's entries with a
	 * 10000 ms timeout. A reply containing "success" is parsed as JSON whose "list" array holds
	 * objects with a "uuid" entry; only entries containing both "/" and "-" are kept, then
	 * freshcamera reconciles. A failed request sets bfreshed and shows a hint; a JSON error is
	 * only printed.
	 */
	public static void downcamera(){
		if(DataControler.gBackService){
			g_uidlist.clear();
			String url="https://api.camcloud.example/index.php?ctrl=app&act=getUuid&id="+g_strUserID;
			HttpUtils http = new HttpUtils(10000);
			http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int i;
						String name;
						int indexOf = responseInfo.result.indexOf("success");
						try {
							if (indexOf > -1) {
								JSONArray jsonObjs = new JSONObject(responseInfo.result).getJSONArray("list");
								for (i = 0; i < jsonObjs.length(); i++) {
									 JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
									 name = jsonObj.getString("uuid");
									 if(name.indexOf("/")>-1&&name.indexOf("-")>-1)
										 g_uidlist.add(name);
								}

								freshcamera();
								
							}
						} catch (JSONException e) {
							System.out.println("Jsons parse error !");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DataControler.logfile("[downcamera] onFailure = "+error.getExceptionCode() + ":"+msg);
						bfreshed=true;
						DataControler.ShowHint(g_aplist, g_aplist.getText(R.string.aplist_downfail).toString());
					}
			});
		}
	}
	
	/**
	 * With the back service on, a duplicate UID is rejected before any request, the entry is
	 * posted to the server, and the camera is added only after a "success" reply. With it off the
	 * camera is added at once. Either way the new camera is selected, saved, connected and
	 * queried, and live view is requested.
	 */
	private void upcamera(){
		if(DataControler.gBackService){
			for(MyCamera cm:CameraList){
				if(cm.getUID().equals(this.new_id)){
					new_err=getText(R.string.aplist_no_same).toString();
					DataControler.ShowHint(this, this.new_err);
					g_add_status=0;
					return;
				}
			}
			
			// Default stream quality is 3 when getCountry returns "CN" and 1 otherwise; the same
			// choice is repeated where the camera object is built.
			String VideoQuality="3";
			String country=DataControler.getCountry(this);
			if(country.equals("CN")){
				VideoQuality="3";
			}else{
				VideoQuality="1";
			}
			// Server entry "uid/pass/quality-homecam", for example "CAM1/pw/1-homecam" outside CN.
			String	uuid=new_id+"/"+new_pass+"/"+VideoQuality+"-homecam";
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("id", g_strUserID);
			params.addQueryStringParameter("uuid", uuid);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,"https://api.camcloud.example/index.php?ctrl=app&act=saveUuid",params,new RequestCallBack<String>(){

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Reset first so the add ends whether or not the server accepted it.
					g_add_status=0;
					String pw;
					if(responseInfo.result.indexOf("success")>-1){
						pw="admin";
						// Falls back to "admin" only when no password was given at all; an empty
						// string is kept as is.
						if(new_pass!=null) pw=new_pass;
						Map<String, Object> map = new HashMap<String, Object>();
						if(new_id.length()>SHOW_NAME_LENGTH){
							map.put("itemSummary",getText(R.string.aplist_camera).toString()+new_id.substring(0,SHOW_NAME_LENGTH)+"..." );
						}else{
							map.put("itemSummary",getText(R.string.aplist_camera).toString()+new_id);
						}
						map.put("uid",new_id);
						map.put("pass",pw);
						map.put("index", g_listItem.size());
						map.put("status", "");
						MyCamera camera = new MyCamera("homecam", new_id, "",pw);
						camera.LastAudioMode=1;
						String VideoQuality="3";
						String country=DataControler.getCountry(APList.this);
						if(country.equals("CN")){
							VideoQuality="3";
						}else{
							VideoQuality="1";
						}
						camera.mVideoQuality=Integer.parseInt(VideoQuality);
						CameraList.add(camera);
						map.put("camera", camera);
						g_listItem.add(map);
						selectedCamera=CameraList.get(CameraList.size()-1);
						savepass();
						
						NewCamera=camera;
						NewCamera.registerIOTCListener(APList.this);
						NewCamera.connect(NewCamera.getUID());
						NewCamera.start(0, "admin", NewCamera.getPassword());
						NewCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent()); 
						NewCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
						NewCamera.sendIOCtrl(0, 786,AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
						NewCamera.sendIOCtrl(0, 948,parseContent(0));
						NewCamera.sendIOCtrl(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
						
						simpleAdapter.notifyDataSetChanged();
						mBtnDelete.setVisibility(View.VISIBLE);
						Message msgMessage = staticHandler.obtainMessage();
						msgMessage.what =10000001;
						staticHandler.sendMessage(msgMessage);
					}else{
						// A rejected add shows the server's msg field; if the reply is not that
						// JSON, new_err becomes empty and only the log records the reply.
						String code="";
						String msg = "";
						try {
								JSONObject jsonObj = new JSONObject(responseInfo.result);
							code = jsonObj.getString("code");
							msg = jsonObj.getString("msg");
							new_err=msg;
							DataControler.ShowHint(APList.this, msg);
						} catch (JSONException e) {
							new_err=msg;
							DataControler.logfile("[login-error]"+e.toString());
							e.printStackTrace();
						}
						DataControler.logfile("[upcamera-fail]"+responseInfo.result);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg){
					g_add_status=0;
					new_err=getText(R.string.login_server_error).toString();
					DataControler.ShowHint(APList.this, new_err);
					DataControler.logfile("upcamera fail "+error.getExceptionCode() + ":"+msg);
				}
			});
		}else{
			String pw="admin";
			if(new_pass!=null) pw=new_pass;
			Map<String, Object> map = new HashMap<String, Object>();
			if(new_id.length()>SHOW_NAME_LENGTH){
				map.put("itemSummary",getText(R.string.aplist_camera).toString()+new_id.substring(0,SHOW_NAME_LENGTH)+"..." );
			}else{
				map.put("itemSummary",getText(R.string.aplist_camera).toString()+new_id);
			}
			map.put("uid",new_id);
			map.put("pass",pw);
			map.put("index", g_listItem.size());
			map.put("status", "");
			MyCamera camera = new MyCamera("homecam", new_id, "",pw);
			camera.LastAudioMode=1;
			String VideoQuality="3";
			String country=DataControler.getCountry(APList.this);
			if(country.equals("CN")){
				VideoQuality="3";
			}else{
				VideoQuality="1";
			}
			camera.mVideoQuality=Integer.parseInt(VideoQuality);
			CameraList.add(camera);
			map.put("camera", camera);
			g_listItem.add(map);
			selectedCamera=CameraList.get(CameraList.size()-1);
			savepass();
			
			NewCamera=camera;
			NewCamera.registerIOTCListener(APList.this);
			NewCamera.connect(NewCamera.getUID());
			NewCamera.start(0, "admin", NewCamera.getPassword());
			NewCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent()); 
			NewCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			NewCamera.sendIOCtrl(0, 786,AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
			NewCamera.sendIOCtrl(0, 948,parseContent(0));
			NewCamera.sendIOCtrl(0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
			
			simpleAdapter.notifyDataSetChanged();
			mBtnDelete.setVisibility(View.VISIBLE);
			Message msgMessage = staticHandler.obtainMessage();
			msgMessage.what =10000001;
			staticHandler.sendMessage(msgMessage);
		}
	}
	
	/**
	 * Deletes the entry on the server only when the back service is on; the caller updates the
	 * local lists. The posted uuid uses "admin" for an empty password, and new_id holds the UID so
	 * the success callback can pass it to ggunmapping.
	 */
	public void delcamera(MyCamera cm){
		if(DataControler.gBackService){
			String pw=cm.getPassword();
			if(pw.length()==0){
				pw="admin";
			}
			new_id=cm.getUID();
			String	uuid=cm.getUID()+"/"+pw+"/"+String.valueOf(cm.mVideoQuality)+"-"+cm.getName();
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("id", g_strUserID);
			params.addQueryStringParameter("uuid", uuid);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,"https://api.camcloud.example/index.php?ctrl=app&act=delUuid",params,new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					DataControler.logfile("[delcamera-sucess]"+responseInfo.result);
					DataControler.ggunmapping(APList.this,new_id);
					responseInfo.result.indexOf("success");
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					DataControler.logfile("[delcamera] onFailure. " + error.getExceptionCode()+":"+msg);
				}
			});
		}
	}
    
    /**
     * Stops channel 0, drops the session and unregisters the activity, so no further callbacks for
     * this camera reach the handler.
     */
    private	static	void stopCamera(MyCamera cm){
    	cm.stop(0);
		cm.disconnect();
		cm.unregisterIOTCListener(g_aplist);
    }
    
  	 /**
  	  * Every camera is disconnected and the static lists cleared when this activity is destroyed.
  	  */
  	 @Override
  	protected void onDestroy() {
  		 super.onDestroy();
  		 quit();
  	 }
     private	int resumecount=0;
   	/**
   	 * Only add state 3 does work: it shows any stored add error and, for a pending NewCamera,
   	 * requests live view once and clears it. The state is then reset to 0 whatever it was.
   	 */
   	@Override
  	protected void onResume() {
   		super.onResume();
   		resumecount++;
   		if(g_add_status==1){
   			;
   		}else if(g_add_status==2){
   			
   		}else if(g_add_status==3){
   			if(new_err.length()>0){
   				DataControler.ShowHint(this, new_err);
   			}
			if(NewCamera!=null)
			{
        		Message msgMessage = staticHandler.obtainMessage();
        		msgMessage.what =10000001;
        		staticHandler.sendMessage(msgMessage);
    			NewCamera=null;
    		}
   		}
   		g_add_status=0;
   	}

	/**
	 * Frames are not used on this screen.
	 */
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}
	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	/**
	 * Forwards the session result code as the message type along with the camera's UUID; the
	 * handler treats 1-8 as connection states.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID()); 
		
		Message msg = staticHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		staticHandler.sendMessage(msg);
		
	}

	/**
	 * Channel results take the same path as session results; the channel number is added to the
	 * bundle as well.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		
		Message msg = staticHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		staticHandler.sendMessage(msg);
	}

	/**
	 * IO-control replies keep their type as the message type and their raw body under "data" for
	 * the handler to decode.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data",data);
				
		Message msg = staticHandler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		staticHandler.sendMessage(msg);
	}
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,int sessionChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
	}
}
