/*
 * Each test starts StandIns and resets the static state kept in DataControler, APList and
 * VideoHighlightsActivity. It then reaches screens the way the app does: it writes the saved
 * camera list, opens APList and waits for every camera to reach status 1. From there it follows
 * SmartActivity to VideoHighlightsActivity to Playback, or a notification's content intent to Dir
 * and LiveviewActivity. Cameras, their events and the push registrations are set up and checked
 * through the camera and cloud fields of the StandIns. Push messages are broadcast, and the
 * MyIntentService the receiver starts is then run by hand.
 */
package com.telnotor.psdcamera;

import static com.telnotor.psdcamera.AppStart.open;
import static com.telnotor.psdcamera.AppStart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import standin.CameraStandIn;
import standin.StandIns;

/** Recorded events and their playback, the camera's alarm notification and push alerts. */
@RunWith(RobolectricTestRunner.class)
public class CameraEventsTest {
	/**
	 * Two camera UIDs. The saved entries below are built as UID + "/pw/1-name-N-/".
	 */
	private static final String A = "EVTCAMA000000001", B = "EVTCAMB000000002";
	private StandIns s;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The app keeps these values in static fields, so they are reset before any screen is
		// built. Tests that need gBackService or a token set them afterwards.
		s = StandIns.start();
		DataControler.gContext = app;
		DataControler.init();
		DataControler.gBackService = false;
		DataControler.ggToken = null;
		APList.CameraList.clear();
		APList.g_listItem.clear();
		APList.selectedCamera = null;
		VideoHighlightsActivity.selectedVideos.clear();
	}

	@After
	public void tearDown() {
		// Every connected camera is disconnected before the servers it talks to are stopped.
		for (MyCamera c : APList.CameraList)
			c.disconnect();
		s.stop();
	}

	/** The camera list with these cameras, saved as the app saves them, once all are connected. */
	private APList openList(String... entries) {
		// Slot 0 holds the saved camera list. Entries are joined with no separator because each
		// already ends in "/".
		DataControler.WriteDataFile(String.join("", entries), 0);
		APList list = Robolectric.buildActivity(APList.class).setup().get();
		// With an empty list, allMatch is true at once, so this returns without waiting.
		until(() -> APList.CameraList.stream().allMatch(c -> c.getStatus() == 1));
		return list;
	}

	private static String row(Context c, int type, long ms) {
		// A row reads "[type] yyyy-MM-dd HH:mm:ss", with the type text from the app's own
		// getEventType and the time in the default time zone.
		return "[" + VideoHighlightsActivity.getEventType(c, type, false) + "] " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms / 1000 * 1000);
	}

	private VideoHighlightsActivity openEvents() {
		SmartActivity smart = Robolectric.buildActivity(SmartActivity.class).setup().get();
		// spjj is called as its click handler with no view. The screen it starts must be
		// VideoHighlightsActivity, or open fails.
		smart.spjj(null);
		return open(VideoHighlightsActivity.class, shadowOf(smart).getNextStartedActivity());
	}

	private static void clickRow(Activity screen, int position) {
		ListView rows = screen.findViewById(R.id.video_listView);
		// A fresh cell is built for the position because performItemClick needs a view. The
		// position is also passed as the row id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	@Test
	public void listsTheLastTwelveHoursAndPlaysAnEvent() {
		CameraStandIn.Cam cam = s.camera.addCamera(A, "pw");
		long now = System.currentTimeMillis();
		// Events are added at -1 h (type 1), -13 h (type 3) and -10 min (type 2). Only the two
		// within twelve hours are listed, oldest first, so the motion event is row 0.
		CameraStandIn.Event motion = cam.addEvent(now - 3600_000L, 1, 0);
		cam.addEvent(now - 13 * 3600_000L, 3, 0);
		cam.addEvent(now - 600_000L, 2, 0);
		// This limits the recording to a few frames, so playback reaches its end toast within
		// until's time.
		cam.playbackFrames = 3;
		openList(A + "/pw/1-homecam-0-/");
		VideoHighlightsActivity events = openEvents();
		ListView rows = events.findViewById(R.id.video_listView);
		until(() -> rows.getAdapter().getCount() == 2);
		assertEquals(row(events, 1, motion.time), rows.getAdapter().getItem(0));
		assertEquals(row(events, 2, now - 600_000L), rows.getAdapter().getItem(1));

		// Ticking a row offers the delete bar; the ticked row, reused for another event and back, keeps
		// its tick and its event alone selected. Delete cannot remove an event: it says so, clears the
		// selection and hides the bar again.
		View cell = rows.getAdapter().getView(1, null, rows);
		cell.findViewById(R.id.video_checkBox_layout).performClick();
		// Binding the same cell to row 0 and then back to row 1 imitates ListView recycling. The
		// tick must follow the event, not the view.
		rows.getAdapter().getView(0, cell, rows);
		rows.getAdapter().getView(1, cell, rows);
		assertTrue(((CheckBox) cell.findViewById(R.id.video_checkBox)).isChecked());
		assertEquals(Arrays.asList(row(events, 2, now - 600_000L)), VideoHighlightsActivity.selectedVideos);
		View bar = events.findViewById(R.id.video_delete_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		events.findViewById(R.id.video_btn_delete).performClick();
		assertEquals(events.getString(R.string.VideoHighlightsActivity_delete_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(VideoHighlightsActivity.selectedVideos.isEmpty());
		// A second Delete with nothing selected gives the select hint instead of the failure
		// toast.
		events.findViewById(R.id.video_btn_delete).performClick();
		assertEquals(events.getString(R.string.VideoHighlightsActivity_select), ShadowToast.getTextOfLatestToast());

		clickRow(events, 0);
		Playback play = open(Playback.class, shadowOf(events).getNextStartedActivity());
		View monitor = play.findViewById(R.id.monitor2);
		// The progress bar disappearing marks the first shown frame, after which the monitor view
		// must be visible.
		until(() -> play.findViewById(R.id.ProgressBar2).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, monitor.getVisibility());
		until(() -> play.getString(R.string.tips_play_record_end).equals(ShadowToast.getTextOfLatestToast()));
		// After playing, the camera records status 1 for the played event.
		assertEquals(1, motion.status);
	}

	@Test
	public void eventsWithoutRecordingOrGoneDoNotPlayAndAnotherCameraCanBeChosen() {
		CameraStandIn.Cam cam = s.camera.addCamera(A, "pw");
		long now = System.currentTimeMillis();
		// Camera A has one event two hours old, added with 2 as the last argument, which the list
		// shows but which does not play. Camera B has one event of type 17 a minute ago.
		cam.addEvent(now - 7200_000L, 1, 2);
		CameraStandIn.Cam camB = s.camera.addCamera(B, "pw");
		camB.addEvent(now - 60_000L, 17, 0);
		openList(A + "/pw/1-homecam-0-/", B + "/pw/1-homecam-0-/");
		VideoHighlightsActivity events = openEvents();
		ListView rows = events.findViewById(R.id.video_listView);
		until(() -> rows.getAdapter().getCount() == 1);

		clickRow(events, 0);
		// Tapping A's only row starts no screen.
		assertNull(shadowOf(events).getNextStartedActivity());

		// Calling onItemClick with position 1 picks the second listed camera, B, and reloads the
		// rows for it.
		events.onItemClick(null, null, 1, 1);
		assertEquals(B, APList.selectedCamera.getUID());
		until(() -> rows.getAdapter().getCount() == 1);
		assertEquals(row(events, 17, now - 60_000L), rows.getAdapter().getItem(0));

		// B's events are removed after its row is listed, so Playback finds no recording and shows
		// the failed toast.
		camB.events.clear();
		clickRow(events, 0);
		Playback play = open(Playback.class, shadowOf(events).getNextStartedActivity());
		until(() -> play.getString(R.string.tips_play_record_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cameraAlarmNotifiesInTheCamerasModeAndOpensItsLiveView() {
		s.camera.addCamera(A, "pw");
		s.camera.addCamera(B, "pw");
		// The two cameras are saved with 0 and 1 after their names. The alarm for Yard, saved with
		// 1, must use DEFAULT_SOUND.
		APList list = openList(A + "/pw/1-Garage-0-/", B + "/pw/1-Yard-1-/");
		s.camera.raiseEvent(B, 0, 1);
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		// The camera alarm uses notification id 0. The push alert in the later test uses id 1.
		until(() -> shadowOf(nm).getNotification(0) != null);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertEquals("Alert from Yard", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// The saved intent of the PendingIntent is what a tap would start. Dir selects camera B,
		// starts the live view and finishes itself.
		Dir dir = open(Dir.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(LiveviewActivity.class.getName(), shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
		assertEquals(B, APList.selectedCamera.getUID());
		assertTrue(dir.isFinishing());
	}

	private void deliver(Intent intent) {
		// The receiver is matched on the package name as category. Idling the main looper delivers
		// the broadcast, and the service it starts is only recorded, so it is built and started
		// here by hand.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MyIntentService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void pushRegistrationMappingAndAlert() {
		// With gBackService true, Login starts the push registration. It is set back to false so
		// the list below is read from the phone.
		DataControler.gBackService = true;
		Robolectric.buildActivity(Login.class).setup();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertTrue(register.hasExtra("sender") && register.hasExtra("app"));
		DataControler.gBackService = false;

		// The registration reply hands the token tok-1 to the app, which must pass it to the
		// cloud.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok-1"));
		until(() -> s.cloud.pushClients.contains("tok-1"));

		s.camera.addCamera(A, "pw");
		s.camera.addCamera(B, "pw");
		openList(A + "/pw/1-homecam-0-/", B + "/pw/1-homecam-0-/");
		// Once both listed cameras connect, the cloud must map the token to both of them.
		until(() -> s.cloud.pushMap.get("tok-1") != null && s.cloud.pushMap.get("tok-1").size() == 2);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("uid", B).putExtra("alert", "Motion at the door"));
		until(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Motion at the door", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Dir dir = open(Dir.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(LiveviewActivity.class.getName(), shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
		assertEquals(B, APList.selectedCamera.getUID());

		// A camera this phone does not list leads to the start.
		dir = open(Dir.class, new Intent(app, Dir.class).putExtra("dev_uid", "NOTLISTED0000001"));
		assertEquals(SplashScreen.class.getName(), shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
	}
}
