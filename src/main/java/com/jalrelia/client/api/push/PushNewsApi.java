/*
 * Asks the push-news API for the pending push and hands the JSON answer to PushData.fromJson;
 * getPushData returns that result, and it is null until a response has been parsed.
 */
package com.jalrelia.client.api.push;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.PushData;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

/**
 * 查询当前用户等待推送的新闻
 */
public class PushNewsApi extends BaseAPITask {

	/**
	 * Replaced on every parse, so it holds the data from the latest response.
	 */
	private PushData mPushData = null;

	public PushNewsApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_PUSH_NEWS_PUSH);
	}

	public PushNewsApi(BaseTaskListener l) {
		this(l, null);
	}

	public PushData getPushData() {
		return mPushData;
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
		mPushData = PushData.fromJson(jResult);
	}

}
