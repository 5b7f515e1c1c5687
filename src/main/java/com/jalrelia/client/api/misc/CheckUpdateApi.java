/*
 * Asks the server for the latest app version for this platform and app id and parses it into an
 * UpdateVersionInfo. getUpdateVersion returns that object after the task completes, or null if no
 * usable reply was parsed.
 */
package com.jalrelia.client.api.misc;

import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.UpdateVersionInfo;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测更新版本接口
 *
 */
public class CheckUpdateApi extends BaseAPITask {
	
	private UpdateVersionInfo mVersion = null;
	
	public CheckUpdateApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_CHECK_UPDATE);
		// Both parameters are fixed here, so callers add nothing before running the task.
		mApiRequest.addPara("type", "android");
		mApiRequest.addPara("appid", HipuConstants.OEM_APPID);
	}
	
	public CheckUpdateApi(BaseTaskListener l) {
		this(l, null);
	}
	
	public UpdateVersionInfo getUpdateVersion() {
		return mVersion;
	}
	
	@Override
	protected void parseResponseContent(JSONObject jResult) {
		if (jResult != null) {
			try {
				// A missing "result" or "latest_version" object throws JSONException, which is
				// caught, leaving mVersion unchanged.
				JSONObject result = jResult.getJSONObject("result");
				JSONObject latestVersion = result.getJSONObject("latest_version");
				mVersion = UpdateVersionInfo.fromJSON(latestVersion);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
