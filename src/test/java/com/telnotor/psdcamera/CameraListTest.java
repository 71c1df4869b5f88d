/*
 * Each test starts StandIns, clears the saved file and APList's static state, and creates a cloud
 * account whose id becomes APList.g_strUserID. With gBackService true, APList reads its cameras
 * from that account's uuids. With gBackService false, it reads them from file slot 0. Row texts
 * come from AddCameraTest.row and are waited on with AppStart.until, because camera status arrives
 * from connection threads.
 */
package com.telnotor.psdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import standin.CloudStandIn;
import standin.StandIns;

/** The camera list (APList): saved cameras and their status, deleting one, changing a camera's password. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	private StandIns s;
	private CloudStandIn.Account ann;
	/**
	 * A listening socket that accepts connections and never answers, which keeps a camera in
	 * "Connecting…". tearDown closes it.
	 */
	private ServerSocket silent;

	@Before
	public void setUp() {
		s = StandIns.start();
		System.setProperty("http.proxyPort", "9"); // the cloud is reached over HTTPS only
		DataControler.gContext = RuntimeEnvironment.getApplication();
		DataControler.gBackService = true;
		DataControler.ggToken = null;
		DataControler.cleardata();
		APList.CameraList.clear();
		APList.g_listItem.clear();
		APList.selectedCamera = null;
		ann = s.cloud.addAccount("ann", "pw", "ann@example.com");
		APList.g_strUserID = ann.id;
	}

	@After
	public void tearDown() throws IOException {
		s.stop();
		if (silent != null)
			silent.close();
	}

	static ListView list(APList a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	static View rowView(APList a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** A row as the user sees it: name line and status line. */
	static String row(APList a, int i) {
		return AddCameraTest.row(list(a), i);
	}

	/** Waits for row i of the camera list to read the given text; the camera answers on its own thread. */
	static void shows(APList a, int i, String text) {
		AppStart.until(() -> text.equals(row(a, i)));
	}

	@Test
	public void cloudListShowsEachCamerasStatus() {
		s.camera.addCamera("CAMA-111", "pa");
		s.camera.addCamera("CAMB-222", "pb");
		// Four account entries: a right password, a wrong one, a UID the camera server does not
		// know, and "BROKEN" with no password or mode part. The broken entry gives no row, so the
		// list has 3 rows.
		ann.uuids.addAll(Arrays.asList("CAMA-111/pa/1-homecam", "CAMB-222/wrong/1-homecam", "CAMC-333/pc/1-homecam", "BROKEN"));
		// A known token lets the connected camera's alarms be mapped to this phone.
		DataControler.ggToken = "tok";
		APList a = Robolectric.buildActivity(APList.class).setup().get();
		AppStart.idle(5000);

		assertEquals(3, list(a).getCount());
		shows(a, 0, "Camera: CAMA-111 | Online");
		shows(a, 1, "Camera: CAMB-222 | Wrong password");
		shows(a, 2, "Camera: CAMC-333 | Unknown device");
		// the connected camera's alarms are mapped to this phone; the list is kept on the phone too
		AppStart.until(() -> Collections.singleton("CAMA-111").equals(s.cloud.pushMap.get("tok")));
		// The cloud list is also saved to slot 0, with "-0-/" appended to each entry.
		assertTrue(DataControler.ReadDataFile(0).startsWith("CAMA-111/pa/1-homecam-0-/CAMB-222/wrong/1-homecam-0-/CAMC-333/"));
	}

	@Test
	public void phoneOnlyListConnectsOnceTheCameraAnswers() throws IOException {
		DataControler.gBackService = false;
		s.camera.addCamera("CAMA-111", "pa");
		DataControler.WriteDataFile("CAMA-111/pa/1-Porch-0-/", 0);
		// The real port is kept so it can be restored after the silent socket has been used.
		String port = System.getProperty("iotc.port");
		// a camera that takes the connection and does not answer yet
		silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		System.setProperty("iotc.port", String.valueOf(silent.getLocalPort()));
		APList a = Robolectric.buildActivity(APList.class).setup().get();
		AppStart.idle(1000);
		assertEquals("Camera: CAMA-111 | Connecting…", row(a, 0));

		// not connected: a tap tells the user to wait and connects again
		System.setProperty("iotc.port", port);
		rowView(a, 0).performClick();
		assertEquals(a.getString(R.string.aplist_select), ShadowToast.getTextOfLatestToast());
		AppStart.idle(4000);
		shows(a, 0, "Camera: CAMA-111 | Online");
		// A list read from the phone adds nothing to the cloud account.
		assertTrue(ann.uuids.isEmpty());

		// gone again: a tap gives the same hint, not the live view
		s.camera.stop();
		shows(a, 0, "Camera: CAMA-111 | Offline");
		// Earlier toasts and started activities are cleared, so the checks below see only this
		// tap.
		ShadowToast.reset();
		shadowOf(a).clearNextStartedActivities();
		rowView(a, 0).performClick();
		// This runs the work the tap posted to the main looper before the toast is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.aplist_select), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deleteAsksFirstThenRemovesFromCloudAndList() {
		s.camera.addCamera("CAMA-111", "pa");
		ann.uuids.addAll(Arrays.asList("CAMA-111/pa/1-homecam", "CAMB-222/pb/1-homecam"));
		APList a = Robolectric.buildActivity(APList.class).setup().get();
		AppStart.idle(4000);

		// The first pass presses button4 and the second presses button3. Each pass taps child 2 of
		// row 0, opens Fexit from the request, presses the button and hands Fexit's result back as
		// the system would.
		for (int button : new int[] { R.id.button4, R.id.button3 }) {
			((ViewGroup) rowView(a, 0)).getChildAt(2).performClick();
			Intent ask = shadowOf(a).getNextStartedActivity();
			Fexit f = Robolectric.buildActivity(Fexit.class, ask).setup().get();
			assertEquals("Delete camera CAMA-111", ((TextView) f.findViewById(R.id.textView1)).getText().toString());
			f.findViewById(button).performClick();
			shadowOf(a).receiveResult(ask, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
			// This gives the cloud delete and the list reload time to finish before the next pass.
			AppStart.idle(3000);
		}
		// cancel kept it, OK removed it
		assertEquals(1, list(a).getCount());
		assertTrue(row(a, 0).startsWith("Camera: CAMB-222"));
		assertEquals(Arrays.asList("CAMB-222/pb/1-homecam"), ann.uuids);
		assertTrue(DataControler.ReadDataFile(0).startsWith("CAMB-222/pb/"));
	}

	@Test
	public void changeCameraSavesNewPasswordInTheList() {
		DataControler.gBackService = false;
		DataControler.WriteDataFile("CAMA-111/old/1-homecam-0-/", 0);
		// APList is built first so the saved camera is loaded into its static list before
		// ChangeCamera opens.
		Robolectric.buildActivity(APList.class).setup();
		ChangeCamera c = Robolectric.buildActivity(ChangeCamera.class).setup().get();
		TextView err = (TextView) c.findViewById(R.id.changepwd_input_err_toast);
		// The two new passwords differ, so Commit shows the error and leaves the file unchanged.
		type(c, "old", "new1", "new2");
		c.findViewById(R.id.changepwd_btnCommit).performClick();
		assertEquals(View.VISIBLE, err.getVisibility());
		assertTrue(DataControler.ReadDataFile(0).startsWith("CAMA-111/old/"));

		c.findViewById(R.id.changepwd_btnReset).performClick();
		assertEquals("", ((EditText) c.findViewById(R.id.changepwd_newpwd)).getText().toString());
		type(c, "old", "new1", "new1");
		c.findViewById(R.id.changepwd_btnCommit).performClick();
		// A matching pair closes the screen and replaces only the password part of the saved
		// entry.
		assertTrue(c.isFinishing());
		assertTrue(DataControler.ReadDataFile(0).startsWith("CAMA-111/new1/1-homecam"));
	}

	private static void type(ChangeCamera c, String old, String pwd, String again) {
		((EditText) c.findViewById(R.id.changepwd_oldpwd)).setText(old);
		((EditText) c.findViewById(R.id.changepwd_newpwd)).setText(pwd);
		((EditText) c.findViewById(R.id.changepwd_again_newpwd)).setText(again);
	}
}
