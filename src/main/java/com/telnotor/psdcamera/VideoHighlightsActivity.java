/*
 * Lists the selected camera's events from the last 12 hours and lets the user open one in
 * Playback. searchEventList sends a list request, and the camera's reply comes back through the
 * IRegisterIOTCListener callbacks. Those callbacks post it to handler, which parses the binary
 * records into list (EventInfo) and videos (display labels), keeping the two in step by index. The
 * activity is APList's listener from onCreate and onResume, and onDestroy hands that role back to
 * APList.g_aplist. A popup picks another camera and repeats the query, and a delete bar removes
 * files named in the static selectedVideos.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.telnotor.psdcamera.adapter.VideoHighlightsAdapter;
import com.telnotor.psdcamera.adapter.VideoListAdapter;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class VideoHighlightsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, 
																 IRegisterIOTCListener{
	/**
	 * Static, so the selection outlives this activity and is shared by every instance. It is
	 * cleared only after a delete or a cancel.
	 */
	public static final List<String> selectedVideos = new ArrayList<String>();//选中待删除的video
	private ImageButton imgBtn;
	private ListView listView,listView2;
	private LinearLayout deleteLayout;
	private Button btnDelete,btnCancel;
	/**
	 * One display label per parsed event, added in the same order as list so a row position
	 * indexes both; the adapter shows this list.
	 */
	private final List<String> videos = new ArrayList<String>();
	
	private VideoHighlightsAdapter adapter;
	private VideoListAdapter adapter2;
	
	private PopupWindow popupWindow = null;
	
	/**
	 * Synchronized, although the handler only adds to it on the main thread; tapping a row reads
	 * the EventInfo at the same position.
	 */
	private List<EventInfo> list = Collections.synchronizedList(new ArrayList<EventInfo>());
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		APList.setListener(APList.g_aplist);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		APList.setListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initPopupWindow(){
		View contentView = View.inflate(this, R.layout.activity_main_top_menu, null);
		adapter2 = new VideoListAdapter(this, APList.CameraList);
		listView2 = (ListView) contentView.findViewById(R.id.videoList_listview);
		listView2.setAdapter(adapter2);
		listView2.setOnItemClickListener(this);
		
		// Fixed 300 px wide; setting a background drawable lets a touch outside the popup dismiss
		// it.
		popupWindow = new PopupWindow(contentView, 300,LayoutParams.WRAP_CONTENT);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT); 
		popupWindow.setBackgroundDrawable(color); 
		popupWindow.setFocusable(true); 
		popupWindow.setOutsideTouchable(true);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the framework enforces by throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_videohighlights);
        listView = (ListView) findViewById(R.id.video_listView);
        deleteLayout = (LinearLayout) findViewById(R.id.video_delete_layout);
        btnDelete = (Button) findViewById(R.id.video_btn_delete);
        btnCancel = (Button) findViewById(R.id.video_btn_cancel);
        imgBtn=(ImageButton) findViewById(R.id.fhz_btn_top_right);
        imgBtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        initPopupWindow();
        // The adapter must exist before searchEventList, which calls notifyDataSetChanged on it.
        adapter = new VideoHighlightsAdapter(this, videos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listViewOnItemClickListener);
        // Listen before asking, as Playback does: the camera may answer before onResume.
        APList.setListener(this);
        searchEventList();
    }
    
    /**
     * One event record from the camera's list reply. Events built by the handler use the STimeDay
     * constructor, so Time stays 0 and EventTime holds the moment.
     */
    public class EventInfo 
    {
    	private UUID m_uuid = UUID.randomUUID();
        
    	/**
		 *      EVENT_NORECORD     定义录像事件的状态-没有录像
		 */
    	public static final int EVENT_NORECORD = 2;
    	
        /**
		 *      EVENT_READED     定义录像事件的状态-已经观看
		 */
    	public static final int EVENT_READED = 1;
    	
        /**
		 *      EVENT_UNREADED     定义录像事件的状态-没有观看
		 */
    	public static final int EVENT_UNREADED = 0;
    	
        /**
        * 事件类型
        */
         public int EventType;
        
        public int EventStatus;
        /**
        * 事件发生时间
        */
         public long Time;
        
        public AVIOCTRLDEFs.STimeDay EventTime;
        
        /**
        * 构造函数
        * 
        * @param type 事件类型
        * @param time 事件发生时间
        * @param status 事件状态
        */
        public EventInfo(int type, long time, int status)
        {	
        	EventType = type;
        	Time = time;
        	EventStatus = status;
       
        }
        
        public EventInfo(int type, AVIOCTRLDEFs.STimeDay time, int status)
        {	
        	EventType = type;
        	EventTime = time;
        	EventStatus = status;
       
        }

        public String getUUID() {
        	return m_uuid.toString();
        }
        
        /**
         * Builds a label such as "[motion name] time"; EventTime must be set, so this works only
         * on objects from the STimeDay constructor.
         */
        public String getinfo() {
        	return "[" +getEventType(VideoHighlightsActivity.this, EventType, false) + "] " + EventTime.getLocalTime();
		}
    }
    
    /**
     * Treats time as epoch milliseconds and formats it in the device's default zone with the
     * default pattern; with reduceMonth a March instant is shown as February.
     */
    private static String getLocalTime(long time, boolean reduceMonth) {
    	Calendar tempCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
    	tempCalendar.setTimeInMillis(time);
    	SimpleDateFormat formatter = new SimpleDateFormat();
    	formatter.setTimeZone(TimeZone.getDefault());
    	if (!reduceMonth) {
    		return formatter.format(tempCalendar.getTime());
		}
    	tempCalendar.add(Calendar.MONTH, -1);

		return formatter.format(tempCalendar.getTime());
    }
    
    /**
     * Created on the main thread, so camera callbacks from other threads are handled here and
     * list, videos and the adapter change only on the UI thread.
     */
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		Bundle bundle = msg.getData();
    		byte[] data = bundle.getByteArray("data");
    		int sessionChannel = bundle.getInt("sessionChannel");
    		
    		switch (msg.what) {
			case IOTYPE_USER_IPCAM_LISTEVENT_RESP:
			{
				// The reply has a 12-byte header with the event count at byte 10, then records of
				// SAvEvent.getTotalSize() bytes: an 8-byte STimeDay, the type at +8 and the status
				// at +9.
				int startpos = 12;
				if (data != null && data.length >= startpos)
				{
					// The count is a signed byte, so a value above 127 reads as negative and no
					// records are parsed.
					int count = data[10];
					if (count > 0) 
					{
				        int cellsize = AVIOCTRLDEFs.SAvEvent.getTotalSize();
				        for (int j = 0; j < count; j++) 
				        {
				        	// Record j needs 12 + j*cellsize + 10 bytes; a truncated reply keeps
				        	// only the complete records before it.
				        	if (j * cellsize + startpos + 10 > data.length) {
				        		break;
				        	}
				        	byte[] tb = new byte[8];
				        	
				        	System.arraycopy(data, j * cellsize + startpos, tb, 0, 8);
					        AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(tb);
        	
					        byte evttype = data[j * cellsize + startpos + 8];
        	
					        byte evtstatus = data[j * cellsize + startpos + 9];
					        
					        list.add(new EventInfo(evttype, time, evtstatus));
							// The label is taken from the element just added, so videos stays
							// index-aligned with list.
							videos.add(list.get(list.size() - 1).getinfo());
					        
				        }
				        
					    adapter.notifyDataSetChanged();
					}
				}
			}
				break;
    		// A result code of 2 from receiveChannelInfo or receiveSessionInfo refreshes the list
    		// only when the channel is 0; receiveSessionInfo sends no channel, so getInt returns 0
    		// there.
    		case 2:
    			
    			switch (sessionChannel) 
    			{
	    			case 0:
	    				adapter.notifyDataSetChanged();
	    				break;
        			case 1:
        			case 2:
        			case 3:
        			default:
        				break;
    			} 
    			break;

    		default:
    			break; 
    		}
    		super.handleMessage(msg);
    	} 
    };

    /**
	 * 搜索回放事件列表
	 */
    private void searchEventList() {
    	// Both lists are emptied and the view refreshed before the new query, so a new camera's
    	// events never mix with the old ones.
    	list.clear();
    	videos.clear();
    	adapter.notifyDataSetChanged();
    	Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		// The window runs from 720 minutes (12 hours) ago to now, in epoch milliseconds.
		now.add(Calendar.MINUTE, -720);
		long stime = now.getTimeInMillis();
		long etime = (System.currentTimeMillis());
		byte channel = 0;
		byte nType = 0;
		
		// With no camera selected, nothing is sent and the list stays empty.
		if (APList.selectedCamera != null) {
			list.clear();
			adapter.notifyDataSetChanged();
			// The answer arrives asynchronously as IOTYPE_USER_IPCAM_LISTEVENT_RESP through
			// receiveIOCtrlData.
			APList.selectedCamera.sendIOCtrl(channel, IOTYPE_USER_IPCAM_LISTEVENT_REQ, 
					  						 AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(
					  						 channel, stime, etime, 
					  						 nType, (byte) 0));
		}
	}
	private final static int IOTYPE_USER_IPCAM_LISTEVENT_REQ						= 792;
	private final static int IOTYPE_USER_IPCAM_LISTEVENT_RESP					= 793;
	
	private static final int EVENT_ALL = 0;															// 全部/全时录像
	private static final int EVENT_MOTIONDECT = 1;													// 移动侦测
	private static final int EVENT_VIDEOLOST = 2;													// 视频丢失
	private static final int EVENT_IOALARM = 3;														// 外部IO报警	
	private static final int EVENT_MOTIONDECT_PASS = 4;												// 移动侦测结束
	private static final int EVENT_VIDEO_RESUME = 5;												// 视频恢复
	private static final int EVENT_IOALARM_PASS = 6;												// 外部IO报警结束
	private static final int EVENT_UNNORMAL_REBOOT = 16;											// 意外重启
	private static final int EVENT_SDCARD_ERR = 17;													// SD卡异常
	
	/**
	 * 获取事件名称
	 */
    public static final String getEventType(Context context, int evttype, boolean allevent) {
    	String evttypestr = "";
		switch (evttype) 
		{
			case EVENT_MOTIONDECT: 
				evttypestr = context.getText(R.string.evttype_motion_detection).toString();
				break;
			case EVENT_VIDEOLOST: 
				evttypestr = context.getText(R.string.evttype_video_lost).toString();
				break;	
			case EVENT_IOALARM: 
				evttypestr = context.getText(R.string.evttype_io_alarm).toString();
				break;
			case EVENT_UNNORMAL_REBOOT: 
				evttypestr = context.getText(R.string.evttype_expt_reboot).toString();
				break;
			case EVENT_SDCARD_ERR: 
				evttypestr = context.getText(R.string.evttype_sd_fault).toString();
				break;
			case EVENT_IOALARM_PASS: 
				evttypestr = context.getText(R.string.evttype_io_alarm_pass).toString();
				break;
			case EVENT_MOTIONDECT_PASS: 
				evttypestr = context.getText(R.string.evttype_motion_pass).toString();
				break;
			case EVENT_VIDEO_RESUME: 
				evttypestr = context.getText(R.string.evttype_video_resume).toString();
				break;
			case EVENT_ALL:
				if (allevent) 
				{
					evttypestr = context.getText(R.string.evttype_all).toString();
				} 
				else 
				{
					evttypestr = context.getText(R.string.evttype_fulltime_recording).toString();
				}
				break;
			default:
				break;
		}
    	return evttypestr;
    }

    @Override
	public void onClick(View v) {
		// The top-right button toggles the camera popup.
		if(v == imgBtn){
			if(popupWindow != null){
				if(!popupWindow.isShowing()){
					popupWindow.showAsDropDown(imgBtn);
				}else{
					popupWindow.dismiss();
				}
			}
		}else if (v == btnDelete){
			// Deleting needs at least one selected entry, otherwise a toast asks for a selection.
			if (selectedVideos.size() > 0) {
				deleteVideo(selectedVideos);
			} else {
				Toast.makeText(VideoHighlightsActivity.this, getText(R.string.VideoHighlightsActivity_select).toString(), Toast.LENGTH_SHORT).show();
			}
		}else if (v == btnCancel){
			selectedVideos.clear();
			setDeleteLayoutVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 刪除选中的videos
	 * @param list
	 */
	private void deleteVideo(List<String> list) {
		// Starts true and becomes false if any non-empty path fails to delete; empty paths are
		// skipped and do not change it.
		boolean deleted = true;
		for (String filePath : list) {
			if (!filePath.equals("")) {
				File file = new File(filePath);
				if (file.delete()) {
					// Removes only the first label equal to the path, and only after the file
					// delete succeeds.
					videos.remove(filePath);
				} else {
					deleted = false;
				}
			}
		}
		
		if (adapter != null) {
			// The selection is cleared after the loop, whatever each delete returned; the message
			// says whether every selected row was deleted.
			selectedVideos.clear();
			adapter.notifyDataSetChanged();
			setDeleteLayoutVisibility(View.GONE);
			Toast.makeText(VideoHighlightsActivity.this, getText(deleted ? R.string.VideoHighlightsActivity_delete_success : R.string.VideoHighlightsActivity_delete_fail).toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the delete bar while anything is selected and hides it otherwise.
	 */
	public void setDeleteLayoutState() {
		if (selectedVideos.size() > 0) {
			setDeleteLayoutVisibility(View.VISIBLE);
		} else {
			setDeleteLayoutVisibility(View.GONE);
		}
	}
	
	/**
	 * Changes visibility only when the state really changes; values other than VISIBLE and GONE
	 * are ignored.
	 */
	private void setDeleteLayoutVisibility(int visibility) {
		if (deleteLayout != null) {
			if (visibility == View.VISIBLE && deleteLayout.getVisibility() != View.VISIBLE) {
				deleteLayout.setVisibility(visibility);
			} else if (visibility == View.GONE && deleteLayout.getVisibility() != View.GONE) {
				deleteLayout.setVisibility(visibility);
			}
		}
	}
	
	//Click Back Button
	public void onBack(View v){
		finish();
	}
	
	
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Needs loaded events and a camera that reports playback support on channel 0.
			if (list.size() != 0 && list.size() >= position &&
				APList.selectedCamera.getPlaybackSupported(0)) {
				if (position >= 0) {
					EventInfo ei = list.get(position);
					// Events marked EVENT_NORECORD have nothing to play, so tapping them does
					// nothing.
					if (ei.EventStatus != EventInfo.EVENT_NORECORD) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
	
						// Playback receives the type, Time and the raw STimeDay bytes under
						// "event_type", "event_time" and "event_time2".
						Bundle bundle = new Bundle();
						bundle.putInt("event_type", ei.EventType);
						bundle.putLong("event_time", ei.Time);
						bundle.putByteArray("event_time2", ei.EventTime.toByteArray());
	
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(VideoHighlightsActivity.this, Playback.class);
						startActivityForResult(intent, 0);
					}
				}
			}
		}
	};

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		if (APList.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			
			bundle.putInt("sessionChannel", sessionChannel);
		
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) { }
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, 
											  byte[] buf, int length, int type, 
											  byte[] sps, boolean key, int isppsLenth) { }

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, 
								 int frameRate, int onLineNm, int frameCount, 
								 int incompleteFrameCount) { }

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, 
								  int avIOCtrlMsgType, byte[] data) {
		// Forwards the IOCTRL type and raw bytes to the handler, which parses list replies.
		if (APList.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (APList.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object obj = adapter2.getItem(position);
		if(!(obj instanceof String)){
			APList.setListener(APList.g_aplist);
			APList.selectedCamera = (MyCamera) obj;
			APList.setListener(this);
			searchEventList();
		}
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
}
