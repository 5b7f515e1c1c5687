/*
 * Sends the device's push token, read from the application when the task is constructed, to the
 * bind-token API. The response body is ignored, so callers learn the outcome only from the task's
 * result.
 */
package com.jalrelia.client.api.push;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

/**
 * 把本机的推送token绑定到当前登录用户
 */
public class PushBindTokenApi extends BaseAPITask {

	public PushBindTokenApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_PUSH_BIND_TOKEN);
		mApiRequest.addPara("token", HipuApplication.getApplication().getPushToken());
	}

	public PushBindTokenApi(BaseTaskListener l) {
		this(l, null);
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
	}

}
