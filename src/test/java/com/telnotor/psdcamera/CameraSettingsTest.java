/*
 * Each test starts from LiveviewTest.connect and a SmartActivity built in setUp. It calls
 * SmartActivity's handlers (hz, tx, kzxc, lxfs, onmenu) with no view and follows the started
 * screen with next. It then checks both the screen's icons and the camera's fields that the
 * settings commands changed. Camera answers arrive on other threads, so results are awaited with
 * until. LiveviewTest.later moves time on for the timed PermanentHint.
 */
package com.telnotor.psdcamera;

import static com.telnotor.psdcamera.LiveviewTest.UID;
import static com.telnotor.psdcamera.LiveviewTest.icon;
import static com.telnotor.psdcamera.LiveviewTest.later;
import static com.telnotor.psdcamera.AppStart.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.CameraStandIn;
import standin.StandIns;

/** The settings screens reached from SmartActivity and MainTopMenu, for the selected camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	private StandIns s;
	private CameraStandIn.Cam cam;
	private SmartActivity smart;

	@Before
	public void setUp() {
		s = StandIns.start();
		cam = LiveviewTest.connect(s);
		smart = Robolectric.buildActivity(SmartActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** Follows the screen the smart screen just started. */
	private Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(AppStart.activityClass(i), i).setup().get();
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void smartScreenNeedsASelectedLoadedCamera() {
		// With no camera selected, these four handlers give three toasts in all and start no
		// screen.
		smart.hz(null);
		smart.tx(null);
		smart.kzxc(null);
		smart.lxfs(null);
		assertEquals("Please select a camera first", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(smart).getNextStartedActivity());

		// The camera is listed but offline, so its settings never load.
		s.camera.stop();
		Robolectric.buildActivity(APList.class).setup();
		until(() -> APList.selectedCamera != null);
		smart.tx(null);
		assertEquals("The camera settings are still loading, please try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(smart).getNextStartedActivity());

		// kzxc does not wait for settings. It opens the gallery with the path
		// DataControler.snap_path + UID.
		smart.kzxc(null);
		Intent i = shadowOf(smart).getNextStartedActivity();
		assertEquals(GridViewGalleryActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(DataControler.snap_path + UID, i.getStringExtra("images_path"));
	}

	@Test
	public void recordModeAndSoundAlarm() {
		cam.recordType = 2;
		LiveviewTest.waitConnected();
		// Both flags on the selected camera must be set before lxfs opens, or the screen would
		// show unloaded values.
		until(() -> APList.selectedCamera.recordType_d && APList.selectedCamera.sound_sensitivity_d);
		smart.lxfs(null);
		Activity f = next(smart);
		// With recordType 2 on the camera, more2 shows toggle1 and more3 shows toggle2.
		assertEquals(R.drawable.toggle1, icon(f.findViewById(R.id.more2)));
		assertEquals(R.drawable.toggle2, icon(f.findViewById(R.id.more3)));

		((Flxfs) f).onsybhlx(f.findViewById(R.id.more1));
		until(() -> "Sound alarm set".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(30, cam.soundSensitivity);
		assertEquals(R.drawable.toggle1, icon(f.findViewById(R.id.more1)));
		((Flxfs) f).onsybhlx(f.findViewById(R.id.more1));
		until(() -> cam.soundSensitivity == 0);
		assertEquals(R.drawable.toggle2, icon(f.findViewById(R.id.more1)));

		((Flxfs) f).onqtlx(f.findViewById(R.id.more3));
		assertEquals(R.drawable.toggle2, icon(f.findViewById(R.id.more2)));
		assertEquals(R.drawable.toggle1, icon(f.findViewById(R.id.more3)));
		((Flxfs) f).oncancel(null);
		assertTrue(f.isFinishing());

		smart.lxfs(null);
		f = next(smart);
		assertEquals(R.drawable.toggle1, icon(f.findViewById(R.id.more2)));
		((Flxfs) f).onqtlx(f.findViewById(R.id.more3));
		((Flxfs) f).onok(null);
		assertTrue(f.isFinishing());
		until(() -> "Recording mode set".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, cam.recordType);
	}

	@Test
	public void videoQualityOfTheCameraPickedInTheList() {
		// A second camera, saved with quality 3 in the account list.
		s.cloud.accounts.get(0).uuids.add("CAMUID0002/pw2/3-garden");
		CameraStandIn.Cam cam2 = s.camera.addCamera("CAMUID0002", "pw2");
		LiveviewTest.waitConnected();
		smart.hz(null);
		Fhz f = (Fhz) next(smart);
		assertEquals(View.VISIBLE, vis(f, R.id.img2));
		assertEquals(View.INVISIBLE, vis(f, R.id.img3));
		f.onimg3(f.findViewById(R.id.img3));
		until(() -> cam.quality == 3);
		// The chosen quality is also saved: the digit after the password in the entry becomes 3.
		assertTrue(DataControler.ReadDataFile(0).startsWith(UID + "/pw1/3-"));

		// The top-right button shows a popup of cameras. Item 1 closes it and selects CAMUID0002,
		// whose saved 3 shows img3.
		f.onClick(f.findViewById(R.id.fhz_btn_top_right));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.videoList_listview);
		list.performItemClick(null, 1, 1);
		assertFalse(pop.isShowing());
		assertEquals("CAMUID0002", APList.selectedCamera.getUID());
		assertEquals(View.VISIBLE, vis(f, R.id.img3));
		f.onimg2(f.findViewById(R.id.img2));
		until(() -> cam2.quality == 2);
		// Changing the second camera leaves the first one's quality at 3.
		assertEquals(3, cam.quality);
	}

	@Test
	public void motionDetectionAndNotificationMode() {
		cam.motionSensitivity = 40;
		s.cloud.accounts.get(0).uuids.add("CAMUID0002/pw2/2-garden");
		CameraStandIn.Cam cam2 = s.camera.addCamera("CAMUID0002", "pw2");
		LiveviewTest.waitConnected();
		until(() -> APList.CameraList.size() == 2 && APList.CameraList.stream().allMatch(c -> c.ydzc_sensitivity_d));
		smart.tx(null);
		Ftx f = (Ftx) next(smart);
		SeekBar bar = (SeekBar) f.findViewById(R.id.seekBar2);
		assertEquals(40, bar.getProgress());
		assertEquals(R.drawable.toggle1, icon(f.findViewById(R.id.more2)));
		// onhmbhlx toggles detection: 40 goes to 0, and then 0 goes to 50. Dragging the bar to 70
		// sends 70 when the touch ends.
		f.onhmbhlx(f.findViewById(R.id.more2));
		until(() -> cam.motionSensitivity == 0);
		assertEquals(0, bar.getProgress());
		assertEquals(R.drawable.toggle2, icon(f.findViewById(R.id.more2)));
		f.onhmbhlx(f.findViewById(R.id.more2));
		until(() -> cam.motionSensitivity == 50);
		bar.setProgress(70);
		f.onStopTrackingTouch(bar);
		until(() -> cam.motionSensitivity == 70);

		// onimg3 saves 2 in the entry's mode field. The next alarm then uses DEFAULT_VIBRATE and
		// reports the last event.
		f.onimg3(f.findViewById(R.id.img3));
		assertEquals(View.INVISIBLE, vis(f, R.id.img1));
		assertTrue(DataControler.ReadDataFile(0).contains("-homecam-2-"));
		s.camera.raiseEvent(UID, 0, 1);
		NotificationManager nm = (NotificationManager) f.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals("Last event: Motion detected", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

		// Picking the other camera, whose detection is off, shows its state, and the toggle turns it on.
		f.onItemClick(null, null, 1, 1);
		assertEquals(0, bar.getProgress());
		assertEquals(R.drawable.toggle2, icon(f.findViewById(R.id.more2)));
		f.onhmbhlx(f.findViewById(R.id.more2));
		until(() -> cam2.motionSensitivity == 50);
	}

	@Test
	public void cameraMenuOpensLiveViewOfTheStoredCameraTapped() {
		s.camera.addCamera("CAMB-222", "pb");
		s.camera.addCamera("CAMC-333", "pc");
		s.cloud.accounts.get(0).uuids.addAll(Arrays.asList("CAMB-222/pb/2-garden", "CAMC-333/pc/2-porch"));
		LiveviewTest.waitConnected();
		smart.onmenu(null);
		MainTopMenu m = (MainTopMenu) next(smart);
		// The menu's first three texts are the cameras in list order.
		assertEquals(Arrays.asList("Camera: " + UID, "Camera: CAMB-222", "Camera: CAMC-333"), AppStart.texts(m.getWindow()).subList(0, 3));
		// onBack does not close the menu, it only shows a hint.
		m.onBack(null);
		assertEquals("Tap outside the menu to close it", ShadowToast.getTextOfLatestToast());
		AppStart.press(m, "Camera: CAMC-333");
		until(m::isFinishing);
		assertEquals("CAMC-333", APList.selectedCamera.getUID());
		assertEquals("pc", APList.selectedCamera.getPassword());
		// Tapping CAMC-333 selects it with its own password and leaves the other cameras'
		// passwords unchanged.
		assertEquals(Arrays.asList("pw1", "pb"), Arrays.asList(APList.CameraList.get(0).getPassword(), APList.CameraList.get(1).getPassword()));
		assertEquals(LiveviewActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraMenuAsksThePasswordOfACameraJustAdded() {
		LiveviewTest.waitConnected();
		smart.onmenu(null);
		MainTopMenu m = (MainTopMenu) next(smart);
		// The result is given as APList2 returns it, so ck2 has a new UID whose password it must
		// ask for.
		m.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("STEP1RESULT", "CAMB-222")); // as APList2 returns
		m.ck2(null);
		shadowOf(m.getMainLooper()).idle();
		assertEquals(Inputpass.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void permanentHintClosesAfterTenSeconds() {
		Activity h = Robolectric.buildActivity(PermanentHint.class).setup().get();
		// Nine units of later leave the hint open, and one more closes it at ten.
		later(9);
		assertFalse(h.isFinishing());
		later(1);
		assertTrue(h.isFinishing());
	}
}
