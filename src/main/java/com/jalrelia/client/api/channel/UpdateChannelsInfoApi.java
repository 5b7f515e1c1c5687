/*
 * Posts updated information for a batch of channels and ignores the reply. Callers queue channels
 * with addChannelInfo, and writePostContent then serialises each one with toJSonForUpdate into one
 * JSON body.
 */
package com.jalrelia.client.api.channel;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONObject;

public class UpdateChannelsInfoApi extends BaseAPITask {

    private static final String LOG_TAG = UpdateChannelsInfoApi.class.getName();
    
    public UpdateChannelsInfoApi(BaseTaskListener listener, BaseParentTask parent) {
        super(listener, parent);
        mApiRequest = new APIRequest(APIConstants.API_CHANNEL_UPDATE);
        mApiRequest.setMethod("POST");
        setContentToPostFlag(true);
    }
    
    public UpdateChannelsInfoApi(BaseTaskListener listener) {
        this(listener, null);
    }
    
    /**
     * Channels to send, kept in insertion order. The queue is never cleared, so reusing the task
     * sends earlier channels again.
     */
    LinkedList<Channel> mChannels = new LinkedList<Channel>();
    
    public void addChannelInfo(Channel c) {
        mChannels.add(c);
    }
        
    @Override
    protected void writePostContent(OutputStream out) throws TaskExecuteException {
        StringBuilder builder = new StringBuilder();
        // The body is assembled by hand, with a comma after every channel except the last. Two
        // channels give {"updated_channels":[A,B]}, and an empty queue gives
        // {"updated_channels":[]}.
        builder.append("{\"updated_channels\":[");
        for (int i = 0; i < mChannels.size(); ++i) {
            Channel c = mChannels.get(i);
            builder.append(c.toJSonForUpdate().toString());
            if (i < mChannels.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]}");
        
        String data = builder.toString();
        Log.v(LOG_TAG, "post content:\n" + data);
        try {
            // A failed write is only logged, so the task is not told of it from here.
            out.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(LOG_TAG, "write channel update data to server failed.");
        }
    }

    @Override
    protected void parseResponseContent(JSONObject json) {
        // the response carries no data that is used
    }
}
