/*
 * Signs in on Login against the cloud served over HTTPS by HttpFront, with a Cloud subclass that
 * records the act of every request it handles. Each test builds Login, types into its fields,
 * presses buttons by label through AppStart.press, and waits with answered until a new toast
 * appears or another screen starts. A sign-in counts as done when Login starts MainActivity and
 * APList.g_strUserID holds the account's id. The tests cover remembered credentials, a wrong
 * password, a blank name, a second start in a fresh process, and QQ/Weibo sign-in through the
 * ShareSDK platform classes.
 */
package com.telnotor.psdcamera;

import static com.telnotor.psdcamera.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.HttpFront;
import standin.StandIns;

/** Signing in on Login: with name and password, and through QQ/Weibo. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** The cloud, noting each act it is asked for. */
	static class Cloud extends CloudStandIn {
		/**
		 * Synchronized because handle runs on the server's threads while the test reads the list.
		 */
		final List<String> acts = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public synchronized String handle(Map<String, String> p) {
			// The act is noted before the cloud answers, so a request that fails still counts.
			acts.add(p.get("act"));
			return super.handle(p);
		}
	}

	private StandIns standIns;
	private final Cloud cloud = new Cloud();
	private HttpFront front;

	@Before
	public void setUp() throws Exception {
		standIns = StandIns.start();
		front = new HttpFront(standIns.camera, cloud);
		// front.start returns the port it listens on, and the app's HTTPS requests go through it
		// via this property.
		System.setProperty("https.proxyPort", String.valueOf(front.start())); // the cloud is reached over HTTPS only
		DataControler.gBackService = true;
		// Cleared so the later id check reflects this sign-in and not an earlier one.
		APList.g_strUserID = null;
	}

	@After
	public void tearDown() {
		front.stop();
		standIns.stop();
	}

	@Test
	public void signInWithAccountOpensMainScreenAndRemembersIt() {
		// The & and = in the password check that it survives the sign-in request and the
		// remembered credentials unchanged.
		CloudStandIn.Account ann = cloud.addAccount("ann", "p&w=1", "ann@mail.test");
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		// Ticking "remember password" is what makes the second Login below come up with both
		// fields filled.
		login.findViewById(R.id.rember_pwd).performClick();
		signIn(login, "ann", "p&w=1");
		assertMainOpened(login);
		assertEquals(ann.id, APList.g_strUserID);

		Activity again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("ann", text(again, R.id.login_edit_user));
		assertEquals("p&w=1", text(again, R.id.login_edit_pwd));
	}

	@Test
	public void wrongPasswordShowsCloudMessageAndAllowsAnotherTry() {
		cloud.addAccount("ann", "pw1", "ann@mail.test");
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, "ann", "bad");
		press(login, "Log in");
		// A second press while the first sign-in is still in flight only gives the "please try
		// again" toast; the count of login acts below proves no second request went out.
		press(login, "Log in");
		assertEquals("Are logged in, please try again later", ShadowToast.getTextOfLatestToast());
		// Waits for one toast more than now, the cloud's answer to the first press.
		answered(login, ShadowToast.shownToastCount());
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the cloud has no newer version
		assertEquals(1, Collections.frequency(cloud.acts, "login"));
		signIn(login, "ann", "pw1");
		assertMainOpened(login);
	}

	@Test
	public void emptyUserNameShowsHintAndSendsNothing() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		// A name of blanks is rejected on the device, with no login request sent.
		signIn(login, "  ", "pw1");
		AppStart.idle(3000);
		assertEquals("Please enter your user name", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!cloud.acts.contains("login"));

		// an empty name, saved as such, still lets the next start, in a new process, set the app up and register for push
		signIn(login, "", "pw1");
		// Clearing these statics makes the next Login start as in a new process.
		DataControler.gContext = null;
		DataControler.gActivity = null;
		// Cleared so the next started service is the one this new start asks for.
		shadowOf(login.getApplication()).clearStartedServices();
		Robolectric.buildActivity(Login.class).setup();
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(login.getApplication()).getNextStartedService().getAction());
		Robolectric.buildActivity(APList.class).setup(); // the Cameras tab, which MainActivity opens first
	}

	@Test
	public void qqAndWeiboSignInBindAnAccount() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		press(login, "Other accounts");
		press(login, "QQ");
		// 0 toasts means any toast, or the start of MainActivity, ends the wait.
		answered(login, 0);
		assertMainOpened(login);
		CloudStandIn.Account qq = cloud.find("id", APList.g_strUserID);
		assertTrue(qq.name.startsWith("qq_"));

		press(login, "Weibo");
		answered(login, 0);
		assertMainOpened(login);
		assertTrue(cloud.find("id", APList.g_strUserID).name.startsWith("weibo_"));
		// Each of QQ and Weibo made one account binding.
		assertEquals(2, cloud.bindings.size());
	}

	static void signIn(Activity login, String user, String pwd) {
		type(login, user, pwd);
		press(login, "Log in");
		// Waits for one toast more than before the press, or a new screen.
		answered(login, ShadowToast.shownToastCount());
	}

	/** Idles until the screen shows one more toast than given or starts another screen. */
	private static void answered(Activity screen, int toasts) {
		until(() -> ShadowToast.shownToastCount() > toasts || shadowOf(screen).peekNextStartedActivity() != null);
	}

	/** Idles, moving the clock, until the condition holds, for some seconds at most. */
	static void until(BooleanSupplier done) {
		// At most 500 steps of 100 ms, some 50 seconds of clock, then a further 300 ms so work the
		// condition raced with can finish.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			AppStart.idle(100);
		AppStart.idle(300);
	}

	private static void type(Activity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.login_edit_user)).setText(user);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
	}

	static void assertMainOpened(Activity login) {
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
