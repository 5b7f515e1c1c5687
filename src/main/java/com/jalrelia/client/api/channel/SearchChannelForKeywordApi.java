/*
 * Searches for channels that match a keyword and parses the reply's "channels" array into Channel
 * objects held in mResultList. setQueryKeyword must be called before the task runs to supply the
 * search term.
 */
package com.jalrelia.client.api.channel;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChannelForKeywordApi extends BaseAPITask {

    public SearchChannelForKeywordApi(BaseTaskListener listener, BaseParentTask parent) {
        super(listener, parent);
        mApiRequest = new APIRequest(APIConstants.API_SEARCH_CHANNEL_WITH_KEYWORDS);
    }

    public SearchChannelForKeywordApi(BaseTaskListener listener) {
        this(listener, null);
    }
    
    public void setQueryKeyword(String word) {
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into '+', so "tech news" becomes "tech+news".
        mApiRequest.addPara("word", URLEncoder.encode(word));
    }
    
    LinkedList<Channel> mResultList = null;
    public LinkedList<Channel> getResultList() {
        return mResultList;
    }

    @Override
    protected void parseResponseContent(JSONObject json) {
        if (null != json) {
            try {
                JSONArray channels = json.getJSONArray("channels");
                if (null != channels) {
                    // A missing "channels" key throws before this list is made, which leaves the
                    // result null. Null channels from fromJSON are left out.
                    mResultList = new LinkedList<Channel>();
                    for (int i = 0; i < channels.length(); ++i) {
                        Channel c = Channel.fromJSON(channels.getJSONObject(i));
                        if (null != c) {
                            mResultList.add(c);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
