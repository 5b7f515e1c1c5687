/*
 * Asks the server to reset the password for the username given to setUserName.
 * parseResponseContent is empty, so the outcome is only the code and reason in getAPIResult.
 */
package com.jalrelia.client.api.account;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

public class ForgetPasswordApi extends BaseAPITask {

    public ForgetPasswordApi(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
        mApiRequest = new APIRequest(APIConstants.API_USER_RESET_PASSWD);
    }
    public ForgetPasswordApi(BaseTaskListener taskListener) {
        this(taskListener, null);
    }
    
    public void setUserName(String username) {
        mApiRequest.addPara("username", username);
    }
    
    @Override
    protected void parseResponseContent(JSONObject jSONObject) {
    }

}
