/*
 * Requests the server clock and stores the offset TimeUtil computes from it, read through
 * getTimeDifference after the task finishes.
 */
package com.jalrelia.client.api.misc;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.TimeUtil;

import org.json.JSONObject;

public class GetServerTimeApi extends BaseAPITask {

	long mDiff = 0;
	
	public GetServerTimeApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_SYNC_SERVER_TIME);
	}
	
	public long getTimeDifference() {
		return mDiff;
	}
	
	public GetServerTimeApi(BaseTaskListener l) {
		this(l, null);
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
		if (jResult != null) {
			long serverTime = JsonUtil.readLongFromJson(jResult, "systime", 0L);
			// A missing "systime" reads as 0, so an absent or non-positive time is ignored and
			// mDiff keeps its prior value, 0 for a new task.
			if (serverTime < 1) {
				return;
			}
			mDiff = TimeUtil.calculateTimeOffset(serverTime);
		}
	}

}
