/*
 * Routes logging through android.util.Log, dropping verbose and debug messages unless
 * BuildConfig.DEBUG; info, warning and error always go out. Each message passes through
 * String.valueOf, so a null msg logs as "null" instead of failing.
 */
package com.jalrelia.client.util;

import com.jalrelia.client.BuildConfig;

/**
 * The app's log: android.util.Log, with verbose and debug output kept for debug builds.
 */
public class Log {

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
