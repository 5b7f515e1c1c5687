/*
 * Sends a new nickname, and the cookie that BaseAPITask attaches identifies the session. Nothing
 * is parsed from a successful reply, so only its code and reason reach the caller.
 */
package com.jalrelia.client.api.account;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import org.json.JSONObject;

public class SetNicknameApi extends BaseAPITask {
    public SetNicknameApi(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
        mApiRequest = new APIRequest(APIConstants.API_USER_SET_NICKNAME);
    }
    public SetNicknameApi(BaseTaskListener taskListener) {
        this(taskListener, null);
    }
    
    public void setNickname(String nickname) {
        mApiRequest.addPara("nickname", nickname);
    }
    
    @Override
    protected void parseResponseContent(JSONObject jSONObject) {
    }
}
