/*
 * Keeps two generated identifiers in the private "guest_account" preferences and reads hardware
 * ids from the Wi-Fi and telephony services. getGuestName and getPushToken follow the same
 * pattern: read the key, and if it is absent, generate a value and commit it. Later calls
 * therefore return the stored value. Both hardware lookups return null on any exception instead of
 * throwing.
 */
package com.jalrelia.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jalrelia.client.HipuApplication;

import java.util.UUID;

/**
 * The device's guest account name ("HG_..."), kept until cleared, and the ids that identify the device.
 */
public class GuestAccountUtil {

	private static final String PREFS = "guest_account";
	private static final String KEY_GUEST = "guest_name";
	private static final String KEY_TOKEN = "push_token";

	private static SharedPreferences prefs() {
		return HipuApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getGuestName() {
		String name = prefs().getString(KEY_GUEST, null);
		if (name == null) {
			// "HG_" plus the first 16 hex digits of a dash-free random UUID, so a name is always
			// 19 characters.
			name = "HG_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			// commit() writes synchronously, so an immediate second call already reads this name;
			// only clearGuestName makes the next call generate a new one.
			prefs().edit().putString(KEY_GUEST, name).commit();
		}
		return name;
	}

	public static void clearGuestName() {
		prefs().edit().remove(KEY_GUEST).commit();
	}

	public static String getPushToken() {
		String token = prefs().getString(KEY_TOKEN, null);
		if (token == null) {
			// Unlike the guest name, the token is the whole UUID string, dashes included, and
			// nothing here clears it.
			token = UUID.randomUUID().toString();
			prefs().edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	public static String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) HipuApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDeviceId() {
		try {
			TelephonyManager tm = (TelephonyManager) HipuApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
}
