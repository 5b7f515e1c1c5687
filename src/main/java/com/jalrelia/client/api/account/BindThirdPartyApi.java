/*
 * Sends third-party binding tokens and parses the "channels" array of a successful reply into one
 * of two lists. The result type given to setBindingToken chooses the list: 0 fills Channel
 * objects, and any other value fills ChannelQuestionItem objects. The other list stays null, so
 * callers must use the getter that matches the type they asked for.
 */
package com.jalrelia.client.api.account;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindThirdPartyApi extends BaseAPITask {
    
    private LinkedList<Channel> mResultList = null;//频道列表
    private LinkedList<ChannelQuestionItem> mQuestionList = null; //问题列表
    private int mResultType = 0; // 标记解析为问题列表还是频道列表
    
    public BindThirdPartyApi(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
        mApiRequest = new APIRequest(APIConstants.API_BINDING);
    }
    public BindThirdPartyApi(BaseTaskListener taskListener) {
        this(taskListener, null);
    }
    
    public LinkedList<Channel> getResultList() {
        return mResultList;
    }
    
    public LinkedList<ChannelQuestionItem> getResultListForQuestion() {
        return mQuestionList;
    }
    
    /**
     * Must be called before dispatch. It records which list to fill and adds the token, its
     * lifetime, its source and the platform to the request.
     */
    public void setBindingToken(int resultType, String accessToken, String sid, long expires, int source, int platform) {
        mResultType = resultType;
        mApiRequest.addPara("access_token", accessToken);
        mApiRequest.addPara("sid", sid);
        mApiRequest.addPara("expires_in", expires);
        mApiRequest.addPara("token_from", source);
        mApiRequest.addPara("platform", platform);
    }
    @Override
    protected void parseResponseContent(JSONObject jSONObject) {
        if (mResultType == 0) {
            parseForChannelList(jSONObject);  //解析频道列表
        } else {
            parseResponseContentForQuestion(jSONObject); //解析问题列表
        }
    }
    
   
    private void parseForChannelList(JSONObject jSONObject) {
        if (null != jSONObject) {
            // The list is created before the array is read, so a reply without "channels" gives an
            // empty list, not null; entries that Channel.fromJSON returns as null are dropped.
            mResultList = new LinkedList<Channel>();
            try {
                JSONArray array = jSONObject.getJSONArray("channels");
              
                if (null != array) {
                    for(int i = 0;i < array.length();i++){
                        Channel c = Channel.fromJSON(array.getJSONObject(i));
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
    
    public void parseResponseContentForQuestion(JSONObject jSONObject) {
        if (null != jSONObject) {
            // Same handling as the channel list: the list is created first, and null items from
            // ChannelQuestionItem.fromJson are skipped.
            mQuestionList = new LinkedList<ChannelQuestionItem>();
            try {
                JSONArray array = jSONObject.getJSONArray("channels");
              
                if (null != array) {
                    for(int i = 0;i < array.length();i++){
                        ChannelQuestionItem c = ChannelQuestionItem.fromJson(array.getJSONObject(i));
                        if (null != c) {
                            mQuestionList.add(c);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
