/*
 * Exercises LiveviewActivity against a camera and cloud account from StandIns, checking the app's
 * reactions through view state, toasts, popups and the camera's recorded fields. connect seeds the
 * account and clears the app's static state; open builds APList, waits until the camera connects,
 * then builds the live view and waits for its first frame. The app works on camera threads, so
 * each check after an action polls with until, or idles the main looper, rather than asserting at
 * once. Helpers read snapshot files from the camera's folder and report which drawable a button
 * shows.
 */
package com.telnotor.psdcamera;

import static com.telnotor.psdcamera.AppStart.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ConcurrentModificationException;

import javax.imageio.ImageIO;

import standin.CameraStandIn;
import standin.StandIns;

/** The live view: frames, quality, snapshot, talk/listen, music and volume, climate, light, events. */
@RunWith(RobolectricTestRunner.class)
public class LiveviewTest {
	static final String UID = "CAMUID0001";
	private StandIns s;
	private CameraStandIn.Cam cam;
	private ActivityController<LiveviewActivity> ctl;
	private LiveviewActivity a;

	/** A cloud account holding one camera (standard quality); APList downloads and connects it. */
	static CameraStandIn.Cam connect(StandIns s) {
		CameraStandIn.Cam cam = s.camera.addCamera(UID, "pw1");
		// The entry is UID/password/quality-name; the 2 is standard quality, the "Standard" label
		// checked later, and it becomes 3 once Smooth is chosen.
		s.cloud.addAccount("u", "p", "e").uuids.add(UID + "/pw1/2-homecam");
		DataControler.gContext = RuntimeEnvironment.getApplication();
		DataControler.gBackService = true;
		// A mounted SD card is needed for snapshots; one test unmounts it to get the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataControler.init();
		// The cleared statics would otherwise keep cameras and a selection from an earlier test in
		// the same JVM.
		DataControler.cleardata();
		APList.g_strUserID = s.cloud.accounts.get(0).id;
		APList.CameraList.clear();
		APList.g_listItem.clear();
		APList.selectedCamera = null;
		return cam;
	}

	static void waitConnected() {
		Robolectric.buildActivity(APList.class).setup();
		// The camera counts as connected here when it is selected and its status reads 1.
		until(() -> APList.selectedCamera != null && APList.selectedCamera.getStatus() == 1);
	}

	@Before
	public void setUp() {
		s = StandIns.start();
		cam = connect(s);
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** Opens the live view of the connected camera and waits for its first frame. */
	private void open() {
		waitConnected();
		ctl = Robolectric.buildActivity(LiveviewActivity.class).setup();
		a = ctl.get();
		// The progress layout hides on the first frame, so open returns only once video is
		// flowing.
		until(() -> a.findViewById(R.id.layout_progressbar).getVisibility() == View.GONE);
	}

	static void later(int seconds) {
		// Moves the main looper's clock ahead, so tasks posted with delays of up to that many
		// seconds run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static int icon(View b) {
		// The resource id the drawable was created from, so icons compare against R.drawable
		// values.
		return shadowOf(((ImageView) b).getDrawable()).getCreatedFromResId();
	}

	private String hint() {
		return ((TextView) a.findViewById(R.id.txthint)).getText().toString();
	}

	private File[] snaps() {
		File[] f = new File(DataControler.snap_path + UID).listFiles();
		// listFiles gives null while the camera folder does not exist yet, which here means no
		// snapshots.
		return f == null ? new File[0] : f;
	}

	/** Waits for the app's last step of a snapshot, the scan of its file, and returns the file. */
	private File scanned() {
		until(() -> {
			try {
				return snaps().length > 0 && ShadowMediaScannerConnection.getSavedPaths().contains(snaps()[0].getPath());
			} catch (ConcurrentModificationException e) {
				return false; // the camera thread is adding it right now
			}
		});
		return snaps()[0];
	}

	private static int width(File f) {
		try {
			return ImageIO.read(f).getWidth();
		} catch (Exception e) {
			// Turns an unreadable file into a test failure rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void framesArriveAndQualityChangeShrinksThem() {
		open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.monitor).getVisibility());
		TextView hz = (TextView) a.findViewById(R.id.btn_hz);
		assertEquals("Standard", hz.getText().toString());
		a.onHZ(hz);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The third entry of the quality popup is Smooth; picking it closes the popup and sends
		// quality 3 to the camera.
		pop.getContentView().findViewById(R.id.lv_hz_btn3).performClick();
		assertFalse(pop.isShowing());
		assertEquals("Smooth", hz.getText().toString());
		until(() -> cam.quality == 3);
		// The stored camera record in slot 0 now starts with the new quality, 3.
		assertTrue(DataControler.ReadDataFile(0).startsWith(UID + "/pw1/3-"));
		a.on3(null);
		// At Smooth quality a snapshot is 160 pixels wide, against 320 at Standard below.
		assertEquals(160, width(scanned()));
	}

	@Test
	public void snapshotSavedUnderCameraFolderElseRefused() {
		open();
		a.on3(null);
		// The host's media scanner records the file but never calls back, so no "saved" hint comes.
		File snap = scanned();
		assertTrue(snap.getName().endsWith(".jpg"));
		assertEquals(320, width(snap));

		// Without SD card the snapshot is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.on3(null);
		assertEquals("No SD card: the snapshot cannot be saved", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stopping the camera service makes the list show the camera Offline before the next
		// snapshot is tried.
		s.camera.stop();
		until(() -> "Offline".equals(APList.g_listItem.get(0).get("status")));
		a.on3(null);
		assertEquals("The camera is not connected", ShadowToast.getTextOfLatestToast());
		// Of the three tries only the first saved a file.
		assertEquals(1, snaps().length);
	}

	@Test
	public void listenAndTalkExcludeEachOtherAndSurviveRotation() {
		open();
		a.on1(null);
		assertEquals(R.drawable.sp12, icon(a.findViewById(R.id.imageButton1)));
		assertEquals("Listening", hint());
		// Turning talk on turns listening off, as the listen icon goes back to sp11.
		a.on2(null);
		assertEquals(R.drawable.sp11, icon(a.findViewById(R.id.imageButton1)));
		assertEquals(R.drawable.sp22, icon(a.findViewById(R.id.imageButton2)));
		assertEquals("Talking", hint());
		// Talk audio must reach the camera before talk is switched off again.
		until(() -> cam.speechBytes > 0);
		a.on2(null);
		assertEquals("", hint());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imageButtonhint).getVisibility());

		// Quality is set to HD, entry 1, before rotating, to check both it and listening survive
		// the configuration change.
		a.onHZ(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_hz_btn1).performClick();
		until(() -> cam.quality == 1);
		a.on1(null);
		RuntimeEnvironment.setQualifiers("+land");
		ctl.configurationChange(new Configuration(a.getResources().getConfiguration()));
		assertEquals(R.drawable.sp12, icon(a.findViewById(R.id.imageButton1)));
		assertEquals("Listening", hint());
		assertEquals("HD", ((TextView) a.findViewById(R.id.btn_hz)).getText().toString());

		// Back in portrait, dragging the volume bar still sets the volume.
		RuntimeEnvironment.setQualifiers("+port");
		ctl.configurationChange(new Configuration(a.getResources().getConfiguration()));
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar_vertical);
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Progress 40 is expected to reach the camera as output volume 81, as in the music test.
		until(() -> cam.volumeOut == 81);
	}

	@Test
	public void firstFrameSetsUpTheMonitorOnTheMainThread() throws InterruptedException {
		open();
		APList.setListener(APList.g_aplist); // from here only the frame below reaches the live view
		ctl.configurationChange(new Configuration(a.getResources().getConfiguration()));
		View monitor = a.findViewById(R.id.monitor);
		// The frame arrives on a thread other than main, as it would from the camera.
		Thread camera = new Thread(() -> a.receiveFrameData(APList.selectedCamera, 0, null));
		camera.start();
		camera.join();
		// Right after the frame the monitor still has its old height, so the resizing has only
		// been posted to the main looper and runs once it idles.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, monitor.getLayoutParams().height);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(monitor.getLayoutParams().height > 0);
	}

	@Test
	public void musicShowsVolumeBarAndStopsAfterFiveMinutes() {
		open();
		a.on4(null);
		until(() -> hint().equals("Playing music"));
		// cam.music reads 2 while music plays and 0 once it stops.
		assertEquals(2, cam.music);
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar_vertical);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.setProgress(40);
		a.onStopTrackingTouch(bar);
		until(() -> "Volume set".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(81, cam.volumeOut);

		// Starting talk stops music, and starting music switches talk off, as the icons show.
		a.on2(null);
		assertEquals(R.drawable.sp41, icon(a.findViewById(R.id.imageButton4)));
		until(() -> cam.music == 0);
		a.on4(null);
		assertEquals(R.drawable.sp21, icon(a.findViewById(R.id.imageButton2)));
		until(() -> cam.music == 2);

		// 300 seconds is the five minutes after which music stops by itself.
		later(300);
		assertEquals(R.drawable.sp41, icon(a.findViewById(R.id.imageButton4)));
		assertEquals("", hint());
		until(() -> cam.music == 0);
	}

	@Test
	public void backStopsMusicAndCloses() {
		open();
		a.on4(null);
		until(() -> cam.music == 2);
		a.onBack(null);
		assertTrue(a.isFinishing());
		until(() -> cam.music == 0);
	}

	@Test
	public void climateHintAndLight() {
		cam.temperature = 31;
		cam.humidity = 64;
		cam.light = 1;
		open();
		// Light 1 at the camera shows as icon sp62 once the app has read the state; on6 switches
		// it, which the camera then reports as 2.
		until(() -> icon(a.findViewById(R.id.imageButton6)) == R.drawable.sp62);
		a.on5(null);
		until(() -> hint().length() > 0);
		assertEquals("Temperature: 31℃    Humidity: 64%", hint());
		// The climate hint clears itself within ten seconds.
		later(10);
		assertEquals("", hint());
		a.on6(null);
		assertEquals(R.drawable.sp61, icon(a.findViewById(R.id.imageButton6)));
		until(() -> cam.light == 2);
	}

	@Test
	public void eventDuringLiveViewNotifiesItsType() {
		open();
		// An I/O alarm from this camera while its live view is open must still raise a
		// notification naming the event type.
		s.camera.raiseEvent(UID, 0, AVIOCTRLDEFs.AVIOCTRL_EVENT_IOALARM);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Last event: I/O alarm", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
}
