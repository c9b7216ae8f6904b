package com.welvedex.PerfectStart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * What a person does on the tree and options screens of either activity. The activities time
 * with the real clock, so the looper is advanced for the ticks and real time passes between the
 * last light and the release.
 */
public final class Screens {

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void touch(Activity a, int action) {
		a.findViewById(R.id.jegsButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	public static int level(Activity a) {
		return ((ImageView) a.findViewById(R.id.background)).getDrawable().getLevel();
	}

	public static double result(Activity a) {
		return Double.parseDouble(((TextView) a.findViewById(R.id.results)).getText().toString().replace(" s", ""));
	}

	/**
	 * Holds the button through the tree's lights, checking each level, and lets go 200 ms after
	 * the last one.
	 */
	public static void holdThrough(Activity a, boolean pro) throws InterruptedException {
		touch(a, MotionEvent.ACTION_DOWN);
		assertEquals(1, level(a));
		idle(1500);
		if (pro) {
			assertEquals(6, level(a));
			idle(400);
		} else {
			for (int light = 2; light <= 4; light++) {
				assertEquals(light, level(a));
				idle(500);
			}
		}
		assertEquals(8, level(a));
		Thread.sleep(200);
		touch(a, MotionEvent.ACTION_UP);
	}

	/**
	 * Lets go as the first light after staging shows, 300 ms of real time before the last light.
	 */
	public static void releaseEarly(Activity a, boolean pro) throws InterruptedException {
		touch(a, MotionEvent.ACTION_DOWN);
		idle(1500);
		touch(a, MotionEvent.ACTION_UP);
		Thread.sleep(300);
		idle(pro ? 400 : 1500);
	}

	/**
	 * Presses a picker's "+" (steps above 0) or "-" control as often as steps says.
	 */
	public static void step(Activity a, int picker, int steps) {
		NumberPicker p = (NumberPicker) a.findViewById(picker);
		for (int i = 0; i < Math.abs(steps); i++)
			p.getChildAt(steps > 0 ? 0 : 2).performClick();
	}

	public static String digits(Activity a) {
		String digits = "";
		for (int id : new int[] { R.id.ones, R.id.tenths, R.id.hundredths, R.id.thousandths })
			digits += ((NumberPicker) a.findViewById(id)).getCurrent();
		return digits;
	}

	/**
	 * Clicks the website button and checks that it opens url for viewing.
	 */
	public static void assertWebsiteOpens(Activity a, String url) {
		a.findViewById(R.id.jegsWebsite).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
	}
}
