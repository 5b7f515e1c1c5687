/*
 * Reads and writes single int and boolean values in the preferences file named by
 * HipuConstants.OEM_APPID. Writes commit synchronously, so a read right afterwards sees the new
 * value. A boolean never written reads false, while an int read gives the caller's default.
 */
package com.jalrelia.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;

/**
 * The app's own settings, kept in the "hipu" preferences.
 */
public class SettingsUtil {

	private static SharedPreferences prefs() {
		return HipuApplication.getApplication().getSharedPreferences(HipuConstants.OEM_APPID, Context.MODE_PRIVATE);
	}

	public static int readIntWithWantedDefault(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void writeInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static boolean readBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public static void writeBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
