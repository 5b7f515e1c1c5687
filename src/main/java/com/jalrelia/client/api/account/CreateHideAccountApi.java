/*
 * Registers a guest account. It reuses the login request, adds the distribution channel, marks the
 * call as a registration, and uses a generated guest name as both the username and the password.
 */
package com.jalrelia.client.api.account;

import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.GuestAccountUtil;

public class CreateHideAccountApi extends LoginApi {
    
    private static final String LOG_TAG = CreateHideAccountApi.class.getName();

    public CreateHideAccountApi(BaseTaskListener taskListener) {
        super(taskListener, null);
        mApiRequest.addPara("distribution", HipuConstants.DISTRIBUTION_CHANNEL);
        mApiRequest.setApiType(APIConstants.API_USER_REGIST);
        
        String guestName = GuestAccountUtil.getGuestName();
        setLoginInfo(guestName, guestName);
    }
}
