/*
 * Drives the app under Robolectric the way a device would. launch builds the package's launch
 * activity, then follow keeps advancing the main looper's virtual clock and builds whatever
 * activity the current screen started, stopping at the first screen that starts nothing. The start
 * test wraps this in StandIns.start and stop, and prints every visible text of the final window.
 * The remaining static helpers are shared by the other tests. idle moves virtual time forward,
 * while until only runs main-looper work that is already due and waits in real time for background
 * threads.
 */
package com.telnotor.psdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;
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
		// The StandIns are stopped in the finally block, so they also stop when launching or
		// printing throws.
		StandIns standIns = StandIns.start();
		try {
			Activity screen = launch();
			System.out.println("Screen: " + screen.getClass().getName());
			for (String text : texts(screen.getWindow()))
				System.out.println("  " + text);
		} finally {
			standIns.stop();
		}
	}

	/** Starts the launcher activity and follows the screens it opens until one waits for the user. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telnotor.psdcamera");
		// setup() takes the activity through create, start and resume, so its layout exists and
		// its first timers are queued before follow runs the looper.
		Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		return follow(screen);
	}

	/** Runs the app's timers; while a screen starts another, opens that one. */
	public static Activity follow(Activity screen) {
		// Each pass gives the current screen 5000 virtual ms, so a screen that starts the next one
		// after a delay is followed. An intent without a component ends the walk, because
		// activityClass could not resolve it.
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
		// Example: 5000 ms gives 50 steps of 100 virtual ms, each followed by 10 ms of real sleep,
		// so background threads can post their results between steps. An interrupt returns early
		// without failing.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the main looper without moving its clock until the condition holds; fails after ~10 s. */
	public static void until(BooleanSupplier done) {
		// This allows at most 500 tries with 20 ms of real sleep each, about 10 s. idle() runs
		// only tasks already due, so delayed tasks stay pending while waiting here.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		// The condition is checked once more, so success on the final try still passes and an
		// interrupt ends in this assertion.
		assertTrue(done.getAsBoolean());
	}

	/** Opens the screen the intent names, which must be of the given class. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Comparing class names first gives a readable failure when the app started a different
		// screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view labelled so, as a person would. */
	public static void press(Activity a, String label) {
		assertTrue(label, press(a.getWindow().getDecorView(), label));
	}

	/**
	 * Depth-first search that clicks the first TextView whose text equals the label exactly,
	 * buttons included. It returns performClick's result, so a matching view without a click
	 * listener counts as not pressed. Unlike collect, it does not skip hidden views.
	 */
	private static boolean press(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (press(((ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// A missing class becomes an unchecked IllegalStateException, so callers need no
			// checked-exception handling.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible TextViews (buttons included) of a screen or dialog window. */
	public static List<String> texts(Window window) {
		List<String> texts = new ArrayList<>();
		collect(window.getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with its whole subtree, and TextViews
		// with empty text add nothing. Texts come out in depth-first layout order.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
