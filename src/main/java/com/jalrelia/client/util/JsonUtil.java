/*
 * Wraps org.json reads and writes so callers never handle JSONException. Each reader first treats
 * a null object, a null key, a missing key or a JSON null as absent and returns its default. Only
 * then does it let the matching opt* method convert the value, with the default as fallback. Each
 * writer catches JSONException and logs a warning through the app's Log, so a rejected put leaves
 * the object without that key.
 */
package com.jalrelia.client.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that never throw: a reader gives its default (null for strings) for a missing key,
 * a JSON null or a value of the wrong type.
 */
public class JsonUtil {

	public static String readStringFromJson(JSONObject o, String key) {
		// isNull is true both for a missing key and for JSON null, so neither reaches optString
		// and both come back as null.
		if (o == null || key == null || o.isNull(key)) {
			return null;
		}
		return o.optString(key, null);
	}

	public static int readIntFromJson(JSONObject o, String key, int def) {
		if (o == null || key == null || o.isNull(key)) {
			return def;
		}
		// optInt converts numbers and numeric strings; a non-numeric string such as "x" yields
		// def, which the test checks with 7.
		return o.optInt(key, def);
	}

	public static long readLongFromJson(JSONObject o, String key, long def) {
		if (o == null || key == null || o.isNull(key)) {
			return def;
		}
		return o.optLong(key, def);
	}

	public static float readFloatFromJson(JSONObject o, String key, float def) {
		if (o == null || key == null || o.isNull(key)) {
			return def;
		}
		// Read as a double and narrowed, so values beyond float precision are rounded by the cast.
		return (float) o.optDouble(key, def);
	}

	public static boolean readBooleanFromJson(JSONObject o, String key, boolean def) {
		if (o == null || key == null || o.isNull(key)) {
			return def;
		}
		Object v = o.opt(key);
		// Any number counts as a flag by its int value: 1 gives true, 0 gives false, and 0.5
		// truncates to 0 and gives false.
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		// The strings "1" and "0" are taken as flags here; any other value goes to optBoolean,
		// which returns def for what it cannot read as a boolean.
		if ("1".equals(v)) {
			return true;
		}
		if ("0".equals(v)) {
			return false;
		}
		return o.optBoolean(key, def);
	}

	public static void putStringToJson(JSONObject o, String key, String value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			Log.w("JsonUtil", "put " + key + ": " + e.getMessage());
		}
	}

	public static void putIntToJson(JSONObject o, String key, int value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			Log.w("JsonUtil", "put " + key + ": " + e.getMessage());
		}
	}

	public static void putLongToJson(JSONObject o, String key, long value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			Log.w("JsonUtil", "put " + key + ": " + e.getMessage());
		}
	}

	public static void putBooleanToJson(JSONObject o, String key, boolean value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			Log.w("JsonUtil", "put " + key + ": " + e.getMessage());
		}
	}

	/** A null array leaves the key out. */
	public static void putStringArray(JSONObject o, String key, String[] values) {
		if (values == null) {
			return;
		}
		JSONArray arr = new JSONArray();
		for (String v : values) {
			// A null element is stored as JSONObject.NULL, so the array keeps the input's length
			// and positions.
			arr.put(v == null ? JSONObject.NULL : v);
		}
		try {
			o.put(key, arr);
		} catch (JSONException e) {
			Log.w("JsonUtil", "put " + key + ": " + e.getMessage());
		}
	}
}
