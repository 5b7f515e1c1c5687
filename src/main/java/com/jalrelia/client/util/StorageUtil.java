package com.jalrelia.client.util;

import android.os.Environment;

import com.jalrelia.client.HipuApplication;

import java.io.File;

/**
 * Where the app keeps its files: account and list caches under the internal base, images under the
 * external base (internal storage when no external storage is mounted).
 */
public class StorageUtil {

	private static final String LOG_TAG = StorageUtil.class.getSimpleName();

	public static void initCachePath() {
		// "users" holds the per-user directories that clearUserCache deletes.
		new File(getInternalCacheBasePath(), "users").mkdirs();
		new File(getImageCachePath()).mkdirs();
	}

	public static String getInternalCacheBasePath() {
		return HipuApplication.getApplication().getFilesDir().getAbsolutePath();
	}

	public static String getExternalCacheBasePath() {
		File dir = null;
		// Without mounted external storage, or when getExternalCacheDir gives null, the internal
		// cache directory is used.
		if (isExternalStorageWritable()) {
			dir = HipuApplication.getApplication().getExternalCacheDir();
		}
		if (dir == null) {
			dir = HipuApplication.getApplication().getCacheDir();
		}
		// The base can switch between external and internal storage as media comes and goes, so
		// images cached on one are not found on the other.
		return dir.getAbsolutePath();
	}

	public static String getImageCachePath() {
		return getExternalCacheBasePath() + "/images";
	}

	/** The image's file for a size code (0 original, 1 large, 2 article, 3 list, 4 weibo, 5 custom). */
	public static String getCacheFileName(String url, int size) {
		return getImageCachePath() + "/" + EncryptUtil.generateCRC32(url) + "_" + size;
	}

	public static File getCachedFile(String url, int size, boolean createDir) {
		File f = new File(getCacheFileName(url, size));
		if (createDir) {
			// The images directory may not exist on the current base, so create it on demand.
			f.getParentFile().mkdirs();
		}
		return f;
	}

	/** Deletes the WebView's legacy cache files; runs off the UI thread. */
	public static void clearWebCache() {
		HipuApplication app = HipuApplication.getApplication();
		app.getDatabasePath("webviewCache.db").delete();
		// Also removes the webviewCache directory itself.
		deleteRecursive(new File(app.getCacheDir(), "webviewCache"));
	}

	public static void clearUserCache(String userId) {
		deleteRecursive(new File(getInternalCacheBasePath() + "/users/" + userId));
		// userData is one file outside the per-user directories and is removed whatever userId is.
		new File(getInternalCacheBasePath() + "/userData").delete();
	}

	/**
	 * A missing path counts 0, as does a directory whose listing fails.
	 */
	public static long dirSize(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				size += dirSize(c);
			}
		}
		return size;
	}

	public static void deleteRecursive(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		// Children go first, since File.delete fails on a non-empty directory.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursive(c);
			}
		}
		// A failure is logged, not thrown, and the walk goes on.
		if (!f.delete()) {
			Log.w(LOG_TAG, "can't delete " + f);
		}
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
