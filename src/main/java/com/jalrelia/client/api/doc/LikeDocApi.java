/*
 * Sends a like for one document, optionally scoped to a channel, and keeps the doc id and the
 * server's resulting like count for the listener to read once the task finishes.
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

public class LikeDocApi extends BaseAPITask {

	private String mDocid = null;
	
	int mLikeCount = 0;
	
	public LikeDocApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_NEWS_LIKE);
	}
	
	public int getLikeCount(){
		return mLikeCount;
	}
	
	public LikeDocApi(BaseTaskListener l) {
		this(l, null);
	}
	
	public String getDocid()  {
		return mDocid;
	}
	
	public void setParams(String docid, String channelId) {
		mDocid = docid;
		mApiRequest.addPara("docid", mDocid);
		
		// A null or empty channel id leaves channelid out of the request.
		if (!TextUtils.isEmpty(channelId)) {
			mApiRequest.addPara("channelid", channelId);
		}
	}
	
	@Override
	protected void parseResponseContent(JSONObject jResult) {
		// The count defaults to 0 when "like" is absent; a null reply keeps the old value.
		if (jResult != null) {
			mLikeCount = JsonUtil.readIntFromJson(jResult, "like", 0);
		}
	}

}
