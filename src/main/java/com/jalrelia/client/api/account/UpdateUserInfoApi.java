/*
 * Updates the username, credential and nickname in one request. The password is hashed with
 * LoginApi.encryptCredits before it is sent, but the username is passed in as given rather than
 * lowercased as setLoginInfo does. The reply is not parsed beyond its code and reason.
 */
package com.jalrelia.client.api.account;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

public class UpdateUserInfoApi extends BaseAPITask {
    public UpdateUserInfoApi(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
        mApiRequest = new APIRequest(APIConstants.API_USER_UPDATE_INFO);
    }
    public UpdateUserInfoApi(BaseTaskListener taskListener) {
        this(taskListener, null);
    }
    
    public void setUserInfo(String username, String passwd, String nickname) {
        mApiRequest.addPara("username", username);
        mApiRequest.addPara("password", LoginApi.encryptCredits(username, passwd));
        mApiRequest.addPara("nickname", nickname);
    }
    
    @Override
    protected void parseResponseContent(JSONObject jSONObject) {
    }

}
