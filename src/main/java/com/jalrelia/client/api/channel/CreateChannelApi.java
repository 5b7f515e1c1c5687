/*
 * Builds and posts a request that creates channels from existing channel ids, from one keyword, or
 * from existing ids plus new names, then parses the created channels from the reply. One of the
 * three createWith methods picks the mode and stores its inputs. writePostContent later switches
 * on that mode, calls the matching build helpers and writes a JSON object whose "created_channels"
 * array holds one entry per channel, each with a checksum made of its value plus a time bucket.
 * parseResponseContent fills mResultList from the reply's "created_channels".
 */
package com.jalrelia.client.api.channel;

import android.text.TextUtils;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateChannelApi extends BaseAPITask {

    private static final String LOG_TAG = CreateChannelApi.class.getName();
    
    public CreateChannelApi(BaseTaskListener listener) {
        super(listener, null);
        mApiRequest = new APIRequest(APIConstants.API_CHANNEL_CREATE);
        mApiRequest.setMethod("POST");
        setContentToPostFlag(true);
    }
      
    /**
     * These inputs are set by the createWith methods. Each call overwrites only the fields it
     * takes, so values from an earlier call stay but are read only if the current mode uses them.
     */
    private String[] mChannelIds;
    private String[] mChannelNames;
    private String mKeyword;
    private String mWordId;
    /**
     * Selects which builders writePostContent uses. The last createWith call wins, and if none was
     * made BY_CHANNEL is used, which needs mChannelIds set.
     */
    private CreateType mCreateType = CreateType.BY_CHANNEL;
    
    // result
    LinkedList<Channel> mResultList = null;
    public LinkedList<Channel> getResultList() {
        return mResultList;
    }
    
    enum CreateType {
        BY_CHANNEL,
        BY_WORD,
        BOTH
    }
    
    /**
     * create channel with some existed channel
     * @param channelIds existed channels
     */
    public void createWithExistChannel(String[] channelIds) {
        mChannelIds = channelIds;
        mCreateType = CreateType.BY_CHANNEL;
    }
    
    /**
     * create channel with some existed channel and new created channel.
     * @param channelIds existed channels
     * @param channelNames new created channel names
     */
    public void createWithExistChannelsAndWord(String[] channelIds, String[] channelNames) {
        mChannelIds = channelIds;
        mChannelNames = channelNames;
        mCreateType = CreateType.BOTH;
    }
    
    /**
     * create channel with keywords.
     * @param keyword the keyword of channel
     * @param wordid the word id  values of keyword
     */
    public void createWithKeywords(String keyword, String wordid) {
        mKeyword = keyword;
        mWordId = wordid ;
        mCreateType = CreateType.BY_WORD;
    }
    
    @Override
    protected void writePostContent(OutputStream out) throws TaskExecuteException {
        JSONObject json = new JSONObject();
        try {
            switch (mCreateType) {
            case BY_CHANNEL:
                json.put("created_channels", buildRequestWithChannelId());
                break;
            case BY_WORD:
                json.put("created_channels", buildRequestWithWord());
                break;
            // Id entries come first and name entries are appended to the same array after them. If
            // no names were given, the id array alone is sent.
            case BOTH : {
                JSONArray arr = buildRequestWithChannelId();
                JSONArray wordArr = buildRequestWithChannelNames();
                if (null == arr) {
                    json.put("created_channels", wordArr);                    
                    break;
                }
                if (null == wordArr) {
                    json.put("created_channels", arr);
                    break;
                }
                if (wordArr.length() > 0) {
                    for (int i = 0; i < wordArr.length(); ++i) {
                        arr.put(wordArr.get(i));
                    }
                }
                json.put("created_channels", arr);
            }
                break;
            default:
                break;
            }
        } catch (JSONException e) {
        }
        
        String data = json.toString();
        Log.e(LOG_TAG, "request:\n" + data);
        // A write failure is logged but not rethrown to the task.
        try {
            out.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(LOG_TAG, "write channel create data to server failed.");
        }
    }
    
    /**
     * construct a new channel entry from the keyword.
     * @return array holding the new channel entry
     */
    private JSONArray buildRequestWithWord() {
        JSONArray arr = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("name", mKeyword);
            Date d = new Date();
            // The time bucket is milliseconds divided by 1.2e6 and rounded, so it steps once every
            // 20 minutes. At 2,400,600,000 ms, f is 2000.5 and t is 2001, which gives the checksum
            // "news2001" for the keyword "news".
            double f = d.getTime() / 1.2e6;
            long t = Math.round(f);
            
            json.put("checksum", mKeyword  + t);
                    
            JSONArray wordsObj = new JSONArray();
            if (!TextUtils.isEmpty(mKeyword)) {
                JSONObject wordObj = new JSONObject();
                wordObj.put("display", mKeyword);
                wordObj.put("type", "token");
                wordObj.put("word_id", mWordId);
                wordsObj.put(wordObj);
            }            
            json.put("selected_words", wordsObj);
            arr.put(json);    
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v(LOG_TAG, "create word json for new channel failed");
        }
        return arr;
    }
    
    /**
     * Returns null when no names were given. Otherwise it builds one entry per non-empty name,
     * using the name as name, display and word_id alike. Null and empty names are skipped, so the
     * array may be empty.
     */
    private JSONArray buildRequestWithChannelNames() {
        JSONArray arr = null;
        if (null == mChannelNames) {
            return arr;
        }
        arr = new JSONArray();
        
        try {
            for (int i = 0; i < mChannelNames.length; ++i) {
                String name = mChannelNames[i];

                if (!TextUtils.isEmpty(name)) {
                    JSONObject json = new JSONObject();
                    json.put("name", name);
                    Date d = new Date();
                    double f = d.getTime() / 1.2e6;
                    long t = Math.round(f);
                    
                    json.put("checksum", name  + t);
                            
                    JSONArray wordsObj = new JSONArray();
                    if (!TextUtils.isEmpty(name)) {
                        JSONObject wordObj = new JSONObject();
                        wordObj.put("display", name);
                        wordObj.put("type", "token");
                        wordObj.put("word_id", name);
                        wordsObj.put(wordObj);
                    }            
                    json.put("selected_words", wordsObj);
                    arr.put(json);                
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v(LOG_TAG, "create word json for new channel failed");
        }
        return arr;
    }
    
    /**
     * Builds one {channel_id, checksum} object per non-empty id and skips null and empty ones.
     * mChannelIds must be non-null, since its length is read directly.
     */
    private JSONArray buildRequestWithChannelId() {
        JSONArray channelIds = new JSONArray();
        try {
            for (int i = 0; i < mChannelIds.length; ++i) {
                if (!TextUtils.isEmpty(mChannelIds[i])) {
                    JSONObject obj = new JSONObject();
                    obj.put("channel_id", mChannelIds[i]);
                    
                    Date d = new Date();
                    // Uses the same 20-minute bucket as the word entries, so ids in one request
                    // share a suffix unless a bucket boundary falls between them.
                    double f = d.getTime() / 1.2e6;
                    long t = Math.round(f);
                    
                    obj.put("checksum", mChannelIds[i] + t);
                        
                    channelIds.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v(LOG_TAG, "build create channel json data failed");
        }
        
        return channelIds;
    }

    @Override
    protected void parseResponseContent(JSONObject json) {
        // getJSONArray throws when the key is absent; that is caught and leaves mResultList null.
        // When the key is present, each element is cast to JSONObject and the fromJSON result is
        // added without filtering.
        if (null != json) {
            // parse created channels
            try {
                JSONArray channelObjects = json.getJSONArray("created_channels");
                int channelSize = 0;
                if (null != channelObjects) {
                    channelSize = channelObjects.length();
                }
                
                mResultList = new LinkedList<Channel>();
                for (int i = 0; i < channelSize; ++i) {
                    mResultList.add(Channel.fromJSON((JSONObject) channelObjects.get(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                Log.d(LOG_TAG, "parse user channels failed");
            }
        }
    }
}
