/*
 * Throttles repeated work by storing, per action, the epoch-millisecond time it last ran in the
 * "refresh_control" preferences. Each check and save pair shares one key: a caller checks, does
 * the work, then saves, so the check stays false until the interval passes. The intervals are
 * SESSION_TIMEOUT for login, 24 hours for the update check and cache size, 15 minutes for popular
 * news and 3 hours for the channel list.
 */
package com.jalrelia.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;

/**
 * Time throttles: each check is true when its action was never recorded or was recorded longer ago
 * than its interval. clearAllRecords() makes every check true again.
 */
public class RefreshControlUtil {

	private static final String PREFS = "refresh_control";
	private static final String LAST_LOGIN = "last_login";
	private static final String LAST_CHECK_UPDATE = "last_check_update";
	private static final String LAST_POPULAR_NEWS = "last_popular_news";
	private static final String LAST_CHANNEL_LIST = "last_channel_list";
	private static final String LAST_CACHE_SIZE = "last_cache_size";

	private static final long HOUR = 60 * 60 * 1000L;

	private static SharedPreferences prefs() {
		return HipuApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static boolean expired(String key, long interval) {
		long t = prefs().getLong(key, 0);
		// 0 is getLong's default and means never recorded. Math.abs measures distance in either
		// direction, so a saved time ahead of a clock that moved back also expires. Example with
		// 15 minutes: saved at 10:00, a check at 10:10 gives false and a check at 10:16 gives
		// true.
		return t == 0 || Math.abs(System.currentTimeMillis() - t) > interval;
	}

	private static void save(String key) {
		prefs().edit().putLong(key, System.currentTimeMillis()).commit();
	}

	public static boolean checkNeedLogin() {
		return expired(LAST_LOGIN, HipuConstants.SESSION_TIMEOUT);
	}

	public static void saveLastLoginTime() {
		save(LAST_LOGIN);
	}

	public static boolean checkNeedCheckUpdate() {
		return expired(LAST_CHECK_UPDATE, 24 * HOUR);
	}

	public static void saveCheckUpdateTime() {
		save(LAST_CHECK_UPDATE);
	}

	public static boolean checkNeedUpdatePopularNews() {
		// HOUR / 4 is 900000 ms, 15 minutes.
		return expired(LAST_POPULAR_NEWS, HOUR / 4);
	}

	public static void savePopularNewsUpdateTime() {
		save(LAST_POPULAR_NEWS);
	}

	public static boolean checkNeedUpdateChannelList() {
		return expired(LAST_CHANNEL_LIST, 3 * HOUR);
	}

	public static void saveUserChannelUpdateTime() {
		save(LAST_CHANNEL_LIST);
	}

	public static boolean checkNeedCalculateCacheSize() {
		return expired(LAST_CACHE_SIZE, 24 * HOUR);
	}

	public static void saveCalculateCacheTime() {
		save(LAST_CACHE_SIZE);
	}

	public static void clearAllRecords() {
		// Removes every key in this file, so each check reads 0 and returns true.
		prefs().edit().clear().commit();
	}
}
