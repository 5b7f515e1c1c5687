/*
 * Removes a third-party binding. setThirdPartyId sends the id as token_from, the same parameter
 * BindThirdPartyApi uses for the token source, together with the Android platform id. A successful
 * reply is not parsed further.
 */
package com.jalrelia.client.api.account;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

public class UnbindThirdPartyApi extends BaseAPITask {
    public UnbindThirdPartyApi(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
        mApiRequest = new APIRequest(APIConstants.API_UNBINDING);
    }
    public UnbindThirdPartyApi(BaseTaskListener taskListener) {
        this(taskListener, null);
    }
    
    public void setThirdPartyId(int id) {
        mApiRequest.addPara("token_from", id);
        mApiRequest.addPara("platform", APIConstants.ANDROID_PLATFORM_ID);
    }
    
    @Override
    protected void parseResponseContent(JSONObject jSONObject) {
    }
}
