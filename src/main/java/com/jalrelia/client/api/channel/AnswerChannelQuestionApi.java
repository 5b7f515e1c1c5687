/*
 * Sends an answer to channel questions as a POST body of the form data=<json>, then reads back a
 * list of question items. The caller stores the payload with setParam before the task runs.
 * writePostContent writes that stored string, and parseResponseContent turns the reply's
 * "questions" array into mResultList, which getResultList returns.
 */
package com.jalrelia.client.api.channel;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerChannelQuestionApi extends BaseAPITask {

    private static final String LOG_TAG = AnswerChannelQuestionApi.class.getName();
    
    /**
     * Holds the whole form body, prefix included. It stays null until setParam is called, so
     * setParam must run before the body is written.
     */
    String mRequestData = null;
    
    public LinkedList<ChannelQuestionItem> mResultList = null;
    public LinkedList<ChannelQuestionItem> getResultList() {
        return mResultList;
    }
    
    public AnswerChannelQuestionApi(BaseTaskListener listener, BaseParentTask parent) {
        super(listener, parent);
        mApiRequest = new APIRequest(APIConstants.API_ANSWER_CHANNEL_QUESTION);
        mApiRequest.setMethod("POST");
        mHasContentToPost = true;
    }
    
    public AnswerChannelQuestionApi(BaseTaskListener listener) {
        this(listener, null);
    }
    
    public void setParam(JSONObject data) {
        // The JSON text goes right after the data= key with no URL encoding, so {"a":1} gives the
        // body data={"a":1}.
        mRequestData = "data=" + data.toString();
        Log.v(LOG_TAG, "content:\n" + mRequestData);
    }

    @Override
    protected void writePostContent(OutputStream out) throws TaskExecuteException {
        try {
            // Bytes use the platform default charset. A write failure is printed and not passed on
            // as a TaskExecuteException.
            out.write(mRequestData.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseResponseContent(JSONObject json) {
        if (null != json) {
            try {
                JSONArray questions = json.getJSONArray("questions");
                if (null != questions) {
                    // The list is made only once the array has been read, so a reply without
                    // "questions" leaves getResultList returning null. Items for which fromJson
                    // gives null are dropped.
                    mResultList = new LinkedList<ChannelQuestionItem>();
                    for (int i = 0; i < questions.length(); ++i) {
                        ChannelQuestionItem item = ChannelQuestionItem.fromJson(questions.getJSONObject(i));
                        if (null != item) {
                            mResultList.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
