/*
 * Sends a request with no parameters of its own to the clear-unread push API; the answer is
 * ignored, so a listener sees only the task's success or failure.
 */
package com.jalrelia.client.api.push;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

/**
 * 清除当前用户的推送未读数
 */
public class PushClearUnreadApi extends BaseAPITask {

	public PushClearUnreadApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_PUSH_CLEAR_UNREAD);
	}

	public PushClearUnreadApi(BaseTaskListener l) {
		this(l, null);
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
	}

}
