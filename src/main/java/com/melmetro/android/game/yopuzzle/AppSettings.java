/*
 * Process-wide settings object backed by the default SharedPreferences. load() copies the stored
 * values into the public fields, using defaults for missing keys, and bumps the stored run count.
 * Each setter writes the preference first through a save helper and then updates the field, so
 * field and storage agree. Fields read before load() hold only their Java defaults or
 * initializers.
 */
package com.melmetro.android.game.yopuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings stored per application.
 */
public class AppSettings {

	public int pieceCount;
	public float zoomLevel;
	public int selectedIndex;
	public int screenMode;
	public boolean savePictureEnabled;
	public boolean wallpaperEnabled;
	public boolean bannerAdEnabled;
	public boolean autoStart = true;
	public String masterName;
	public boolean ratedGame;
	public long runCount;
	public boolean jigsawSortEnabled = false;
	public boolean soundEnabled;
	public boolean musicEnabled;
	/**
	 * Created lazily by getInstance without locking; the context of the first caller is the one
	 * kept.
	 */
	private static AppSettings instance = null;
	private SharedPreferences preferences;

	public AppSettings(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static AppSettings getInstance(Context context) {
		if ( instance == null ) {
			instance = new AppSettings(context);
		}
		return instance;
	}
	
	/**
	 * Accepts 1 to 8 only; the default of 0 that load() uses for a missing screen_mode fails this
	 * check.
	 */
	public static boolean isValidScreenMode(int mode) {
		return (mode > 0 && mode < 9 );
	}

	public void load() {

		this.soundEnabled = this.preferences.getBoolean("enable_sound", true);
		this.musicEnabled = this.preferences.getBoolean("enable_music", true);
		
		this.savePictureEnabled = this.preferences.getBoolean("enable_save_picture", true);
		this.wallpaperEnabled = this.preferences.getBoolean("enable_set_wallpaper", true);
		this.bannerAdEnabled = this.preferences.getBoolean("enable_banner_ad", true);
		this.jigsawSortEnabled = this.preferences.getBoolean("enable_jigsaw_sort", false);
		this.ratedGame = this.preferences.getBoolean("rated_game", false);
        this.masterName = this.preferences.getString("master_name", "");
		this.screenMode = this.preferences.getInt("screen_mode", 0);
		// The field keeps the stored value and only the preference gets runCount+1: the first load
		// gives 1 and stores 2, the next gives 2, so each load() call numbers itself from 1.
		this.runCount = this.preferences.getLong("run_count", 1l);
		incrementRunCount();
	}
	
	public void setScreenMode(int mode) {
		saveInt("screen_mode", mode);
		this.screenMode = mode;
	}

	public void setMasterName(String name) {
		saveString("master_name", name);
		this.masterName = name;
	}

	public void saveInt(String name, int value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(name, value);
		// commit() writes synchronously on the calling thread, and every save helper opens its own
		// editor, so each setter is one separate write.
		editor.commit();
	}

	public void saveLong(String name, long value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(name, value);
		editor.commit();
	}

	public void saveString(String name, String value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public void saveBoolean(String name, boolean value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}
	
	public void setSavePicture(boolean enable) {
		saveBoolean("enable_save_picture", enable);
		this.savePictureEnabled = enable;
	}
	
	public int getIntPref(String pref, int defaultValue) {
		return this.preferences.getInt(pref, defaultValue);
	}

	public String getStringPref(String pref, String defaultValue) {
		return this.preferences.getString(pref, defaultValue);
	}

	public void incrementRunCount() {
		saveLong("run_count", this.runCount+1);
	}

	public void setWallpaper(boolean enable) {
		saveBoolean("enable_set_wallpaper", enable);
		this.wallpaperEnabled = enable;
	}

	public String getUserName() {
		// No field or setter here covers user_name; it is read straight from the preferences with
		// a null default.
		return this.preferences.getString("user_name", null);
	}

	public void setMusicEnabled(boolean enabled) {
		saveBoolean("enable_music", enabled);
		this.musicEnabled = enabled;
	}

	public void setSoundEnabled(boolean enabled) {
		saveBoolean("enable_sound", enabled);
		this.soundEnabled = enabled;
	}

	public void setBannerAd(boolean enable) {
		saveBoolean("enable_banner_ad", enable);
		this.bannerAdEnabled = enable;
	}

	public void setJigsawSort(boolean enable) {
		saveBoolean("enable_jigsaw_sort", enable);
		this.jigsawSortEnabled = enable;
	}

	public void setRatedGame(boolean rated) {
		saveBoolean("rated_game", rated);
		this.ratedGame = rated;
	}
	
}
