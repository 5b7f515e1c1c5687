/*
 * Fetches a list of channels from whichever API the caller names by its source-type id, and parses
 * the reply's "channels" array into mResultList. The same id is kept, so getSourceType tells
 * listeners which list a finished task holds.
 */
package com.jalrelia.client.api.channel;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelListApi extends BaseAPITask {

    private static final String LOG_TAG = GetChannelListApi.class.getName();
    /**
     * Both constructors replace this default, since each ends up assigning sourcetype.
     */
    int mSourceType = APIConstants.API_RECOMMEND_APP_LIST;
    
    public GetChannelListApi(BaseTaskListener listener, BaseParentTask parent, int sourcetype) {
        super(listener, parent);
        mApiRequest = new APIRequest(sourcetype);
        mSourceType = sourcetype;
    }

    public int getSourceType() {
        return mSourceType;
    }
    
    LinkedList<Channel> mResultList = null;
    public LinkedList<Channel> getResultList() {
        return mResultList;
    }
    
    public GetChannelListApi(BaseTaskListener listener, int sourceType) {
        this(listener, null, sourceType);
    }

    @Override
    protected void parseResponseContent(JSONObject json) {
        // Created before parsing, so a reply without "channels" gives an empty list rather than
        // null. Null channels are dropped.
        mResultList = new LinkedList<Channel>();
        try {
            JSONArray items = json.getJSONArray("channels");
            for (int i = 0; i < items.length(); ++i) {
                Channel c = Channel.fromJSON(items.getJSONObject(i));
                if (null != c) {
                    mResultList.add(c);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
