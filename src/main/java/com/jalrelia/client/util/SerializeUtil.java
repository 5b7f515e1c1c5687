package com.jalrelia.client.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves a Serializable object to a file and reads it back; failures are logged, never thrown.
 */
public class SerializeUtil {

	private static final String LOG_TAG = SerializeUtil.class.getSimpleName();

	public static void saveObjectToFile(Object obj, String path) {
		ObjectOutputStream out = null;
		try {
			// An existing file at path is overwritten; obj must be Serializable, or the failure is
			// only logged.
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(obj);
		} catch (Exception e) {
			Log.e(LOG_TAG, "save " + path + ": " + e);
		} finally {
			try {
				if (out != null) {
					// Close failures are ignored.
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** The object stored at path, or null when the file is missing or unreadable. */
	public static Object restoreObjectFromCache(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Exception e) {
			// Logged at debug level, so release builds show nothing for a missing file.
			Log.d(LOG_TAG, "restore " + path + ": " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
