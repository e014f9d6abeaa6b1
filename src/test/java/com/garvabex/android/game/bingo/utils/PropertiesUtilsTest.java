/*
 * Tests PropertiesUtils against Robolectric's SharedPreferences. A map stored under a package,
 * name and version reads back through getAppPreferences. A null value removes its key, and each
 * version has a store of its own.
 */
package com.garvabex.android.game.bingo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertiesUtilsTest {

	@Test
	public void storedValuesReadBackUntilRemovedInTheirVersionOnly() {
		Context context = RuntimeEnvironment.getApplication();
		Map<String, String> values = new HashMap<String, String>();
		values.put(Constants.PREF_KEY_AVATAR, "avatar.png");
		values.put(Constants.PREF_KEY_NUMBER_DELAY, "3");
		PropertiesUtils.storeProperties(context, "pkg", "Main", values, "2");
		SharedPreferences preferences = PropertiesUtils.getAppPreferences(context, "pkg", "Main", "2");
		assertEquals("avatar.png", preferences.getString(Constants.PREF_KEY_AVATAR, null));

		// HashMap accepts a null value, and the next store turns it into removing the avatar key.
		values.put(Constants.PREF_KEY_AVATAR, null);
		PropertiesUtils.storeProperties(context, "pkg", "Main", values, "2");
		// The preferences object that was read before the second store already shows the removal.
		assertFalse(preferences.contains(Constants.PREF_KEY_AVATAR));
		assertEquals("3", preferences.getString(Constants.PREF_KEY_NUMBER_DELAY, null));
		assertFalse(PropertiesUtils.getAppPreferences(context, "pkg", "Main", "3").contains(Constants.PREF_KEY_NUMBER_DELAY));
	}
}
