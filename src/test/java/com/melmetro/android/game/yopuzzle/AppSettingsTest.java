/*
 * Checks under Robolectric that AppSettings starts from its defaults and that each setter's value
 * reaches a second instance after load.
 */
package com.melmetro.android.game.yopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	/** Defaults, then each setter's value kept for the next instance, and the run count. */
	@Test
	public void settingsAreKept() {
		Context context = RuntimeEnvironment.getApplication();
		AppSettings settings = new AppSettings(context);
		settings.load();
		assertTrue(settings.soundEnabled);
		assertFalse(settings.jigsawSortEnabled);
		// The run count is 1 on the first load and 2 on the next, so each load counts one run;
		// this holds only if nothing loaded the settings earlier in this test's application.
		assertEquals(1, settings.runCount);

		settings.setSoundEnabled(false);
		settings.setMusicEnabled(false);
		settings.setJigsawSort(true);
		settings.setSavePicture(false);
		settings.setWallpaper(false);
		settings.setBannerAd(false);
		settings.setRatedGame(true);
		settings.setScreenMode(3);
		settings.setMasterName("Ann");

		// A new instance rather than getInstance, so the asserted values come from what the
		// setters stored, not from the first object's fields.
		AppSettings next = new AppSettings(context);
		next.load();
		assertFalse(next.soundEnabled || next.musicEnabled || next.savePictureEnabled || next.wallpaperEnabled || next.bannerAdEnabled);
		assertTrue(next.jigsawSortEnabled && next.ratedGame);
		assertEquals(3, next.screenMode);
		assertEquals("Ann", next.masterName);
		assertEquals(2, next.runCount);
	}
}
