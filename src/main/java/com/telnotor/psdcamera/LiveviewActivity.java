/*
 * Shows the live video of APList.selectedCamera and offers controls for listening, talking,
 * snapshots, music playback, a temperature and humidity readout, an LED toggle and video quality.
 * opencamera makes the activity the receiver of camera and APList callbacks. Those callbacks
 * arrive off the main thread and are turned into Messages on staticHandler, so UI and state
 * changes happen on the main thread. The first decoded frame posts what_base + 1, which binds the
 * monitor view and hides the spinner. Button icons are mirrored in the resb fields so a rotated
 * layout can restore them, and closecamera undoes opencamera before the activity leaves.
 */
package com.telnotor.psdcamera;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiveviewActivity extends SherlockActivity implements
		ViewSwitcher.ViewFactory, IRegisterIOTCListener, MonitorClickListener,
		View.OnTouchListener, CameraListener, SeekBar.OnSeekBarChangeListener,MediaCodecListener {
	/**
	 * Offset for messages the activity posts to itself; what_base + 1, + 2 and + 4 lie above the
	 * session codes 1 to 6 and every numbered IOCtrl case in staticHandler.
	 */
	private final int what_base = 100000;

	/**
	 * Drawable currently shown on each of the six buttons; every icon change also writes here so
	 * onConfigurationChanged can restore the icons after inflating a new layout.
	 */
	private int resb1 = R.drawable.sp11;
	private int resb2 = R.drawable.sp21;
	private int resb3 = R.drawable.sp31;
	private int resb4 = R.drawable.sp41;
	private int resb5 = R.drawable.sp51;
	private int resb6 = R.drawable.sp61;
	/**
	 * Countdown of one-second retries used by runable_freshed while APList.bfreshed is false; it
	 * is reset to 10 once it runs out.
	 */
	private int downlist = 10;
	/**
	 * True between opencamera and closecamera; the button handlers act only while it is set, and
	 * closecamera does nothing while it is clear, so repeated close calls are harmless.
	 */
	private boolean bstart = false;
	private boolean mIsRecording = false;
	/**
	 * Path of the last snapshot requested by takeSnapshot, read later by OnSnapshotComplete for
	 * the media scan.
	 */
	private String mFilePath = "";
	/**
	 * Icon and text of the hint last shown, kept so showhint(null, 0) can redraw the same hint
	 * after rotation.
	 */
	private int iimg = 0;
	private String shint = "";
	/**
	 * Set by the first frame callback so what_base + 1 is posted only once; onConfigurationChanged
	 * clears it so the new monitor view is bound on the next frame.
	 */
	private boolean bframe = false;
	private boolean listening = false;// 监听对方说话
	private boolean speaking = false;// 对着播放声音
	private boolean speedlow = false;
	private boolean musicPlaying = false;// 是否在播放音乐
	private boolean takingSnapshot = false;
	private boolean ledOn = false;
	private IMonitor monitor;

	private LinearLayout layoutProgressbar;
	private ProgressBar progress1;
	private ImageView process1View;
	private ImageButton ib1 = null;
	private ImageButton ib2 = null;
	private ImageButton ib3 = null;
	private ImageButton ib4 = null;
	private ImageButton ib5 = null;
	private ImageButton ib6 = null;
	private ImageButton ibhint = null;
	private TextView tvhint = null;
	private SeekBar seekBar;

	private Button bt1;
	private Button bt2;
	private Button bt3;
	private Button mHz = null;

	/**
	 * A null text or a zero icon keeps the stored value, so showhint(null, 0) just repaints the
	 * last hint. An empty text clears the hint and also hides the volume seek bar. Example: after
	 * showhint("A", R.drawable.sp13), showhint(null, 0) shows "A" with sp13 again.
	 */
	private void showhint(String ht, int img) {

		if (ht != null)
			shint = ht;

		if (img != 0)
			iimg = img;

		if (shint == "") {
			tvhint.setText("");
			ibhint.setVisibility(View.INVISIBLE);
			setSeekBarVisibility(View.GONE);

		} else {
			tvhint.setText(shint);
			ibhint.setVisibility(View.VISIBLE);
			ibhint.setImageResource(iimg);
		}
	}

	/**
	 * Clears the hint; it is posted 10000 ms after a climate request and 2000 ms after a snapshot,
	 * and any earlier pending copy is removed first so only the latest delay counts.
	 */
	private Runnable runable = new Runnable() {

		@Override
		public void run() {
			showhint("", 0);
		}
	};

	// 音乐播放超时后自动停止
	private Runnable runable_stop = new Runnable() {

		@Override
		public void run() {
			// Acts only if music is still flagged; music(0, 1) sends the stop command and, having
			// type 0, leaves no further timeout pending.
			if (musicPlaying == true) {
				music(0, 1);
				ib4.setImageResource(R.drawable.sp41);
				resb4 = R.drawable.sp41;
				musicPlaying = false;
				showhint("", 0);
			}
		}
	};

	/**
	 * Binds the monitor view to the selected camera and starts channel 0; it is reached from the
	 * what_base + 1 message and from reshow. In portrait the view height becomes three quarters of
	 * the screen width for a 4:3 picture, e.g. 1080 px wide gives 810 px, while landscape keeps
	 * the layout size.
	 */
	@SuppressLint("NewApi")
	private void showmonitor() {

		if (APList.selectedCamera != null) {
			// 设置该监控画面上双指可以放大和缩小
			monitor.setMaxZoom(3.0F);

			// 去除监控画面中原有的帧，开始显示新的监控
			monitor.cleanFrameQueue();

			// 是否启用图像抖动功能
			monitor.enableDither(APList.selectedCamera.mEnableDither);

			// 将该监控与监控画面绑定，并使用其Frame填充该监控
			monitor.attachCamera(APList.selectedCamera, 0);

			monitor.SetOnMonitorClickListener(this);

			monitor.setMediaCodecListener(this);

			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int Screen_X = size.x;
				((SurfaceView) monitor).getLayoutParams().height = Screen_X * 3 / 4;
			}

			if (APList.selectedCamera != null) {
				// 开始显示
				APList.selectedCamera.startShow(0, true, false);
			}
		}
	}

	/**
	 * Sends an 8-byte request whose first four bytes hold the little-endian int 0 and the rest
	 * stay zero; the reply arrives as type 2053 in staticHandler, which stores and shows the
	 * readings.
	 */
	private void getEnvironment() {

		if (APList.selectedCamera != null) {
			byte[] result = new byte[8];
			byte[] ch = Packet.intToByteArray_Little(0);
			System.arraycopy(ch, 0, result, 0, 4);

			// 请求温湿度
			APList.selectedCamera.sendIOCtrl(0, 2052, result);
		}
	}

	/**
	 * Builds a 20-byte command of little-endian ints: bytes 0 to 3 hold select, 4 to 7 type and 8
	 * to 11 the value 1, the rest zero. Any pending auto-stop is cancelled, and a nonzero type
	 * re-arms it for 300000 ms, five minutes, so each start gets a fresh timeout and a stop leaves
	 * none. The timer is handled even when no camera is selected.
	 */
	private void music(int type, int select) {

		if (APList.selectedCamera != null) {
			byte[] result = new byte[20];
			byte[] ch = Packet.intToByteArray_Little(select);
			System.arraycopy(ch, 0, result, 0, 4);
			ch = Packet.intToByteArray_Little(type);
			System.arraycopy(ch, 0, result, 4, 4);
			ch = Packet.intToByteArray_Little(1);
			System.arraycopy(ch, 0, result, 8, 4);

			APList.selectedCamera.sendIOCtrl(0, 8744, result);
		}

		staticHandler.removeCallbacks(runable_stop);
		if (type != 0) {
			staticHandler.postDelayed(runable_stop, 300000);
		}
	}

	/**
	 * Sends In and Out as two little-endian ints in bytes 0 to 7 of a 16-byte command; the device
	 * answers with type 8783, shown as a success or failure hint.
	 */
	private void voice(int In, int Out) {

		if (APList.selectedCamera != null) {
			byte[] result = new byte[16];
			byte[] ch = Packet.intToByteArray_Little(In);
			System.arraycopy(ch, 0, result, 0, 4);
			ch = Packet.intToByteArray_Little(Out);
			System.arraycopy(ch, 0, result, 4, 4);

			APList.selectedCamera.sendIOCtrl(0, 8782, result);
		}

	}

	/**
	 * First shows the LED state cached in mLed, then asks the device with a 4-byte zero payload;
	 * the reply, type 16399, updates mLed, ledOn and the icon again.
	 */
	private void get_led() {

		if (APList.selectedCamera != null) {
			if (APList.selectedCamera.mLed == 1) {
				ledOn = true;
				ib6.setImageResource(R.drawable.sp62);
				resb6 = R.drawable.sp62;
			} else {
				ledOn = false;
				ib6.setImageResource(R.drawable.sp61);
				resb6 = R.drawable.sp61;
			}

			byte[] result = new byte[4];
			// 查询LED状态
			APList.selectedCamera.sendIOCtrl(0, 16398, result);
		}

	}

	/**
	 * Sends open as a little-endian int in the first four bytes of an 8-byte command; on6 passes 1
	 * to switch on and 2 to switch off.
	 */
	private void led(int open) {

		if (APList.selectedCamera != null) {
			byte[] result = new byte[8];
			byte[] ch = Packet.intToByteArray_Little(open);
			System.arraycopy(ch, 0, result, 0, 4);
			// 设置LED状态
			APList.selectedCamera.sendIOCtrl(0, 16400, result);
		}

	}

	/**
	 * Picks the layout by orientation, looks up all views, builds the quality popup and starts the
	 * stream. The view lookups depend on setContentView having run first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 实例化界面布局资源
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.liveviewlandscape);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_liveview);
		}

		seekBar = (SeekBar) findViewById(R.id.seekbar_vertical);
		setSeekBarVisibility(View.GONE);
		initSeekBar();

		ib1 = (ImageButton) findViewById(R.id.imageButton1);
		ib2 = (ImageButton) findViewById(R.id.imageButton2);
		ib3 = (ImageButton) findViewById(R.id.imageButton3);
		ib4 = (ImageButton) findViewById(R.id.imageButton4);
		ib5 = (ImageButton) findViewById(R.id.imageButton5);
		ib6 = (ImageButton) findViewById(R.id.imageButton6);
		mHz = (Button) findViewById(R.id.btn_hz);

		layoutProgressbar = (LinearLayout) findViewById(R.id.layout_progressbar);
		progress1 = (ProgressBar) findViewById(R.id.ProgressBar1);
		process1View = (ImageView) findViewById(R.id.ProgressBarView);

		tvhint = (TextView) findViewById(R.id.txthint);
		ibhint = (ImageButton) findViewById(R.id.imageButtonhint);

		ibhint.setVisibility(View.INVISIBLE);

		monitor = (IMonitor) findViewById(R.id.monitor);
		downlist = 10;
		initPopupWindow();

		// opencamera only starts the stream; the monitor view is bound later, when the first frame
		// posts what_base + 1.
		opencamera();
		get_led();
	}

	/**
	 * Restarts the stream at quality hz: closecamera stops audio and video, remonitor rebinds the
	 * view, then opencamera starts again. Listening and speaking are restarted from their flags,
	 * which closecamera leaves set; music is not, since closecamera clears musicPlaying.
	 */
	private void reshow(int hz) {

		closecamera();
		remonitor();
		APList.setVideoQuality(hz);
		opencamera();
		if (listening)
			APList.selectedCamera.startListening(0, mIsRecording);
		if (speaking)
			APList.selectedCamera.startSpeaking(0);
		showmonitor();

	}

	/**
	 * Each of the three popup buttons clears all highlights, highlights itself, closes the popup,
	 * updates the label on mHz and calls reshow with 1, 2 or 3.
	 */
	private void initPopupWindow() {
		// Built only once. Later calls, such as the one after rotation, only set the quality label.
		if (popupWindow == null) {
			final View contentView = View.inflate(this,
					R.layout.activity_pop_liveview_hz, null);
			// Fixed width of 300 px with the height wrapping the buttons; the background drawable
			// together with focusable and outside-touchable lets a tap outside dismiss the popup.
			popupWindow = new PopupWindow(contentView, 300,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			bt1 = (Button) contentView.findViewById(R.id.lv_hz_btn1);
			if (bt1 != null) {
				bt1.setBackgroundResource(0);
				bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bt1.setBackgroundResource(0);
						bt2.setBackgroundResource(0);
						bt3.setBackgroundResource(0);
						bt1.setBackgroundResource(R.drawable.button_yellow);
						closePopupWindow();
						mHz.setText(getString(R.string.fhz_gq));
						reshow(1);
					}
				});
			}

			bt2 = (Button) contentView.findViewById(R.id.lv_hz_btn2);
			if (bt2 != null) {
				bt2.setBackgroundResource(0);
				bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bt1.setBackgroundResource(0);
						bt2.setBackgroundResource(0);
						bt3.setBackgroundResource(0);
						bt2.setBackgroundResource(R.drawable.button_yellow);
						closePopupWindow();
						mHz.setText(getString(R.string.fhz_bz));
						reshow(2);
					}
				});
			}

			bt3 = (Button) contentView.findViewById(R.id.lv_hz_btn3);
			if (bt3 != null) {
				bt3.setBackgroundResource(0);
				bt3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bt1.setBackgroundResource(0);
						bt2.setBackgroundResource(0);
						bt3.setBackgroundResource(0);
						bt3.setBackgroundResource(R.drawable.button_yellow);
						closePopupWindow();
						mHz.setText(getString(R.string.fhz_lc));
						reshow(3);
					}
				});
			}
		}

			// Sets the label and highlight from the camera's stored quality: 1 and 2 map to the
			// first two buttons and any other value to the third.
			if (mHz != null) {
				if (APList.selectedCamera.mVideoQuality == 1) {
					mHz.setText(getString(R.string.fhz_gq));
					if (bt1 != null)
						bt1.setBackgroundResource(R.drawable.button_yellow);
				} else if (APList.selectedCamera.mVideoQuality == 2) {
					mHz.setText(getString(R.string.fhz_bz));
					if (bt2 != null)
						bt2.setBackgroundResource(R.drawable.button_yellow);
				} else {
					mHz.setText(getString(R.string.fhz_lc));
					if (bt3 != null)
						bt3.setBackgroundResource(R.drawable.button_yellow);
				}
			}
	}

	/**
	 * Created once by initPopupWindow and kept across rotation, so bt1 to bt3 keep pointing at its
	 * buttons.
	 */
	private PopupWindow popupWindow = null;

	/**
	 * Toggles the popup: shows it at the bottom of mHz's parent, or dismisses it if it is already
	 * showing.
	 */
	private void openPopupWindow() {

		if (popupWindow != null) {

			if (popupWindow.isShowing() == false) {
				popupWindow.showAtLocation((View) mHz.getParent(),
						Gravity.BOTTOM, 0, 0);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	private void closePopupWindow() {

		if (popupWindow != null) {
			if (popupWindow.isShowing() == true) {
				popupWindow.dismiss();
			}
		}
	}

	private void initSeekBar() {
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(this);
		}
	}

	/**
	 * Stops channel 0 and detaches the view only once APList.bfreshed is set; onResume reverses
	 * this under the same condition, so the two checks must stay matched.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (APList.bfreshed && monitor != null && APList.selectedCamera != null) {
			APList.selectedCamera.stopShow(0);
			monitor.deattachCamera();
		}
	}

	/**
	 * Drops stale frames, rebinds the view and restarts channel 0 under the same condition onPause
	 * used to stop it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (APList.bfreshed && monitor != null && APList.selectedCamera != null) {
			monitor.cleanFrameQueue();
			monitor.enableDither(APList.selectedCamera.mEnableDither);
			monitor.attachCamera(APList.selectedCamera, 0);
			APList.selectedCamera.startShow(0, true, false);
		}
	}

	/**
	 * Removing every pending message and runnable, including the music timeout and hint timers,
	 * keeps none of them running after the activity is gone; closecamera does nothing if onBack or
	 * the back key already closed the stream.
	 */
	public void onDestroy() {
		super.onDestroy();
		setSeekBarVisibility(View.GONE);
		closecamera();
		staticHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Back closes the stream and popup, finishes and returns false; every other key goes to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bx = true;
		// 按下的如果是BACK
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			closecamera();
			closePopupWindow();
			finish();

			bx = false;
		} else {
			bx = super.onKeyDown(keyCode, event);
		}
		return bx;
	}

	/**
	 * Drops queued frames and detaches the current view, looks the view up again from the current
	 * layout and attaches the selected camera without starting playback. It dereferences
	 * APList.selectedCamera, so a camera must be selected; it is reached from reshow and from the
	 * what_base + 2 message.
	 */
	private void remonitor() {

		if (monitor != null) {
			// 去除监控画面中原有的帧
			monitor.cleanFrameQueue();
			// 解除该监控与监控画面的绑定
			monitor.deattachCamera();
		}

		monitor = null;
		monitor = (IMonitor) findViewById(R.id.monitor);

		// 设置该监控画面上双指可以放大和缩小
		monitor.setMaxZoom(3.0F);

		// 是否启用图像抖动功能
		monitor.enableDither(APList.selectedCamera.mEnableDither);
		// 将该监控与监控画面绑定，并使用其Frame填充该监控
		monitor.attachCamera(APList.selectedCamera, 0);
	}

	/**
	 * Makes this activity the receiver of APList and camera callbacks, applies the stored quality
	 * and starts channel 0; setting bstart enables the buttons. Without a selected camera nothing
	 * happens.
	 */
	private void opencamera() {

		if (APList.selectedCamera != null) {
			APList.setListener(this);
			APList.selectedCamera.SetCameraListener(this);
			APList.setVideoQuality(APList.selectedCamera.mVideoQuality);
			APList.selectedCamera.startShow(0, true, false);
			bstart = true;

		}
	}

	/**
	 * Hands the APList listener back to APList.g_aplist, stops music, listening, speaking and the
	 * stream, and detaches the view. Clearing bstart first makes a second call a no-op; button
	 * icons and the listening and speaking flags are left unchanged.
	 */
	private void closecamera() {

		if (bstart) {
			bstart = false;
			if (APList.selectedCamera != null) {
				APList.setListener(APList.g_aplist);
				if (musicPlaying == true) {
					music(0, 1);
					musicPlaying = false;
				}
				APList.selectedCamera.stopListening(0);
				APList.selectedCamera.stopSpeaking(0);
				APList.selectedCamera.stopShow(0);

				if (monitor != null)
					monitor.deattachCamera();

			}
		}
	}

	/**
	 * Runs on a camera thread, so it only forwards the result code to staticHandler, whose cases 1
	 * to 6 set the status text.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

		Message msg = staticHandler.obtainMessage();
		msg.what = resultCode;
		staticHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int status) {
	}

	/**
	 * Only the first frame matters: it posts what_base + 1 once, until bframe is cleared again.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

		if (bframe == false) {
			bframe = true;
			Message msg = staticHandler.obtainMessage();
			msg.what = what_base + 1;
			staticHandler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	/**
	 * Copies the payload into a Bundle under "data" and dispatches by IOCtrl type; each handler
	 * case reads it back from there.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {

		if (camera != null) {
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			Message msg = staticHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			staticHandler.sendMessage(msg);

		}
	}

	/**
	 * Registers the JPEG path in the external images table of MediaStore so it appears in the
	 * gallery.
	 */
	private void addImageGallery(File file)

	{

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

	}

	/**
	 * Writes the bitmap as JPEG at quality 90, replacing any existing file, then adds it to the
	 * gallery. It returns false for a null or empty path or when writing throws; in that case the
	 * stream is closed again and no gallery entry is made.
	 */
	private boolean saveImage(String filePath, Bitmap bmp) {
		if (filePath == null || filePath.length() <= 0) {
			return false;
		}

		boolean bErr = false;
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(filePath, false);

			bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.flush();
			stream.close();

		} catch (Exception e) {
			bErr = true;
			System.out.println("saveImage(.): " + e.getMessage());
		} finally {
			if (bErr) {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return false;
			}

		}

		this.addImageGallery(new File(filePath));

		return true;
	}

	/**
	 * Returns 0 once the capture is requested, -100 with no camera, -1 or -2 when a folder cannot
	 * be made, -4 without a valid SD card and -5 when channel 0 is not connected. The two folders
	 * are made one level at a time with mkdir, so the Snapshot folder must exist before the
	 * per-UID folder; OnSnapshotComplete continues after setSnapshot.
	 */
	private int takeSnapshot() {
		if (APList.selectedCamera == null) {

			return -100;
		} else {
			if (APList.selectedCamera.isChannelConnected(0)) {
				if (DataControler.isSDCardValid()) {
					File folderLocalImage = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Snapshot/");

					File fileCameraFolder = new File(
							folderLocalImage.getAbsolutePath() + "/"
									+ APList.selectedCamera.getUID());

					if (!folderLocalImage.exists()) {
						try {
							folderLocalImage.mkdir();
						} catch (SecurityException se) {
							return -1;
						}
					}
					if (!fileCameraFolder.exists()) {
						try {
							fileCameraFolder.mkdir();
						} catch (SecurityException se) {
							return -2;
						}
					}

					// The file name comes from DataControler.getFileNameWithTime, giving
					// Snapshot/<UID>/<name> under external storage.
					mFilePath = fileCameraFolder.getAbsoluteFile() + "/"
							+ DataControler.getFileNameWithTime();
					APList.selectedCamera.setSnapshot(this, mFilePath);
				} else {
					Toast.makeText(this,
							getText(R.string.tips_no_sdcard).toString(),
							Toast.LENGTH_SHORT).show();
					return -4;
				}

			} else {
				Toast.makeText(this,
						getText(R.string.camera_no_connect).toString(),
						Toast.LENGTH_SHORT).show();
				return -5;
			}
		}

		return 0;
	}

	public void onBack(View v) {
		closecamera();
		closePopupWindow();
		finish();
	}

	/**
	 * Toggles the quality popup.
	 */
	public void onHZ(View v) {
		openPopupWindow();
	}

	/**
	 * Toggles listening; turning it on first stops speaking, since the two are kept exclusive, and
	 * the hint follows the new state. The flag flips only after the camera call and icon change.
	 */
	public void on1(View v) {
		setSeekBarVisibility(View.GONE);
		if (APList.selectedCamera == null)
			return;
		if (bstart == true) {
			if (listening == false) {
				if (speaking == true) {
					APList.selectedCamera.stopSpeaking(0);
					ib2.setImageResource(R.drawable.sp21);
					resb2 = R.drawable.sp21;
					speaking = false;
				}
				APList.selectedCamera.startListening(0, mIsRecording);
				ib1.setImageResource(R.drawable.sp12);
				resb1 = R.drawable.sp12;
				showhint(getText(R.string.liveview_listening).toString(),
						R.drawable.sp13);
			} else {
				APList.selectedCamera.stopListening(0);
				ib1.setImageResource(R.drawable.sp11);
				resb1 = R.drawable.sp11;
				showhint("", 0);
			}

			listening = !listening;
		}
	}

	/**
	 * Toggles speaking; turning it on first stops listening and any music, updating their icons
	 * and flags.
	 */
	public void on2(View v) {
		setSeekBarVisibility(View.GONE);
		if (APList.selectedCamera == null)
			return;

		if (bstart == true) {
			if (speaking == false) {
				if (listening == true) {
					APList.selectedCamera.stopListening(0);
					ib1.setImageResource(R.drawable.sp11);
					resb1 = R.drawable.sp11;
					listening = false;
				}

				if (musicPlaying == true) {
					music(0, 1);
					ib4.setImageResource(R.drawable.sp41);
					resb4 = R.drawable.sp41;
					musicPlaying = false;
				}
				APList.selectedCamera.startSpeaking(0);
				ib2.setImageResource(R.drawable.sp22);
				resb2 = R.drawable.sp22;
				showhint(getText(R.string.liveview_speeking).toString(),
						R.drawable.sp23);

			} else {

				APList.selectedCamera.stopSpeaking(0);
				ib2.setImageResource(R.drawable.sp21);
				resb2 = R.drawable.sp21;
				showhint("", 0);
			}

			speaking = !speaking;

		}

	}

	/**
	 * The result of takeSnapshot is ignored; its failure cases show their own toasts.
	 */
	public void on3(View v) {
		setSeekBarVisibility(View.GONE);
		if (APList.selectedCamera == null)
			return;

		if (bstart == true) {
			takeSnapshot();
		}
	}

	/**
	 * Toggles music with music(2, 1) to start and music(0, 1) to stop, and starting stops
	 * speaking. The playing hint and the volume seek bar appear only when the device replies with
	 * type 8745 and status 0; unlike the other buttons it leaves the seek bar visibility as it is.
	 */
	public void on4(View v) {

		if (APList.selectedCamera == null)
			return;

		if (bstart == true) {
			if (musicPlaying == true) {

				showhint("", 0);
				music(0, 1);
				musicPlaying = false;
				ib4.setImageResource(R.drawable.sp41);
				resb4 = R.drawable.sp41;
			} else {

				musicPlaying = true;
				if (speaking == true) {
					APList.selectedCamera.stopSpeaking(0);
					ib2.setImageResource(R.drawable.sp21);
					resb2 = R.drawable.sp21;
					speaking = false;
				}
				ib4.setImageResource(R.drawable.sp42);
				resb4 = R.drawable.sp42;
				showhint("", 0);
				music(2, 1);
			}
		}
	}

	/**
	 * Requests temperature and humidity and schedules the hint to clear 10000 ms later; the reply
	 * shows the readings in the meantime.
	 */
	public void on5(View v) {
		setSeekBarVisibility(View.GONE);

		if (APList.selectedCamera == null) {
			return;
		}

		if (bstart) {
			staticHandler.removeCallbacks(runable);
			getEnvironment();
			staticHandler.postDelayed(runable, 10000);

		}
	}

	/**
	 * Flips ledOn locally and sends 1 or 2; the icon changes at once without waiting for a reply.
	 */
	public void on6(View v) {
		if (APList.selectedCamera == null) {
			return;
		}

		if (bstart) {
			ledOn = !ledOn;
			if (ledOn == true) {
				led(1);
				ib6.setImageResource(R.drawable.sp62);
				resb6 = R.drawable.sp62;
			} else {
				led(2);
				ib6.setImageResource(R.drawable.sp61);
				resb6 = R.drawable.sp61;
			}

		}
	}

	public void onmenu(View v) {
		Intent mainIntent = new Intent(this, MainTopMenu.class);
		this.startActivity(mainIntent);
	}

	/**
	 * Shows or hides the header and the button bar together, keyed on the header's visibility;
	 * INVISIBLE keeps their space in the layout.
	 */
	public void onmonitor(View v) {
		LinearLayout lay1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.rl_head);
		if (lay2.getVisibility() == View.VISIBLE) {
			lay2.setVisibility(View.INVISIBLE);
			lay1.setVisibility(View.INVISIBLE);
		} else {
			lay2.setVisibility(View.VISIBLE);
			lay1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restarts the stream only when the returned intent carries STEP1RESULT equal to "ok".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			String sret = data.getStringExtra("STEP1RESULT");
			if (sret != null && sret.length() > 0) {
				if (sret.equals("ok")) {
					opencamera();
				}
			}
		}

	}

	/**
	 * Inflates the layout for the new orientation and looks up every view again, since old
	 * references point into the discarded hierarchy. The old monitor is detached and bframe
	 * cleared so the next frame rebinds the new view through what_base + 1; icons return from
	 * resb1 to resb6 and the hint from showhint(null, 0).
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.liveviewlandscape);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_liveview);
		}

		seekBar = (SeekBar) findViewById(R.id.seekbar_vertical);
		setSeekBarVisibility(View.GONE);
		initSeekBar();

		if (monitor != null)
			monitor.deattachCamera();
		monitor = null;
		monitor = (IMonitor) findViewById(R.id.monitor);
		bframe = false;

		ib1 = (ImageButton) findViewById(R.id.imageButton1);
		ib2 = (ImageButton) findViewById(R.id.imageButton2);
		ib3 = (ImageButton) findViewById(R.id.imageButton3);
		ib4 = (ImageButton) findViewById(R.id.imageButton4);
		ib5 = (ImageButton) findViewById(R.id.imageButton5);
		ib6 = (ImageButton) findViewById(R.id.imageButton6);
		mHz = (Button) findViewById(R.id.btn_hz);
		if (mHz != null)
			initPopupWindow();

		// 恢复按钮图标状态
		ib1.setImageResource(resb1);
		ib2.setImageResource(resb2);
		ib3.setImageResource(resb3);
		ib4.setImageResource(resb4);
		ib5.setImageResource(resb5);
		ib6.setImageResource(resb6);

		layoutProgressbar = (LinearLayout) findViewById(R.id.layout_progressbar);
		progress1 = (ProgressBar) findViewById(R.id.ProgressBar1);
		process1View = (ImageView) findViewById(R.id.ProgressBarView);

		if (bframe) {
			if (progress1 != null && progress1.getVisibility() == View.VISIBLE) {
				progress1.setVisibility(View.GONE);
				process1View.setVisibility(View.GONE);
				((SurfaceView) monitor).setVisibility(View.VISIBLE);
			}
			if (layoutProgressbar != null && layoutProgressbar.getVisibility() == View.VISIBLE) {
				layoutProgressbar.setVisibility(View.GONE);
			}
		}

		tvhint = (TextView) findViewById(R.id.txthint);
		ibhint = (ImageButton) findViewById(R.id.imageButtonhint);
		showhint(null, 0);
	}

	@Override
	public View makeView() {
		return null;
	}

	/**
	 * Created on the main thread, so every message handled here runs on the UI thread. Cases 1 to
	 * 6 are session results, numbered cases are IOCtrl replies with their payload under "data",
	 * and what_base cases are posted by this activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler staticHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			byte[] data = null;
			switch (msg.what) {
			case 1:
				APList.setstatus(getText(R.string.connstus_connecting)
						.toString(), 0);
				break;
			case 2:
				APList.setstatus(getText(R.string.connstus_connected)
						.toString(), 1);
				break;
			case 3:
				APList.setstatus(getText(R.string.connstus_disconnect)
						.toString(), 0);
				break;
			case 4:
				APList.setstatus(getText(R.string.connstus_unknown_device)
						.toString(), 0);
				// recon starts at 3 and is only decremented here, so an unknown device is retried
				// at most three times in the activity's life before it closes.
				if (recon > 0) {
					recon--;
					APList.g_aplist.GetCameraStatus(false);
					opencamera();
				} else {
					closecamera();
					closePopupWindow();
					finish();
				}
				break;
			case 5:
				APList.setstatus(getText(R.string.connstus_wrong_password)
						.toString(), 0);
				break;
			case 6:
				APList.setstatus(getText(R.string.connstus_timeout).toString(),
						0);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT:
				data = bd.getByteArray("data");
				APList.IOTYPE_USER_IPCAM_EVENT_REPORT(APList.selectedCamera,
						data, true);
				break;
			case 807:
				// Reads the little-endian int at offset 4 and sets the matching _d flag to mark
				// the value as received; cases 949 and 787 do the same for their fields.
				if (bd != null) {
					data = bd.getByteArray("data");
					if (data != null && APList.selectedCamera != null) {
						APList.selectedCamera.ydzc_sensitivity = Packet
								.byteArrayToInt_Little(data, 4);
						APList.selectedCamera.ydzc_sensitivity_d = true;
					}
				}
				break;
			case 949:
				// 得到声控灵敏度
				if (bd != null) {
					data = bd.getByteArray("data");
					if (data != null && APList.selectedCamera != null) {
						APList.selectedCamera.sound_sensitivity = Packet
								.byteArrayToInt_Little(data, 4);
						APList.selectedCamera.sound_sensitivity_d = true;
					}
				}
				break;
			case 787:
				if (bd != null) {
					data = bd.getByteArray("data");
					if (data != null && APList.selectedCamera != null) {
						APList.selectedCamera.recordType = Packet
								.byteArrayToInt_Little(data, 4);
						APList.selectedCamera.recordType_d = true;
					}
				}
				break;
			// The status is the int at offset 0; only status 0 while music is still flagged shows
			// the playing hint and the volume seek bar.
			case 8745:
				data = bd.getByteArray("data");
				int type = Packet.byteArrayToInt_Little(data, 0);
				if (type == 0) {
					if (musicPlaying) {
						showhint(getText(R.string.liveview_playing).toString(),
								R.drawable.sp43);
						setSeekBarVisibility(View.VISIBLE);
					}
				}
				break;
			// The byte at offset 4 is shown in a toast.
			case 883:
				data = bd.getByteArray("data");
				int videoMode = data[4];
				Toast.makeText(LiveviewActivity.this,
						"videoMode=" + String.valueOf(videoMode),
						Toast.LENGTH_SHORT).show();
				break;
			// Temperature comes from offset 4 and humidity from offset 8; both are stored on the
			// camera before the hint is built from them.
			case 2053:
				// 温湿度
				data = bd.getByteArray("data");
				if (APList.selectedCamera != null) {
					if (APList.selectedCamera != null) {
						APList.selectedCamera.mTempreture = Packet
								.byteArrayToInt_Little(data, 4);
						APList.selectedCamera.mHumidity = Packet
								.byteArrayToInt_Little(data, 8);
					}

					showhint(
							getText(R.string.LiveviewActivity_tempreture)
									.toString()
									+ String
											.valueOf(APList.selectedCamera.mTempreture)
									+ "℃    "
									+ getText(R.string.LiveviewActivity_humidity)
											.toString()
									+ String
											.valueOf(APList.selectedCamera.mHumidity)
									+ "%", R.drawable.sp53);
				}
				break;
			// The int at offset 0 equal to 1 means on; any other value means off.
			case 16399:
				// LED状态
				data = bd.getByteArray("data");
				if (APList.selectedCamera != null) {
					APList.selectedCamera.mLed = Packet.byteArrayToInt_Little(
							data, 0);
					if (APList.selectedCamera.mLed == 1) {
						ledOn = true;
						ib6.setImageResource(R.drawable.sp62);
						resb6 = R.drawable.sp62;
					} else {
						ledOn = false;
						ib6.setImageResource(R.drawable.sp61);
						resb6 = R.drawable.sp61;
					}
				}
				break;
			// Only updates the cached mLed; the icon and ledOn are not changed here.
			case 1025:
				data = bd.getByteArray("data");
				if (APList.selectedCamera != null) {
					APList.selectedCamera.mLed = Packet.byteArrayToInt_Little(
							data, 0);
				}
				break;
			// The int at offset 0 is the result of the volume command; 0 means success.
			case 8783:
				int rd = Packet.byteArrayToInt_Little(
						bd.getByteArray("data"), 0);
				if (rd == 0) {
					DataControler.ShowHint(LiveviewActivity.this,
							getText(R.string.liveview_setsound_success)
									.toString());
				} else {
					DataControler.ShowHint(LiveviewActivity.this,
							getText(R.string.liveview_setsound_fail).toString());
				}

				break;
			// First frame: binds the view with showmonitor and swaps the spinner for the video.
			case what_base + 1:

				bframe = true;
				showmonitor();
				if (progress1 != null && progress1.getVisibility() == View.VISIBLE) {
					progress1.setVisibility(View.GONE);
					process1View.setVisibility(View.GONE);
					((SurfaceView) monitor).setVisibility(View.VISIBLE);
				}
				if (layoutProgressbar != null && layoutProgressbar.getVisibility() == View.VISIBLE) {
					layoutProgressbar.setVisibility(View.GONE);
				}
				break;
			// Posted by Unavailable; rebinds the monitor view.
			case what_base + 2:

				remonitor();
				break;
			// Posted after the snapshot is scanned; the success hint clears after 2000 ms.
			case what_base + 4:{
				LiveviewActivity.this.showhint(
						getText(R.string.liveview_snap_success).toString(),
						R.drawable.sp33);
				staticHandler.removeCallbacks(runable);
				staticHandler.postDelayed(runable, 2000);
				break;
			}
			default:
				break;
			}

		}

	};

	@Override
	public void zoomSurface(float scale) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	@Override
	public void OnClick() {

	}

	/**
	 * Guarded because findViewById returns null when the current layout has no seekbar_vertical.
	 */
	private void setSeekBarVisibility(int visibility) {
		if (seekBar != null) {
			seekBar.setVisibility(visibility);
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// While dragging, the hint line shows the raw progress value.
		tvhint.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Maps progress to volume with integer division: progress / 4 + 70, plus 1 when below 95.
		// Example: progress 40 gives 10 + 70 = 80, then 81; progress 100 gives 95 and stays 95.
		// The same value goes to both In and Out.
		int value = bar.getProgress() / 4 + 70;
		if (value < 95)
			value += 1;
		voice(value, value);
	}

	private int recon = 3;

	/**
	 * May run off the main thread, so it posts what_base + 2 and the rebinding happens in
	 * staticHandler.
	 */
	@Override
	public void Unavailable() {
		Message msg = staticHandler.obtainMessage();
		msg.what = what_base + 2;
		staticHandler.sendMessage(msg);
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] frameData, int frameSize, int codecId, byte[] frameInfo,
			boolean keyFrame, int frameNumber) {
		
		// On the first hardware-decoded frame the view is detached here, before what_base + 1
		// rebinds it through showmonitor on the main thread.
		if (bframe == false) {
			bframe = true;

			if (monitor != null)
				monitor.deattachCamera();
			Message msg = staticHandler.obtainMessage();
			msg.what = what_base + 1;
			staticHandler.sendMessage(msg);
		}

		
	}

	@Override
	public void OnSnapshotComplete() {
		// Asks the media scanner to index the snapshot; its callback posts what_base + 4 so the
		// success hint is shown on the main thread.
		MediaScannerConnection.scanFile( this, new String[]{mFilePath},new String[] {"image/*"},new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {					
				Message msg = staticHandler.obtainMessage();
				msg.what = what_base + 4;
				staticHandler.sendMessage(msg);
			}
		});
		
	}
	
	/**
	 * Polls APList.bfreshed once a second. When set, it reopens the stream if a view and camera
	 * exist, or finishes if no camera is selected. Otherwise downlist 10 allows ten reposts; when
	 * it reaches 0 the stream is closed, APList asked for a full status refresh, bfreshed set and
	 * the activity finished.
	 */
	private Runnable runable_freshed = new Runnable() {

		@Override
		public void run() {

			if (APList.bfreshed) {
				if (monitor != null && APList.selectedCamera != null) {
					opencamera();
				} else {
					if (APList.selectedCamera == null)
					{
						closePopupWindow();
						finish();
					}
				}
			} else {
				if (downlist-- > 0) {
					staticHandler.postDelayed(runable_freshed, 1000);
				} else {
					downlist = 10;
					DataControler.logfile("[test] downlist fail");
					closecamera();
					APList.g_aplist.GetCameraStatus(true);
					APList.bfreshed = true;

					closePopupWindow();

					finish();

				}
			}
		}
	};

	/**
	 * Polls Login.gAutoViewStatus once a second: -2 and -1 log and open the selected camera or
	 * finish without one, 3 opens the stream, 1 calls APList.downcamera on each poll while it
	 * stays 1, and 0, 2 or any other value keep polling. An exception is printed and ends the
	 * polling.
	 */
	Runnable runnable_autoview = new Runnable() {
		@Override
		public void run() {
			try {
				if (Login.gAutoViewStatus == -2) {
					DataControler.logfile("downcamera fail");
					if (APList.selectedCamera != null) {
						opencamera();
						get_led();
					} else {
						finish();
					}
				} else if (Login.gAutoViewStatus == -1) {
					DataControler.logfile("AutoView login fail");
					if (APList.selectedCamera != null) {
						opencamera();
						get_led();
					} else {
						finish();
					}
				} else {
					if (Login.gAutoViewStatus == 0) {
						staticHandler.postDelayed(this, 1000);
					} else if (Login.gAutoViewStatus == 1) {
						APList.downcamera();
						staticHandler.postDelayed(this, 1000);
					} else if (Login.gAutoViewStatus == 2) {
						staticHandler.postDelayed(this, 1000);
					} else if (Login.gAutoViewStatus == 3) {
						opencamera();
						get_led();
					} else {
						staticHandler.postDelayed(this, 1000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
