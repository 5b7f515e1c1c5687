/*
 * Collects channel ids to delete and posts them as {"deleted_channels":[...]}, then reads back the
 * ids the server reports as deleted. Callers add ids through addDeleteChannel or addDeleteChannels
 * before the task runs, and the ids build up in channelList. writePostContent places that list
 * into requestObj, and parseResponseContent stores the returned ids in mResultArray.
 */
package com.jalrelia.client.api.channel;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteChannelApi extends BaseAPITask {

    private final String LOG_TAG = DeleteChannelApi.class.getName(); 
    public DeleteChannelApi(BaseTaskListener listener, BaseParentTask parent) {
        super(listener, parent);
        mApiRequest = new APIRequest(APIConstants.API_CHANNEL_DELETE);
        mApiRequest.setMethod("POST");
        mHasContentToPost = true;
    }
    
    public DeleteChannelApi(BaseTaskListener listener) {
        this(listener, null);
    }
    
    /**
     * Both objects are created once per instance and reused. Ids added across calls build up, and
     * a second write puts the same array under the key again.
     */
    JSONObject requestObj = new JSONObject();
    JSONArray channelList = new JSONArray();
    
    String[] mResultArray = null;
    public String[] getResultList() {
        return mResultArray;
    }
    
    public void addDeleteChannel(String channelId) {
        channelList.put(channelId);
    }
    
    /**
     * A null array is ignored and null elements are skipped. Duplicates are kept.
     */
    public void addDeleteChannels(String[] channelIds) {
        if (null != channelIds) {
            for (int i = 0; i < channelIds.length; ++i) {
                if (null != channelIds[i]) {
                    addDeleteChannel(channelIds[i]);
                }
            }
        }
    }
    
    @Override
    protected void writePostContent(OutputStream out) throws TaskExecuteException {
        
        try {
            requestObj.put("deleted_channels", channelList);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "construct delete channel json request data failed.");
            return;
        }
        
        Log.v(LOG_TAG, "Post content: \n" + requestObj.toString());
        try {
            out.write(requestObj.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // A JSON failure just returns without writing, but a stream failure is reported to the
            // task as a network error.
            throw new TaskExecuteException(TaskConstants.NETWORK_ERROR);
        }
    }

    @Override
    protected void parseResponseContent(JSONObject json) {
        if (null != json) {
            if (json.has("deleted_channels")) {
                try {
                    JSONArray a = json.getJSONArray("deleted_channels");
                    // Sized from the reply, so an empty array gives a zero-length result. If
                    // getString fails midway, the remaining slots stay null. Without the key, the
                    // result stays null.
                    mResultArray = new String[a.length()];
                    for (int i = 0; i < a.length(); ++i) {
                        mResultArray[i] = a.getString(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(LOG_TAG, "read deleted_channels failed");
                }
            }
        }
    }

}
