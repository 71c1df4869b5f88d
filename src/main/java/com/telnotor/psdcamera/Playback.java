/*
 * Plays back a recorded event from APList.selectedCamera on the IMonitor view. onCreate registers
 * this activity as the IOTC listener, sends a start request carrying the event time from the
 * "event_time2" extra, and arms a five-second timeout. The listener callbacks only pack their
 * arguments into handler messages, so every state change happens in handleMessage. There, the
 * camera's start reply names the playback channel and the stream is started on it, while pause,
 * stop and end replies toggle or tear it down. quit hands the listener back to APList.g_aplist and
 * asks the camera to stop.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class Playback extends Activity implements IRegisterIOTCListener {
	
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	private ProgressBar progress2;
	
	private IMonitor monitor = null;
	
	private int mCameraChannel;
	private long mEvtTime;
	private int mEvtType;
	private AVIOCTRLDEFs.STimeDay mEvtTime2;
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_OPENING = 3;
	private int mPlaybackChannel = -1;
	/**
	 * Becomes OPENING on the start request and PLAYING once the camera assigns a channel. A pause
	 * reply toggles it with PAUSED, and it returns to STOPPED on stop, end or timeout.
	 */
	private int mMediaState = MEDIA_STATE_STOPPED;
	
	/**
	 * Set by the first frame callback, so the progress-hiding message is sent at most once.
	 */
	private boolean bframe= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_playback);
		progress2 = (ProgressBar)this.findViewById(R.id.ProgressBar2);
		
		monitor = (IMonitor)findViewById(R.id.monitor2);
		monitor.setMaxZoom(3.0f);
		monitor.cleanFrameQueue();
		monitor.enableDither(APList.selectedCamera.mEnableDither);
		
		monitor.attachCamera(APList.selectedCamera, 0);
		

		Bundle bundle = this.getIntent().getExtras();
		
		mEvtTime2 = bundle != null ? 
				new AVIOCTRLDEFs.STimeDay(bundle.getByteArray("event_time2")) 
				: null;
				
		APList.setListener(this);
		
		if(APList.selectedCamera != null){
			// Request playback start (794 = playback control request, 16 = start)
			APList.selectedCamera.sendIOCtrl(0, 
					794, 
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
							mCameraChannel, 
							16, 
							0, mEvtTime2.toByteArray()));
			
			mMediaState = MEDIA_STATE_OPENING;
			// If no start reply has assigned a channel within 5000 ms, the state drops to STOPPED
			// and a timeout hint is shown. A reply that arrives later is ignored, because case 16
			// only acts while OPENING.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mPlaybackChannel < 0 && mMediaState == MEDIA_STATE_OPENING) {
						mMediaState = MEDIA_STATE_STOPPED;
						DataControler.ShowHint(Playback.this, 
								Playback.this.getText(R.string.tips_play_record_timeout).toString());
					}
				}
			}, 5000L);
		}
		
	}
	public void onBack(View v){
		this.finish();
	}
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			// A control reply holds little-endian ints: bytes 0 to 3 are the state and bytes 4 to
			// 7 the result, read below. Messages posted without data give null here.
			byte[] data = bundle.getByteArray("data");
			

			if (msg.what == 100023) {
				if(progress2 != null) {
	    			progress2.setVisibility(View.GONE);
	    			((SurfaceView)monitor).setVisibility(View.VISIBLE);
	    		}
			}
			else if (msg.what == STS_CHANGE_CHANNEL_STREAMINFO) {

			}
			// 795 = playback control response
			else if (msg.what == 795) {

				int state = Packet.byteArrayToInt_Little(data, 0);
				
				int reason = Packet.byteArrayToInt_Little(data, 4);
				
				switch (state) {

				// start
				case 16:

					if (mMediaState == MEDIA_STATE_OPENING) {
	
						// For a start reply the result is the new playback channel, and only 0 to
						// 31 is accepted. For example, a reason of 2 makes channel 2 the playback
						// channel, while a negative value shows the failure hint.
						if (reason >= 0
								&& reason <= 31) {
							
							mPlaybackChannel = reason;
							mMediaState = MEDIA_STATE_PLAYING;

							// Start audio and video synthesis player engine
							if (APList.selectedCamera != null) {
								// The channel is started first, then video display and audio
								// listening are started on it, and the monitor is moved to it
								// last.
								APList.selectedCamera.start(mPlaybackChannel, "admin", APList.selectedCamera.getPassword());
								APList.selectedCamera.startShow(mPlaybackChannel, true, false);
								APList.selectedCamera.startListening(mPlaybackChannel, false);
								
							    monitor.attachCamera(APList.selectedCamera, mPlaybackChannel);
							}
							

						}
						else {
							DataControler.ShowHint(Playback.this, 
									Playback.this.getText(R.string.tips_play_record_failed).toString());
							
						}
					}
					break;
					
				// stop
				case 1:

					if(mPlaybackChannel >= 0) {						
						if (APList.selectedCamera != null) {
							APList.selectedCamera.stopListening(mPlaybackChannel);
							APList.selectedCamera.stopShow(mPlaybackChannel);
							APList.selectedCamera.stop(mPlaybackChannel);
							
							monitor.deattachCamera();
						}
					}
					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;
					break;
					
				// pause
				case 0:

					if (mPlaybackChannel >= 0 && APList.selectedCamera != null) {
						// The same reply both pauses and resumes: while paused the monitor is
						// detached, and it is re-attached to the playback channel otherwise.
						if (mMediaState == MEDIA_STATE_PAUSED) { 
							mMediaState = MEDIA_STATE_PLAYING;
						}
						else if (mMediaState == MEDIA_STATE_PLAYING) {
							mMediaState = MEDIA_STATE_PAUSED;
						}
						if (mMediaState == MEDIA_STATE_PAUSED) {
							monitor.deattachCamera();
						}
						else {
							monitor.attachCamera(APList.selectedCamera, mPlaybackChannel);
						}
					}
					break;
					
				// ended
				case 7:

					if(mPlaybackChannel >= 0) {						
						if (APList.selectedCamera != null) {
							APList.selectedCamera.stopListening(mPlaybackChannel);
							APList.selectedCamera.stopShow(mPlaybackChannel);
							APList.selectedCamera.stop(mPlaybackChannel);
							
							monitor.deattachCamera();
							
							// After an end reply the camera is also sent the control request with
							// value 1, the value the stop reply carries, for the same event time.
							APList.selectedCamera.sendIOCtrl(
									0, 
									794, 
									AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
											mCameraChannel, 
											1, 
											0,
											mEvtTime2.toByteArray()));
						}
					}
					
					DataControler.ShowHint(Playback.this, 
							Playback.this.getText(R.string.tips_play_record_end).toString());

					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode)
	{
		
		
	}
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount)
	{

		if(APList.selectedCamera == camera && sessionChannel == mPlaybackChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putInt("videoFPS", frameRate);
		    bundle.putLong("videoBPS", bitRate);
		    bundle.putInt("frameCount", frameCount);
		    bundle.putInt("inCompleteFrameCount", incompleteFrameCount);
			
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp)
	{
		if(bframe== false) {
			bframe = true;
			Message msg = handler.obtainMessage();
			msg.what = 100023;
			handler.sendMessage(msg);
		}

	}
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			byte[] data)
	{

		// Every control reply from the selected camera is forwarded with its type as msg.what, so
		// handleMessage dispatches on the raw type, such as 795.
		if (APList.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	protected void onDestroy()
	{

		super.onDestroy();
		// Pending messages and the timeout runnable are removed before quit, so none of them
		// touches the camera or shows a hint after destruction.
		handler.removeCallbacksAndMessages(null);
		quit();
	}
	private void quit() {
		
		if(monitor != null)
			monitor.deattachCamera();
		
		// Gives the listener back to the list screen so later callbacks stop reaching this
		// activity.
		APList.setListener(APList.g_aplist);
		// Stop audio playing
		APList.selectedCamera.stopListening(0);
		
		if (APList.selectedCamera != null && mPlaybackChannel >= 0) {
			APList.selectedCamera.sendIOCtrl(
					0, 
					794, 
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
							mCameraChannel, 
							1, 
							0,
							mEvtTime2.toByteArray()));
		}
		APList.selectedCamera.stop(mPlaybackChannel);
	}
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int avChannel, byte[] buf, int length, int pFormat, byte[] pFrmNo,boolean isOnLoad,int mExtraFlag) {
		if(bframe== false) {
			bframe = true;
			Message msg = handler.obtainMessage();
			msg.what = 100023;
			handler.sendMessage(msg);
		}
	}
}
