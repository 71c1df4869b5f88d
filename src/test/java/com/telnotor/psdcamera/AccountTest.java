package com.telnotor.psdcamera;

import static com.telnotor.psdcamera.AppStart.press;
import static com.telnotor.psdcamera.LoginTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.CloudStandIn;
import standin.StandIns;

/** The account jobs besides signing in: register, forgotten and changed password, feedback, update check, MySelf. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StandIns standIns;
	private CloudStandIn cloud;

	@Before
	public void setUp() {
		standIns = StandIns.start();
		System.setProperty("http.proxyPort", "9"); // the cloud is reached over HTTPS only
		cloud = standIns.cloud;
		DataControler.gBackService = true;
		WashCarApplication.downId = -1;
		APList.selectedCamera = null;
	}

	@After
	public void tearDown() {
		standIns.stop();
	}

	@Test
	public void registerFromLoginOpensRegok() {
		cloud.addAccount("bob", "x", "bob@mail.test");
		Activity reg = open(Robolectric.buildActivity(Login.class).setup().get(), "Register", Reg.class);
		fill(reg, REG, "ann", "pw1", "pw1", "ann@mail");
		submit(reg, R.id.reg_commit, "Please enter a valid email address");
		fill(reg, REG, "ann", "pw1", "pw2", "ann@mail.test");
		submit(reg, R.id.reg_commit, "The two passwords do not match");
		fill(reg, REG, "bob", "pw1", "pw1", "ann@mail.test");
		submit(reg, R.id.reg_commit, "User name already exists");
		assertNull(shadowOf(reg).getNextStartedActivity());

		fill(reg, REG, "ann", "pw1", "pw1", "ann@mail.test");
		reg.findViewById(R.id.reg_commit).performClick();
		until(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(Regok.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		CloudStandIn.Account ann = cloud.find("name", "ann");
		assertEquals("pw1", ann.pwd);
		assertEquals("ann@mail.test", ann.email);
	}

	@Test
	public void forgottenPasswordIsMailedToAKnownAddressOnly() {
		cloud.addAccount("ann", "pw1", "ann@mail.test");
		Activity forget = open(Robolectric.buildActivity(Login.class).setup().get(), "Forgot password", Forget.class);
		fill(forget, FORGET, "ann@mail");
		submit(forget, R.id.forget_commit, "Please enter a valid email address");
		fill(forget, FORGET, "joe@mail.test");
		submit(forget, R.id.forget_commit, "This email is not registered");
		assertTrue(cloud.mails.isEmpty());

		fill(forget, FORGET, "ann@mail.test");
		submit(forget, R.id.forget_commit, "The password has been sent to ann@mail.test");
		assertEquals("ann@mail.test", cloud.mails.get(0)[0]);
		assertTrue(cloud.mails.get(0)[1].contains("pw1"));
	}

	@Test
	public void changePasswordFromMySelfLeadsBackToLogin() {
		CloudStandIn.Account ann = cloud.addAccount("ann", "pw1", "ann@mail.test");
		APList.g_strUserID = ann.id; // as signing in leaves it
		Activity change = open(mySelf(), R.id.myself_change_password, ChangePassword.class);
		fill(change, CHANGE, "pw1", "pw2", "pw3");
		change.findViewById(R.id.changepwd_btnCommit).performClick();
		assertEquals("The two new passwords do not match", ((TextView) change.findViewById(R.id.changepwd_input_err_toast)).getText().toString());
		fill(change, CHANGE, "bad", "pw2", "pw2");
		submit(change, R.id.changepwd_btnCommit, "The old password is wrong");
		assertEquals("pw1", ann.pwd);
		assertFalse(change.isFinishing());

		fill(change, CHANGE, "pw1", " p&w2", " p&w2");
		submit(change, R.id.changepwd_btnCommit, "Password changed");
		assertEquals("p&w2", ann.pwd);
		assertTrue(change.isFinishing());
		Activity login = AppStart.open(Login.class, shadowOf(change).getNextStartedActivity());
		LoginTest.signIn(login, "ann", " p&w2");
		LoginTest.assertMainOpened(login);
	}

	@Test
	public void feedbackFromMySelfIsKeptByTheCloud() {
		Activity feedback = open(mySelf(), R.id.myself_feedback, FeedBack.class);
		submit(feedback, R.id.feedback_commit, "Please write your feedback");
		fill(feedback, FEEDBACK, "Blurry", "");
		assertEquals("(494/500)", ((TextView) feedback.findViewById(R.id.feedback_input_numChange)).getText().toString());
		submit(feedback, R.id.feedback_commit, "Please enter your phone number or email");
		assertTrue(cloud.feedback.isEmpty());

		fill(feedback, FEEDBACK, "Blurry & dark", "ann@mail.test");
		feedback.findViewById(R.id.feedback_rdoErr).performClick();
		submit(feedback, R.id.feedback_commit, "Thank you for your feedback");
		assertTrue(feedback.isFinishing());
		Map<String, String> kept = cloud.feedback.get(0);
		assertEquals("Blurry & dark", kept.get("content"));
		assertEquals("ann@mail.test", kept.get("uname"));
		assertEquals("1", kept.get("type"));
	}

	@Test
	public void newerVersionOnTheCloudPromptsAndDownloads() {
		cloud.apkUrl = "http://p.vendor.example/TelnoTor-2.apk";
		cloud.latestVersion = 1;
		Robolectric.buildActivity(Login.class).setup();
		AppStart.idle(3000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		cloud.latestVersion = 2;
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is available. Download it now?", shadowOf(prompt).getTitle().toString());
		assertEquals("Yes", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppStart.idle(100);
		assertNotEquals(-1, WashCarApplication.downId);
		DownloadManager downloads = (DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(cloud.apkUrl, shadowOf(shadowOf(downloads).getRequest(WashCarApplication.downId)).getUri().toString());
	}

	@Test
	public void aboutShowsVersionChecksCloudAndOpensNotice() {
		Activity smart = Robolectric.buildActivity(SmartActivity.class).setup().get();
		Activity about = open(smart, "About", About.class);
		assertEquals("TelnoTor1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_progressbar).getVisibility());
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(View.GONE, about.findViewById(R.id.about_progressbar).getVisibility());
		assertTrue(AppStart.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow()).contains("You already have the latest version"));
		assertEquals(-1, WashCarApplication.downId);
		Activity page = open(about, R.id.about_system_notice, AddNew.class);
		assertEquals("http://www.vendor.example/notice", page.getIntent().getStringExtra("url_key"));

		cloud.apkUrl = "http://p.vendor.example/TelnoTor-2.apk";
		cloud.latestVersion = 2;
		Activity newer = open(smart, "About", About.class);
		until(() -> WashCarApplication.downId != -1);
		DownloadManager downloads = (DownloadManager) newer.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(cloud.apkUrl, shadowOf(shadowOf(downloads).getRequest(WashCarApplication.downId)).getUri().toString());
	}

	@Test
	public void mySelfExitClosesLoginAndSwitchAccountClosesItself() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Activity mySelf = mySelf();
		assertEquals("TelnoTor 1.0", ((TextView) mySelf.findViewById(R.id.textView1)).getText().toString());
		mySelf.findViewById(R.id.myself_change_camera).performClick(); // no camera chosen
		assertNull(shadowOf(mySelf).getNextStartedActivity());
		mySelf.findViewById(R.id.myself_exitapp).performClick();
		AppStart.idle(500);
		assertTrue(mySelf.isFinishing());
		assertTrue(login.isFinishing());

		Activity other = mySelf();
		other.findViewById(R.id.myself_switch_account).performClick();
		assertTrue(other.isFinishing());
	}

	private static Activity mySelf() {
		return Robolectric.buildActivity(MySelf.class).setup().get();
	}

	/** Clicks the view (by id, or by its text) and opens the screen it starts, which must be of the given class. */
	private static Activity open(Activity from, Object view, Class<? extends Activity> expected) {
		if (view instanceof Integer)
			from.findViewById((Integer) view).performClick();
		else
			press(from, (String) view);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static final int[] REG = { R.id.reg_user, R.id.reg_pwd, R.id.reg_pwd_again, R.id.reg_email },
			FORGET = { R.id.edt_email }, FEEDBACK = { R.id.feedback_inputContent, R.id.feedback_edttellormail },
			CHANGE = { R.id.changepwd_oldpwd, R.id.changepwd_newpwd, R.id.changepwd_again_newpwd };

	/** Types the texts into the screen's fields. */
	private static void fill(Activity screen, int[] fields, String... texts) {
		for (int i = 0; i < fields.length; i++)
			((TextView) screen.findViewById(fields[i])).setText(texts[i]);
	}

	/** Clicks the button, waits for the answer and checks the toast shown. */
	private static void submit(Activity screen, int button, String toast) {
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(button).performClick();
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
