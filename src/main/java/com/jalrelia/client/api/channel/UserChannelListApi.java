/*
 * Fetches the current user's channels and parses the reply's "user_channels" array into Channel
 * objects. After the task finishes, getResultList returns them, or null if the reply had no
 * readable array.
 */
package com.jalrelia.client.api.channel;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * get user channel
 */
public class UserChannelListApi extends BaseAPITask {

    private static final String LOG_TAG = UserChannelListApi.class.getName();
    
    public UserChannelListApi(BaseTaskListener listener, BaseParentTask parent) {
        super(listener, parent);
        
        mApiRequest = new APIRequest(APIConstants.API_USER_CHANNEL_LIST);
    }
    
    // result
    LinkedList<Channel> mResultList = null;
    public LinkedList<Channel> getResultList() {
        return mResultList;
    }
    
    public UserChannelListApi(BaseTaskListener listener) {
        this(listener, null);
    }

    @Override
    protected void parseResponseContent(JSONObject json) {
        if (null != json) {
            // parse user channels
            try {
                JSONArray channelObjects = json.getJSONArray("user_channels");
                int channelSize = 0;
                if (null != channelObjects) {
                    channelSize = channelObjects.length();
                }
                
                // The list is made after the array has been read, so a missing key leaves the
                // result null, while an empty array gives an empty list.
                mResultList = new LinkedList<Channel>();
                for (int i = 0; i < channelSize; ++i) {
                    // Each element is cast to JSONObject and the fromJSON result is added as it
                    // is, so the list keeps the reply's order.
                    mResultList.add(Channel.fromJSON((JSONObject) channelObjects.get(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                Log.d(LOG_TAG, "parse user channels failed");
            }
        }
    }

}
