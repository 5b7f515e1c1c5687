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
 * 获取收藏的新闻列表
 */
public class GetFavoriteListApi extends BaseAPITask {

	private static final String LOG_TAG = GetFavoriteListApi.class.getName();

	private LinkedList<News> mResultList = null;

	public GetFavoriteListApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_FAVORITE_LIST);
	}

	public GetFavoriteListApi(BaseTaskListener l) {
		this(l, null);
	}

	public LinkedList<News> getResultList() {
		return mResultList;
	}

	public void setQueryParameters(int start, int end, String contentType) {
		mApiRequest.addPara("cstart", start);
		mApiRequest.addPara("cend", end);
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
				Log.w(LOG_TAG, "parse favorite list result failed");
			}
		}
	}

}
