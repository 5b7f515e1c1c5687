/*
 * Parses one comment into its text, creation time and the commenter's name and icon URL from a
 * nested "user" object, returning null for a null input.
 */
package com.jalrelia.client.data;

import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = WeiboComment.class.getName();
	public String text = null;
	public String time = null;
	public String name = null;
	public String iconUrl = null;

	public static WeiboComment fromJSON(JSONObject object) {
		WeiboComment comment = null;

		if (object != null) {
			comment = new WeiboComment();
			comment.text = JsonUtil.readStringFromJson(object, "text");
			comment.time = JsonUtil.readStringFromJson(object, "created_at");
			// text and time are read before this block, so a comment without a "user" object still
			// comes back with them set and only name and iconUrl null.
			try {
				JSONObject userObject = object.getJSONObject("user");
				comment.name = JsonUtil.readStringFromJson(userObject, "name");
				comment.iconUrl = JsonUtil.readStringFromJson(userObject,
						"profile_image_url");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.v(LOG_TAG, "Can't find user info in comment");
			}
		}
		return comment;
	}
}
