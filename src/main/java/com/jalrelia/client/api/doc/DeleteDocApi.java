/*
 * Builds a document feedback request with a doc id and optional channel, reason and topic, then
 * reads the updated like count from the reply. Callers set parameters before the task runs and
 * read getNewLikeCount after it completes.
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

public class DeleteDocApi extends BaseAPITask {

	/**
	 * Holds the "like" value from the last parsed reply; stays 0 until a reply arrives.
	 */
	int mLikeCount = 0;
	
	public DeleteDocApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_NEWS_DISLIKE);
	}
	
	public int getNewLikeCount() {
		return mLikeCount;
	}
	
	public DeleteDocApi(BaseTaskListener l) {
		this(l, null);
	}
	
	
	/**
	 * 设置参数
	 * @param docid 文档id
	 * @param channelId 频道id,可为null
	 * @param dataType 文档类型
	 * @param reason 类型。-1 代表 不填写
	 */
	public void setParams(String docid, String channelId, int dataType,
			int reason, boolean inContent, String topicId) {
		
		mApiRequest.addPara("docid",docid);
		if (!TextUtils.isEmpty(channelId)) {
			mApiRequest.addPara("channelid", channelId);
		}
		mApiRequest.addPara("data_type", dataType);
		// -1 means no reason, so reason 3 is sent as "reason" but -1 adds no such field.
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
		if (jResult != null) {
			mLikeCount = JsonUtil.readIntFromJson(jResult, "like", 0);
		}
	}

}
