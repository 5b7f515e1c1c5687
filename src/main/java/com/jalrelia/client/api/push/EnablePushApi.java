package com.jalrelia.client.api.push;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

/**
 * 打开或关闭推送
 */
public class EnablePushApi extends BaseAPITask {

	public EnablePushApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_PUSH_ENABLE);
		// the token lets the server keep the choice of a device that has not logged in yet
		mApiRequest.addPara("token", HipuApplication.getApplication().getPushToken());
	}

	public EnablePushApi(BaseTaskListener l) {
		this(l, null);
	}

	/**
	 * The token was already added by the constructor. Call this before dispatching to choose on or
	 * off.
	 */
	public void setParam(boolean enable) {
		mApiRequest.addPara("enable", enable);
	}

	/**
	 * Nothing in the reply body is read.
	 */
	@Override
	protected void parseResponseContent(JSONObject jResult) {
	}

}
