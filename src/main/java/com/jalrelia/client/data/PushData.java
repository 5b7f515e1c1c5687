/*
 * Parses a push message whose "payload" object carries rid and rtype, plus a nested "aps" object
 * with alert text, badge count and sound.
 */
package com.jalrelia.client.data;

import com.jalrelia.client.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushData {

	public String title = null;
	public int badge = 0;
	public String sound = "default";
	public String rid = null;
	public String rtype = null;

	public static PushData fromJson(JSONObject json) {
		PushData pushData = null;
		try {
			if (json == null)
				return null;
			pushData = new PushData();
			// A missing payload or aps throws JSONException, which is caught, so the object comes
			// back with only the fields read before the failure; a null json gives null.
			JSONObject payloadJson = json.getJSONObject("payload");
			pushData.rid = JsonUtil.readStringFromJson(payloadJson, "rid");
			pushData.rtype = JsonUtil.readStringFromJson(payloadJson, "rtype");

			JSONObject apsJson = payloadJson.getJSONObject("aps");
			pushData.title = JsonUtil.readStringFromJson(apsJson, "alert");
			pushData.badge = JsonUtil.readIntFromJson(apsJson, "badge", 0);
			pushData.sound = JsonUtil.readStringFromJson(apsJson, "sound");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushData;
	}
}
