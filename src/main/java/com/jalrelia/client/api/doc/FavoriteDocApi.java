package com.jalrelia.client.api.doc;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

public class FavoriteDocApi extends BaseAPITask {
	
	String mDocid = null;
	
	public FavoriteDocApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_FAVORITE_ADD);
	}
	
	public FavoriteDocApi(BaseTaskListener l) {
		this(l, null);
	}
	
	public String getDocId() {
		return mDocid;
	}
	
	/**
	 * set parameters
	 * @param docid document id
	 * @param contentType content type. if this parameter is null, "news" 
	 * will be used for default.
	 */
	public void setDocId(String docid, String contentType) {
		mDocid = docid;
		mApiRequest.addPara("docid", mDocid);
		
		// Only null falls back to "news"; an empty string is sent as it is.
		if (contentType == null) {
			contentType = "news";
		}
		mApiRequest.addPara("content_type", contentType);
	}

	/**
	 * The reply body is not read; getDocId() is the only result this task exposes.
	 */
	@Override
	protected void parseResponseContent(JSONObject jResult) {
		
	}

}
