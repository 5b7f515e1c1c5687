/*
 * Models one news item that fromJSON parses from a JSON document. It reads the flat fields first,
 * then image URL strings, related ids, an optional topic object and up to three related documents,
 * each turned into a reduced News. fromJSON returns an object even on error: a parse failure is
 * logged and ends parsing, and the fields read so far stay in place. Two items are equal only when
 * both have the same non-empty docid.
 */
package com.jalrelia.client.data;

import android.text.TextUtils;

import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class News implements Serializable {

	private static final long serialVersionUID = 5L;

	public String docid = null;
	public String category = null;
	public String date = null;
	public String image = null;
	public boolean isFavorite = false;
	public boolean isLike = false;
	public List<String> imageUrls = new LinkedList<String>();
	public List<String> keywords = new LinkedList<String>();
	public List<String> topicNewsList = new LinkedList<String>();
	public List<News> relatedNewsList = new LinkedList<News>();
	public int likeCount = 0;
	public int commentCount = 0;
	public String source = null;
	public String title = null;
	public String topicTitle;
	public String url = null;
	public String keywordType = null;
	public String content;
	public String topicCoverImage = null;
	public int topicId = 0;
	public String channelId = null;
	public String channelName = null;
	public String recommendChannels = null;

	public static String LOG_TAG = News.class.getName();

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (!(object instanceof News))
			return false;
		News lhs = (News) object;
		// Both docids must be non-empty; if either is empty the result is false, so two items with
		// null docids are not equal, though an item still equals itself through the identity check
		// above.
		if (!TextUtils.isEmpty(docid) && !TextUtils.isEmpty(lhs.docid)) {
			if (!docid.equals(lhs.docid))
				return false;
		} else {
			return false;
		}
		return true;
	}

	public static News fromJSON(JSONObject object) {
		News item = new News();
		try {
			item.content = JsonUtil.readStringFromJson(object, "content");
			item.category = JsonUtil.readStringFromJson(object, "category");
			item.docid = JsonUtil.readStringFromJson(object, "docid");
			item.keywordType = JsonUtil.readStringFromJson(object,
					"keyword_type");
			item.image = JsonUtil.readStringFromJson(object, "image");
			item.isFavorite = JsonUtil.readBooleanFromJson(object,
					"is_favorite", false);
			item.isLike = JsonUtil.readBooleanFromJson(object, "is_like", false);
			item.commentCount = JsonUtil.readIntFromJson(object,
					"comment_count", 0);
			// The like count comes from the key "like" and recommendChannels below from
			// "bottom_channels"; the other keys match the field names or their snake_case forms.
			item.likeCount = JsonUtil.readIntFromJson(object, "like", 0);
			item.channelId = JsonUtil.readStringFromJson(object, "channel_id");
			item.channelName = JsonUtil.readStringFromJson(object,
					"channel_name");
			item.date = JsonUtil.readStringFromJson(object, "date");
			item.source = JsonUtil.readStringFromJson(object, "source");
			item.url = JsonUtil.readStringFromJson(object, "url");
			item.title = JsonUtil.readStringFromJson(object, "title");
			item.recommendChannels = JsonUtil.readStringFromJson(object,
					"bottom_channels");

			// Each list starts empty, so a missing key leaves it empty rather than null.
			if (object.has("image_urls")) {
				JSONArray imageObject = object.getJSONArray("image_urls");
				for (int i = 0; i < imageObject.length(); i++) {
					item.imageUrls.add(imageObject.getString(i));
				}
			}
			// The "related" array holds plain strings, which go into topicNewsList and not into
			// relatedNewsList.
			if (object.has("related")) {
				JSONArray topicList = object.getJSONArray("related");
				if (topicList != null) {
					for (int k = 0; k < topicList.length(); k++) {
						item.topicNewsList.add(topicList.getString(k));
					}
				}
			}

			if (object.has("topic")) {
				JSONObject topic = object.getJSONObject("topic");
				// topicId becomes -1 when the topic object lacks an id, but stays 0 when there is
				// no topic at all.
				item.topicId = JsonUtil.readIntFromJson(topic, "id", -1);
				item.topicTitle = JsonUtil.readStringFromJson(topic, "title");
				item.topicCoverImage = JsonUtil.readStringFromJson(topic,
						"cover_image");

			}

			if (object.has("related_docs")) {
				JSONArray relateNews = object.getJSONArray("related_docs");
				if (relateNews != null) {
					// only the first three related documents are kept
					for (int k = 0; k < relateNews.length() && k < 3; k++) {
						JSONObject temp = relateNews.getJSONObject(k);
						// A related item carries only date, image, the two flags, source, title,
						// url and docid; its own lists stay empty and its counts stay 0.
						News relatedNews = new News();
						relatedNews.date = JsonUtil.readStringFromJson(temp,
								"date");
						relatedNews.image = JsonUtil.readStringFromJson(temp,
								"image");
						relatedNews.isFavorite = JsonUtil.readBooleanFromJson(
								temp, "is_favorite", false);
						relatedNews.isLike = JsonUtil.readBooleanFromJson(temp,
								"is_like", false);
						relatedNews.source = JsonUtil.readStringFromJson(temp,
								"source");
						relatedNews.title = JsonUtil.readStringFromJson(temp,
								"title");
						relatedNews.url = JsonUtil.readStringFromJson(temp,
								"url");
						relatedNews.docid = JsonUtil.readStringFromJson(temp,
								"docid");
						item.relatedNewsList.add(relatedNews);
					}
				}
			}

		} catch (Exception e) {
			// If a later section fails, for instance when "topic" is not an object, the scalar
			// fields and the lists read before it stay set on the returned item.
			e.printStackTrace();
			Log.e(LOG_TAG, "parse News item failed");
		}
		return item;
	}
}
