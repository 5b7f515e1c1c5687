/*
 * Reads update details (version, download url, description and mini_version) from a JSON object,
 * returning null only when the object itself is null.
 */
package com.jalrelia.client.data;

import com.jalrelia.client.util.JsonUtil;

import org.json.JSONObject;

public class UpdateVersionInfo {
	public String version = null;
	public String url = null;
	public String description = null;
	public String mini_version = null;

	public static UpdateVersionInfo fromJSON(JSONObject jsonObject) {
		UpdateVersionInfo updateVersionInfo = null;
		if (jsonObject == null) {
			return updateVersionInfo;
		} else {
			// No key is required, so an object without any of them still gives a non-null result.
			updateVersionInfo = new UpdateVersionInfo();
			updateVersionInfo.version = JsonUtil.readStringFromJson(jsonObject,
					"version");

			updateVersionInfo.url = JsonUtil.readStringFromJson(jsonObject,
					"url");
			updateVersionInfo.description = JsonUtil.readStringFromJson(
					jsonObject, "description");
			// The JSON key is hyphenated, "mini-version", unlike the field name.
			updateVersionInfo.mini_version = JsonUtil.readStringFromJson(
					jsonObject, "mini-version");
		}

		return updateVersionInfo;
	}
}
