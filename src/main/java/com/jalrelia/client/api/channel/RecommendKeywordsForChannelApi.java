/*
 * Asks the server for recommended keywords for a channel and parses the reply's "words" array into
 * Keyword items. Before the task runs, the caller adds query parameters through one of two
 * methods: by channel id and type, or by channel name, type and search words.
 */
package com.jalrelia.client.api.channel;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Keyword;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendKeywordsForChannelApi extends BaseAPITask {

    public RecommendKeywordsForChannelApi(BaseTaskListener listener, BaseParentTask parent) {
        super(listener, parent);
        mApiRequest = new APIRequest(APIConstants.API_RECOMMEND_KEYWORDS);
    }
    
    public RecommendKeywordsForChannelApi(BaseTaskListener listener) {
        this(listener, null);
    }
    
    /**
     * Use one of the two query methods per task. Each adds its parameters to mApiRequest, and both
     * add a "type" parameter.
     */
    public void queryByChannelId(String channelId, String channelType) {
        mApiRequest.addPara("channel_id", channelId);
        mApiRequest.addPara("type", channelType);
    }

    public void queryBySearchWord(String channelName, String channelType, String searchWord) {
        mApiRequest.addPara("name", channelName);
        mApiRequest.addPara("type", channelType);
        mApiRequest.addPara("words", searchWord);
    }
    
    LinkedList<Keyword> mResultList = null;
    public LinkedList<Keyword> getResultList() {
        return mResultList;
    }
    
    @Override
    protected void parseResponseContent(JSONObject json) {
        if (null != json) {
            JSONArray keywords = null;
            try {
                keywords = json.getJSONArray("words");
            
                // The list is made only after "words" has been read, so a missing key leaves the
                // result null. A parse failure partway keeps the keywords read so far, and null
                // Keywords are skipped.
                mResultList = new LinkedList<Keyword>();
                for (int i = 0; i < keywords.length(); ++i) {
                    Keyword word = Keyword.fromJSON(keywords.getJSONObject(i));
                    if (null != word) {
                        mResultList.add(word);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
