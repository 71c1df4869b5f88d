/*
 * Walks the start of the app under Robolectric: the launcher intent must open SplashScreen, whose
 * timer starts Logo on the first run and Login on later ones. next lets four seconds of clock
 * pass, checks which screen was started and that the current one is finishing, and builds the
 * started one from its intent. Calling splash a second time shows that the first run's passage
 * through Logo is remembered.
 */
package com.telnotor.psdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The start: SplashScreen, then Logo on the first run only, then Login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StandIns standIns;

	@Before
	public void setUp() {
		standIns = StandIns.start();
	}

	@After
	public void tearDown() {
		standIns.stop();
	}

	@Test
	public void firstRunShowsLogoThenLogin_laterRunGoesStraightToLogin() {
		// Login below still shows an empty user name, so this leftover value is not taken as one.
		DataControler.WriteDataFile("old-secret", 1); // left by an earlier install
		Activity splash = splash();
		assertEquals("TelnoTor 1.0", ((TextView) splash.findViewById(R.id.textView1)).getText().toString());
		Activity logo = next(splash, Logo.class);
		Activity login = next(logo, Login.class);
		assertEquals("", ((EditText) login.findViewById(R.id.login_edit_user)).getText().toString());

		// The second start skips Logo and goes straight to Login.
		next(splash(), Login.class);
	}

	private static Activity splash() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telnotor.psdcamera");
		assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
	}

	/** Lets the screen's timer run and opens the screen it starts, which must be of the given class. */
	private static Activity next(Activity screen, Class<? extends Activity> expected) {
		// Four seconds is enough for the splash and logo timers to start the next screen.
		AppStart.idle(4000);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
