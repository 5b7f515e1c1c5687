/*
 * Fetches content for one or more documents in a single request and turns the reply's "documents"
 * array into News objects. setParams joins the ids and picks the response fields; getResultList
 * then holds the parsed items in reply order.
 */
package com.jalrelia.client.api.doc;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.News;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新闻
 *
 */
public class GetNewsContentApi extends BaseAPITask {
	private final String LOG_TAG = GetNewsContentApi.class.getName();
	
	private String[] mDocids = null;
	LinkedList<News> mResultList = null;
	
	public GetNewsContentApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_NEWS_CONTENT);
	}
	
	public LinkedList<News> getResultList() {
		return mResultList;
	}
	
	public GetNewsContentApi(BaseTaskListener l) {
		this(l, null);
	}
	
	public String[] getDocids() {
		return mDocids;
	}

	public void setParams(String[] docids, boolean getWeiboData, 
			boolean bHLKeyword, boolean contentFieldOnly, boolean bBtmChannels) {
		mDocids = docids; 
		if (docids == null) {
			return;
		}
		StringBuilder docidBuilder = new StringBuilder();
		// Null entries are skipped, so {"a1", null, "b2"} builds "a1,b2," before the trailing
		// comma is cut.
		for (int i = 0; i < docids.length; i++) {
			if (docids[i] != null) {
				docidBuilder.append(docids[i]);
				docidBuilder.append(",");
			}
		}
		
		String docidStr = docidBuilder.toString();
		// For "a1,b2," the length 6 passes the check and the last character is dropped, giving
		// "a1,b2".
		if (docidStr.length() > 2) {
			docidStr = docidStr.substring(0, docidStr.length() - 1);
		}
		
		mApiRequest.addPara("docid", docidStr);
		if (!contentFieldOnly) {
			mApiRequest.addPara("content_type", "full");
		} else {
			mApiRequest.addPara("fields", "content&fields=image_urls");
		}
		if (!getWeiboData) {
			mApiRequest.addPara("highlight", bHLKeyword);
		}
		
		mApiRequest.addPara("bottom_channels", bBtmChannels);
	}
	
	@Override
	protected void parseResponseContent(JSONObject jResult) {
		if (jResult != null) {
			// Created before parsing, so a missing or empty "documents" array yields an empty
			// list, not null; on JSONException the items already parsed are kept.
			mResultList = new LinkedList<News>();
			try {
				JSONArray docs = jResult.getJSONArray("documents");
				if (docs == null || docs.length() < 1) {
					return;
				}
				for (int i = 0; i < docs.length(); i++) {
					JSONObject news = docs.getJSONObject(i);
					News n = News.fromJSON(news);
					// Entries for which News.fromJSON returns null are dropped.
					if (n != null) {
						mResultList.add(n);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

}
