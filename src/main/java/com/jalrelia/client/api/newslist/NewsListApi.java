/*
 * Builds a news-list request and turns its JSON answer into News items. The constructor prepares a
 * request for the popular list. One query method needs to be called before dispatch to choose the
 * API type and add its own parameters, and each of them adds the shared cstart/cend range and
 * image flags. When the response arrives, parseResponseContent fills the list that getResultList
 * returns. Subclasses reuse that parsing with their own API types and parameters.
 */
package com.jalrelia.client.api.newslist;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.News;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新闻列表：热门、频道、关键词、来源
 */
public class NewsListApi extends BaseAPITask {

	private static final String LOG_TAG = NewsListApi.class.getName();

	/**
	 * Stays null until a non-null response is parsed; after a JSON error it keeps the items read
	 * before the failure.
	 */
	private LinkedList<News> mResultList = null;

	public NewsListApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_BEST_NEWS_LIST);
	}

	public NewsListApi(BaseTaskListener l) {
		this(l, null);
	}

	public LinkedList<News> getResultList() {
		return mResultList;
	}

	public void queryPopularNews(int start, int end, boolean coverImage, boolean imageList) {
		mApiRequest.setApiType(APIConstants.API_BEST_NEWS_LIST);
		addRangeParams(start, end, coverImage, imageList);
	}

	public void queryByChannelId(String channelId, int start, int end, boolean coverImage, boolean imageList) {
		mApiRequest.setApiType(APIConstants.API_CHANNEL_NEWS_LIST);
		mApiRequest.addPara("channel_id", channelId);
		addRangeParams(start, end, coverImage, imageList);
	}

	public void queryByKeyword(String channelId, String keyword, String displayName, String keywordType,
			int start, int end, boolean coverImage, boolean imageList) {
		mApiRequest.setApiType(APIConstants.API_KEYWORD_NEWS_LIST);
		mApiRequest.addPara("channel_id", channelId);
		mApiRequest.addPara("word_id", keyword);
		mApiRequest.addPara("display", displayName);
		mApiRequest.addPara("type", keywordType);
		addRangeParams(start, end, coverImage, imageList);
	}

	public void queryBySource(String source, int start, int count, boolean coverImage, boolean imageList) {
		mApiRequest.setApiType(APIConstants.API_SOURCE_NEWS_LIST);
		mApiRequest.addPara("source", source);
		// The source API takes a count, which is turned into an end index: start 20 with count 10
		// sends cstart 20 and cend 30.
		addRangeParams(start, start + count, coverImage, imageList);
	}

	private void addRangeParams(int start, int end, boolean coverImage, boolean imageList) {
		mApiRequest.addPara("cstart", start);
		mApiRequest.addPara("cend", end);
		mApiRequest.addPara("cover_image", coverImage);
		mApiRequest.addPara("image_list", imageList);
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
		// A null response leaves the earlier list, or null, in place; ReadTopicNewsListApi instead
		// creates an empty list first.
		if (jResult != null) {
			mResultList = new LinkedList<News>();
			try {
				JSONArray newsList = jResult.getJSONArray("result");
				for (int i = 0; i < newsList.length(); i++) {
					News item = News.fromJSON(newsList.getJSONObject(i));
					// Entries for which fromJSON returns null are skipped, so the list holds only
					// parsed items.
					if (item != null) {
						mResultList.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "parse news list result failed");
			}
		}
	}

}
