/*
 * Shared preference keys, avatar archive paths and an activity constant used across the game.
 */
package com.garvabex.android.game.bingo.utils;

public class Constants {

	// preferences keys
	public static final String PREF_KEY_BG_MUSIC = "PREF_KEY_BG_MUSIC";
	public static final String PREF_KEY_NUMBER_DELAY = "PREF_KEY_NUMBER_DELAY";
	public static final String PREF_KEY_AVATAR = "PREF_KEY_AVATAR";
	public static final String PREF_KEY_AVATAR_DOWNLOADED = "PREF_KEY_AVATAR_DOWNLOADED";
	public static final String PREF_KEY_AVATAR_CHOSEN = "PREF_KEY_AVATAR_CHOSEN";

	public final static String AVATAR_DOWNLOAD_ARCHIVE_NAME = "avatars.zip";
	// dropbox
	public final static String AVATAR_DOWNLOAD_URL = "https://dl.dropboxusercontent.com/s/YOUR_SHARE_ID/avatars.zip?dl=1&token_hash=YOUR_TOKEN_HASH";
	/**
	 * Built from the archive name, giving a path with no leading slash:
	 * mnt/sdcard/Download/avatars.zip.
	 */
	public final static String AVATAR_DOWNLOAD_PATH = "mnt/sdcard/Download/" + AVATAR_DOWNLOAD_ARCHIVE_NAME;
	public final static String AVATAR_UNZIP_PATH = "mnt/sdcard/DCIM/Camera/";

	public final static int ACTIVITY_SELECT_AVATAR = 78;
}
