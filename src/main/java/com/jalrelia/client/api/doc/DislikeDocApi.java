/*
 * Sends a dislike for one document with the same optional fields as the delete request. It
 * remembers the doc id so the listener can tell which document a finished task belongs to, and
 * parses the refreshed like count.
 */
package com.jalrelia.client.api.doc;

import android.text.TextUtils;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.JsonUtil;

import org.json.JSONObject;

public class DislikeDocApi extends BaseAPITask {

	/**
	 * Set by setParams and returned by getDocid; null until setParams runs.
	 */
	String mDocid = null;
	int mLikeCount = 0;
	
	public DislikeDocApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_NEWS_DISLIKE);
	}
	
	public int getNewLikeCount() {
		return mLikeCount;
	}
	
	public DislikeDocApi(BaseTaskListener l) {
		this(l, null);
	}
	
	public String getDocid()  {
		return mDocid;
	}

	/**
	 * 设置参数
	 * @param docid 文档id
	 * @param channelId 频道id,可为null
	 * @param dataType 文档类型
	 */
	public void setParams(String docid, String channelId, int dataType,
			int reason, boolean inContent, String topicId) {
		
		mDocid = docid;
		mApiRequest.addPara("docid",mDocid);
		// channelid and topic_id are left out when null or empty; data_type and in_content are
		// always sent.
		if (!TextUtils.isEmpty(channelId)) {
			mApiRequest.addPara("channelid", channelId);
		}
		mApiRequest.addPara("data_type", dataType);
		if (reason != -1) {
			mApiRequest.addPara("reason", reason);
		}
		mApiRequest.addPara("in_content", inContent);
		if (!TextUtils.isEmpty(topicId)) {
			mApiRequest.addPara("topic_id", topicId);
		}
		
	}
	
	@Override
	protected void parseResponseContent(JSONObject jResult) {
		// A null reply keeps the previous count.
		if (jResult != null) {
			mLikeCount = JsonUtil.readIntFromJson(jResult, "like", 0);
		}
	}

}
