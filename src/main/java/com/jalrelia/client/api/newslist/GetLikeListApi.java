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
 * 获取喜欢（推荐）的新闻列表，从docid之后开始
 */
public class GetLikeListApi extends BaseAPITask {

	private static final String LOG_TAG = GetLikeListApi.class.getName();

	private LinkedList<News> mResultList = null;

	public GetLikeListApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_NEWS_LIKE_LIST);
	}

	public GetLikeListApi(BaseTaskListener l) {
		this(l, null);
	}

	public LinkedList<News> getResultList() {
		return mResultList;
	}

	public void setQueryParameters(String docid, int count, String contentType) {
		mApiRequest.addPara("docid", docid);
		mApiRequest.addPara("count", count);
		mApiRequest.addPara("content_type", contentType);
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
		if (jResult != null) {
			mResultList = new LinkedList<News>();
			try {
				JSONArray newsList = jResult.getJSONArray("result");
				for (int i = 0; i < newsList.length(); i++) {
					News item = News.fromJSON(newsList.getJSONObject(i));
					if (item != null) {
						mResultList.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "parse like list result failed");
			}
		}
	}

}
