/*
 * Registers a new account through the login flow. The request is switched to the registration API
 * type and given the distribution channel; credentials are still set with setLoginInfo or
 * setCredits.
 */
package com.jalrelia.client.api.account;

import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

public class RegisterApi extends LoginApi {

    private static final String LOG_TAG = RegisterApi.class.getName();

    public RegisterApi(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
        mApiRequest.addPara("distribution", HipuConstants.DISTRIBUTION_CHANNEL);
        mApiRequest.setApiType(APIConstants.API_USER_REGIST);
        
    }
    public RegisterApi(BaseTaskListener taskListener) {
        this(taskListener, null);
    }
}
