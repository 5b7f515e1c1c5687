/*
 * Sends user feedback text and a user name as a POST request tagged with an android source; the
 * reply is not parsed.
 */
package com.jalrelia.client.api.misc;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 发送用户反馈
 *
 */
public class SendFeedbackApi extends BaseAPITask {
	
	public SendFeedbackApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_USER_FEEDBACK);
	}
	
	public SendFeedbackApi(BaseTaskListener l) {
		this(l, null);
	}
	
	public void setFeedbackParams(String content, String username) {
		try {
			// Both values are URL-encoded as UTF-8 before being added; Java guarantees UTF-8
			// support, so the catch should never run.
			mApiRequest.addPara("feedback", URLEncoder.encode(content, "utf-8"));
			mApiRequest.addPara("username", URLEncoder.encode(username, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		mApiRequest.addPara("source", "android");
		
		// The method is switched to POST only here, so setFeedbackParams must be called before the
		// task runs.
		mApiRequest.setMethod("POST");
	}
	
	@Override
	protected void parseResponseContent(JSONObject jResult) {
	}

}
