package com.garvabex.android.game.bingo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Wraps SharedPreferences files whose names are built from the package, the activity and an
 * optional version.
 */
public class PropertiesUtils {

	/**
	 * Stores a list of string values using the specified context or the specified package name
	 * 
	 * @param context
	 *          the context to use as a key if no packageName is specified
	 * @param packageName
	 *          if not null, use the specified package name to get the shared preferences
	 * @param info
	 *          the key-value info to save, if value is null then key is removed
	 * @param versionApp
	 *          version suffix, like build number or version code, or null if nothing is appended
	 */
	public static void storeProperties(Context context, String packageName, String activityName, Map<String, String> info,
		String versionApp) {
		SharedPreferences pref = getAppPreferences(context, packageName, activityName, versionApp);
		SharedPreferences.Editor editor = pref.edit();
		for (Map.Entry<String, String> prop : info.entrySet()) {
			// A null value removes the key instead of storing it.
			if (prop.getValue() == null) editor.remove(prop.getKey());
			else editor.putString(prop.getKey(), prop.getValue());
		}
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Returns the application preferences for current application context
	 * 
	 * @param context
	 *          the context
	 * @return the the shared preferences instance for the specified context
	 */
	public static SharedPreferences getAppPreferences(Context context) {
		// Uses the file named "<package>.NoSpecificActivity".
		return getAppPreferences(context, null, null, null);
	}

	/**
	 * Returns the shared preferences for the specified application context and the package name
	 * 
	 * @param context
	 *          the context
	 * @param packageName
	 *          if not null, use the specified package name to get the shared preferences
	 * @return the the shared preferences instance for the specified context and package name
	 */
	public static SharedPreferences getAppPreferences(Context context, String packageName, String activityName) {
		return getAppPreferences(context, packageName, activityName, null);
	}

	/**
	 * Returns the shared preferences for the specified application context and the package name
	 * 
	 * @param context
	 *          the context
	 * @param packageName
	 *          if not null, use the specified package name to get the shared preferences
	 * @param versionApp
	 *          version suffix, like build number or version code, or null if nothing is appended
	 * @return the the shared preferences instance for the specified context and package name
	 */
	public static SharedPreferences getAppPreferences(Context context, String packageName, String activityName,
		String versionApp) {
		// For example, package "pkg", a null activity and version "12" give
		// "pkg.NoSpecificActivity.12". Changing any part selects a different file, so values
		// stored under one version are not visible under another.
		if (packageName == null) packageName = context.getPackageName();
		if (activityName == null) activityName = "NoSpecificActivity";
		String vers = "";
		if (versionApp != null) vers = "." + versionApp;
		return context.getSharedPreferences(packageName + "." + activityName + vers, Context.MODE_PRIVATE);
	}
}
