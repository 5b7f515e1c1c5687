/*
 * Fetches several news documents by id and parses them into News items. setParams joins the ids
 * into one comma-separated docid parameter before dispatch, and parseResponseContent reads the
 * "documents" array into the list that getResultList returns.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专题中的新闻列表
 */
public class ReadTopicNewsListApi extends BaseAPITask {

	private static final String LOG_TAG = ReadTopicNewsListApi.class.getName();

	private LinkedList<News> mResultList = null;

	public ReadTopicNewsListApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_NEWS_CONTENT);
	}

	public ReadTopicNewsListApi(BaseTaskListener l) {
		this(l, null);
	}

	public LinkedList<News> getResultList() {
		return mResultList;
	}

	/**
	 * A null list adds no docid parameter; null ids are skipped, so ["a", null, "b"] sends "a,b".
	 */
	public void setParams(List<String> newsIds) {
		if (newsIds == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : newsIds) {
			if (id == null) {
				continue;
			}
			// The comma goes only between ids, never before the first one.
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		mApiRequest.addPara("docid", sb.toString());
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
		// Created before the null check, so after any parse the getter returns a list, empty when
		// the response was null.
		mResultList = new LinkedList<News>();
		if (jResult != null) {
			try {
				JSONArray docs = jResult.getJSONArray("documents");
				for (int i = 0; i < docs.length(); i++) {
					News item = News.fromJSON(docs.getJSONObject(i));
					if (item != null) {
						mResultList.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "parse topic news list result failed");
			}
		}
	}

}
