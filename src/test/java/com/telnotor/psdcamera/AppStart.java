package com.telnotor.psdcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * The start: runs the stand-ins, launches the manifest's launcher activity under Robolectric,
 * lets the app's own timers run to the first screen that waits for the user and prints it.
 * Run with `mvn test -Dtest=AppStart`. Its helpers are shared by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		StandIns standIns = StandIns.start();
		try {
			Activity screen = launch();
			System.out.println("Screen: " + screen.getClass().getName());
			for (String text : texts(screen))
				System.out.println("  " + text);
		} finally {
			standIns.stop();
		}
	}

	/** Starts the launcher activity and follows the screens it opens until one waits for the user. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telnotor.psdcamera");
		Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		return follow(screen);
	}

	/** Runs the app's timers; while a screen starts another, opens that one. */
	public static Activity follow(Activity screen) {
		for (;;) {
			idle(5000);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null || next.getComponent() == null)
				return screen;
			screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
	}

	/** Lets the main looper and the stand-ins' threads run for about the given time. */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible TextViews (buttons included) of a screen. */
	public static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
