/*
 * Parses one microblog post from JSON into flat fields, reading the poster's details from a nested
 * "user" object and keeping only the first entry of a "links" array. A null input returns null.
 * Otherwise a JSONException from a nested read is caught, parsing stops and the post is still
 * returned with the later fields at their defaults. mid and idstr are not set by the parser.
 */
package com.jalrelia.client.data;

import com.jalrelia.client.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weibo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String _id = null;
	public String mid = null;
	public String idstr = null;
	public int reposts_count = 0;
	public int comments_count = 0;
	public String text = null;
	public String createTime = null;
	public String link = null;
	public String uid = null;
	public String uname = null;
	public String userImage = null;
	public String pic_large = null;
	public String pic_small = null;

	public static Weibo parseFromJSON(JSONObject weiboData) {
		Weibo weibo = null;

		if (weiboData != null) {
			weibo = new Weibo();
			try {
				weibo._id = JsonUtil.readStringFromJson(weiboData, "_id");
				weibo.reposts_count = JsonUtil.readIntFromJson(weiboData,
						"reposts_count", 0);
				weibo.comments_count = JsonUtil.readIntFromJson(weiboData,
						"comments_count", 0);
				weibo.text = JsonUtil.readStringFromJson(weiboData, "text");
				weibo.createTime = JsonUtil.readStringFromJson(weiboData,
						"created_at");
				if (weiboData.has("links")) {
					JSONArray linkArray = weiboData.getJSONArray("links");
					// An empty links array leaves link null.
					if (linkArray != null && linkArray.length() > 0) {
						weibo.link = linkArray.getString(0);
					}
				}

				if (weiboData.has("user")) {

					JSONObject userObject = weiboData.getJSONObject("user");
					weibo.uid = JsonUtil.readStringFromJson(userObject, "id");
					weibo.uname = JsonUtil
							.readStringFromJson(userObject, "name");
					weibo.userImage = JsonUtil.readStringFromJson(userObject,
							"profile_image_url");
				}

				// The picture URLs are read last, so a failure in links or user leaves both of
				// them null.
				weibo.pic_large = JsonUtil.readStringFromJson(weiboData,
						"original_pic");
				weibo.pic_small = JsonUtil.readStringFromJson(weiboData,
						"original_pic_small");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return weibo;
	}
}
