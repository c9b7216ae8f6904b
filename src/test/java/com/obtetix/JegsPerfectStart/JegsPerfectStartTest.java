/*
 * Robolectric tests drive this package's activity through its main, tree and options screens using
 * the shared Screens helpers. They cover the sound toggle and whether it survives a restart,
 * start-sound playback and release timing on both trees, the instruction dialogs, the caps on the
 * options digits, the ways back to the main screen and the website button. Before each test the
 * start sound is registered, and each MediaPlayer created is recorded in played in creation order.
 */
package com.obtetix.JegsPerfectStart;

import static com.welvedex.PerfectStart.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.welvedex.PerfectStart.R;

@RunWith(RobolectricTestRunner.class)
public class JegsPerfectStartTest {

	private final List<MediaPlayer> played = new ArrayList<MediaPlayer>();

	/** The host's part: Robolectric's MediaPlayer plays only media it has been told of. */
	@Before
	public void knowTheStartSound() {
		// The URI joins the package name and the raw resource id and must match the data source
		// the player is given; the media lasts 300 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.welvedex.PerfectStart/" + R.raw.jeeegs),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
	}

	private static JegsPerfectStart start() {
		return Robolectric.buildActivity(JegsPerfectStart.class).setup().get();
	}

	/**
	 * The sound button's background level holds the sound setting: 0 on a fresh start, 1 after one
	 * click.
	 */
	private static int soundLevel(JegsPerfectStart a) {
		return a.findViewById(R.id.sound).getBackground().getLevel();
	}

	@Test
	public void soundButtonAndItsViewFlipSoundAndTheChoiceIsKept() {
		ActivityController<JegsPerfectStart> first = Robolectric.buildActivity(JegsPerfectStart.class).setup();
		JegsPerfectStart a = first.get();
		assertEquals(0, soundLevel(a));
		a.findViewById(R.id.sound).performClick();
		assertEquals(1, soundLevel(a));
		a.findViewById(R.id.soundView).performClick();
		assertEquals(0, soundLevel(a));
		a.findViewById(R.id.sound).performClick();
		first.pause().stop();

		JegsPerfectStart again = start();
		assertEquals(1, soundLevel(again));
		// Level 1 is the muted state: once it is restored in the new activity, a tree click
		// creates no player, while the default level 0 in the next test plays.
		again.findViewById(R.id.protree).performClick();
		assertTrue(played.isEmpty());
	}

	@Test
	public void treeButtonsPlayTheStartSoundAndTimeTheRelease() throws Exception {
		JegsPerfectStart a = start();
		a.findViewById(R.id.protree).performClick();
		assertTrue(played.get(0).isPlaying());
		holdThrough(a, true);
		assertTrue(((TextView) a.findViewById(R.id.results)).getText().toString().endsWith(" s"));
		// The release comes about 200 ms of real time after the last light, and 0.06 s is the
		// allowed spread.
		assertEquals(0.280, result(a), 0.06);
		releaseEarly(a, true);
		// An early release leaves level 7 on the pro tree and 5 on the full tree, with a negative
		// time.
		assertEquals(7, level(a));
		assertTrue(result(a) < 0);

		a.onBackPressed();
		a.findViewById(R.id.fulltree).performClick();
		assertTrue(played.get(1).isPlaying());
		holdThrough(a, false);
		assertEquals(0.280, result(a), 0.06);
		releaseEarly(a, false);
		assertEquals(5, level(a));
		assertTrue(result(a) < 0);
	}

	@Test
	public void infoButtonsShowTheInstructions() {
		JegsPerfectStart a = start();
		a.findViewById(R.id.infoButton).performClick();
		AlertDialog onMain = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(onMain.isShowing());
		assertEquals(a.getString(R.string.Instructions), shadowOf(onMain).getMessage().toString());
		a.findViewById(R.id.protree).performClick();
		a.findViewById(R.id.infoButton).performClick();
		AlertDialog onTree = ShadowAlertDialog.getLatestAlertDialog();
		// Each screen builds its own dialog, both showing the same instructions text.
		assertNotSame(onMain, onTree);
		assertEquals(a.getString(R.string.Instructions), shadowOf(onTree).getMessage().toString());
	}

	@Test
	public void optionsCapTheDelayAndUpdateKeepsTheDigits() {
		JegsPerfectStart a = start();
		a.findViewById(R.id.options).performClick();
		assertEquals("0000", digits(a));
		// At ones 1 the tenths stop at 5, and at 1.5 s the hundredths press changes nothing, so
		// eight tenths presses still end at 1500.
		step(a, R.id.ones, 1);
		step(a, R.id.tenths, 8);
		step(a, R.id.hundredths, 1);
		assertEquals("1500", digits(a));
		// From 1500: ones goes to 0, tenths from 5 down to 3 and hundredths up to 5, giving 0350.
		step(a, R.id.ones, -1);
		step(a, R.id.tenths, -2);
		step(a, R.id.hundredths, 5);
		assertEquals("0350", digits(a));
		a.findViewById(R.id.updateReactionTime).performClick();
		assertNotNull(a.findViewById(R.id.protree));
		a.findViewById(R.id.options).performClick();
		assertEquals("0350", digits(a));
	}

	@Test
	public void backControlsAndTheMenuReturnToTheMainScreen() {
		JegsPerfectStart a = start();
		// There are four ways back: the back button, its layout, the system back key, and
		// rebuilding the options menu then running the looper.
		Runnable[] backs = { () -> a.findViewById(R.id.backButton).performClick(),
				() -> a.findViewById(R.id.backButtonLayout).performClick(), a::onBackPressed, () -> {
					a.invalidateOptionsMenu();
					idle(0);
				} };
		for (Runnable back : backs) {
			a.findViewById(R.id.protree).performClick();
			assertNotNull(a.findViewById(R.id.jegsButton));
			back.run();
			assertNotNull(a.findViewById(R.id.protree));
		}
		// Back on the main screen finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void websiteButtonOpensTheSpeedShopSite() {
		assertWebsiteOpens(start(), "http://www.speedshop.example");
	}
}
