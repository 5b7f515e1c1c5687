/*
 * Builds one social role from a JSON object, returning null for a null object.
 */
package com.jalrelia.client.data;

import com.jalrelia.client.util.JsonUtil;

import org.json.JSONObject;

public class SocialRole {

	public String icon = null;
	public String name = null;
	public String id = null;
	public boolean selected;

	public static SocialRole fromJson(JSONObject object) {
		SocialRole role = null;

		if (object != null) {
			role = new SocialRole();
			role.icon = JsonUtil.readStringFromJson(object, "icon");
			// Reads the same "display" and "word_id" keys as Keyword; selected is not read here
			// and stays false.
			role.name = JsonUtil.readStringFromJson(object, "display");
			role.id = JsonUtil.readStringFromJson(object, "word_id");
		}
		return role;
	}
}
