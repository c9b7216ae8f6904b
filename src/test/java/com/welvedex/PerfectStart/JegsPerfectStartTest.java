/*
 * Robolectric tests for this package's activity, which picks its tree from the action bar's list
 * navigation and opens options from the menu. They cover the listed trees, release timing on both
 * trees, the caps on the reaction-delay digits, settings saved to SharedPreferences across a
 * restart and the ways back to the main screen. Several tests seed the preferences file before the
 * activity starts, so it reads those values.
 */
package com.welvedex.PerfectStart;

import static com.welvedex.PerfectStart.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JegsPerfectStartTest {

	/**
	 * This is the preferences file the activity reads at start and writes on stop; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("JegsPerfectStart", 0);
	}

	private static JegsPerfectStart start() {
		return Robolectric.buildActivity(JegsPerfectStart.class).setup().get();
	}

	/**
	 * The navigation callback runs on the main looper, so the looper is idled before the tree
	 * screen is checked.
	 */
	private static JegsPerfectStart pick(JegsPerfectStart a, int tree) {
		a.getActionBar().setSelectedNavigationItem(tree);
		idle(0);
		return a;
	}

	/**
	 * Searches depth-first from the decor view for the first Spinner, the action bar's tree list,
	 * and returns null when none is found.
	 */
	private static Spinner treeList(View v) {
		if (v instanceof Spinner)
			return (Spinner) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Spinner found = treeList(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void startShowsMainScreenAndListsTrees() {
		JegsPerfectStart a = start();
		assertNotNull(a.findViewById(R.id.jegsWebsite));
		Spinner list = treeList(a.getWindow().getDecorView());
		assertEquals(3, list.getCount());
		assertEquals("Select Tree", list.getItemAtPosition(0));
		assertEquals("Pro Tree", list.getItemAtPosition(1));
		assertEquals("Full Tree", list.getItemAtPosition(2));
	}

	@Test
	public void proTreeTimesTheReleaseInTheDigitalFont() throws Exception {
		JegsPerfectStart a = pick(start(), 1);
		holdThrough(a, true);
		assertEquals(0.280, result(a), 0.06);
		TextView results = (TextView) a.findViewById(R.id.results);
		// The results view's typeface is checked by the font family it was loaded from.
		assertEquals("digital.ttf", shadowOf(results.getTypeface()).getFontDescription().getFamilyName());
		releaseEarly(a, true);
		assertEquals(7, level(a));
		assertTrue(result(a) < 0);
	}

	@Test
	public void fullTreeTimesTheReleaseAndShowsAnEarlyOneRed() throws Exception {
		JegsPerfectStart a = pick(start(), 2);
		holdThrough(a, false);
		assertEquals(0.280, result(a), 0.06);
		releaseEarly(a, false);
		assertEquals(5, level(a));
		assertTrue(result(a) < 0);
	}

	@Test
	public void optionsCapTheDelayAndUpdateReturnsToTheTreeWithIt() throws Exception {
		// The keys ten, hundred and thousand feed the tenths, hundredths and thousandths pickers,
		// so options open on 0832.
		saved().edit().putInt("ten", 8).putInt("hundred", 3).putInt("thousand", 2).commit();
		JegsPerfectStart a = pick(start(), 1);
		shadowOf(a).clickMenuItem(R.id.btnoptions);
		assertEquals("0832", digits(a));
		step(a, R.id.ones, 1);
		// Reaching 1 second caps tenths at 5 and clears the lower digits, so 0832 becomes 1500.
		assertEquals("1500", digits(a));
		// At 1.5 s every further "+" press is refused.
		step(a, R.id.tenths, 1);
		step(a, R.id.hundredths, 1);
		step(a, R.id.thousandths, 1);
		assertEquals("1500", digits(a));
		// Lowering ones leaves tenths at 5 and the lower digits at 0, so one tenths step gives
		// 0600.
		step(a, R.id.ones, -1);
		step(a, R.id.tenths, 1);
		assertEquals("0600", digits(a));
		step(a, R.id.tenths, -3);
		step(a, R.id.hundredths, 5);
		assertEquals("0350", digits(a));

		a.findViewById(R.id.updateReactionTime).performClick();
		idle(0);
		assertEquals("Reaction Delay Set", ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.getActionBar().getSelectedNavigationIndex());
		holdThrough(a, true);
		// The 0.350 s delay adds to the usual result: 0.280 + 0.350 = 0.630.
		assertEquals(0.630, result(a), 0.06);
	}

	@Test
	public void tenthsOnFiveHoldTheLowerDigitsOnlyAtOneSecond() {
		JegsPerfectStart a = start();
		shadowOf(a).clickMenuItem(R.id.btnoptions);
		step(a, R.id.ones, 1);
		step(a, R.id.tenths, 5);
		step(a, R.id.hundredths, 1);
		assertEquals("1500", digits(a));
		// With tenths back at 4 the value is under the cap, so hundredths can move again, giving
		// 1410.
		step(a, R.id.tenths, -1);
		step(a, R.id.hundredths, 1);
		assertEquals("1410", digits(a));
	}

	@Test
	public void stopSavesTheSettingsAndStartReadsThemBack() {
		saved().edit().putBoolean("sound", true).putBoolean("showHelp", false).commit();
		ActivityController<JegsPerfectStart> first = Robolectric.buildActivity(JegsPerfectStart.class).setup();
		shadowOf(first.get()).clickMenuItem(R.id.btnoptions);
		step(first.get(), R.id.ones, 1);
		step(first.get(), R.id.hundredths, 1);
		first.get().findViewById(R.id.updateReactionTime).performClick();
		// Stopping writes the settings, so the seeded sound and showHelp values survive the round
		// trip.
		first.pause().stop();
		assertTrue(saved().getBoolean("sound", false));
		assertFalse(saved().getBoolean("showHelp", true));

		JegsPerfectStart again = start();
		shadowOf(again).clickMenuItem(R.id.btnoptions);
		// Ones 1 and hundredths 1 were set before stopping, so the new activity reads back 1010.
		assertEquals("1010", digits(again));
	}

	@Test
	public void backAndHomeReturnToTheMainScreen() {
		JegsPerfectStart a = pick(start(), 1);
		a.onBackPressed();
		assertNotNull(a.findViewById(R.id.jegsWebsite));
		shadowOf(a).clickMenuItem(R.id.btnoptions);
		a.onBackPressed();
		assertNotNull(a.findViewById(R.id.jegsWebsite));
		pick(a, 2);
		// The action bar's home item also returns to the main screen from the full tree.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertNotNull(a.findViewById(R.id.jegsWebsite));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void websiteButtonOpensTheVendorSite() {
		assertWebsiteOpens(start(), "http://www.vendor.example");
	}
}
