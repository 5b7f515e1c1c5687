/*
 * Runs one HTTP API call as a task. A subclass sets mApiRequest in its constructor and fills in
 * its parameters, and dispatch queues the task. execute then builds the URL, opens the connection,
 * optionally writes a POST body through writePostContent, and undoes gzip or deflate before
 * readAndParseResponse turns the text into mApiResult. JSON replies go through createJSONObject
 * and, when they report success, through the subclass's parseResponseContent; non-JSON replies go
 * to handleNonJsonResult. The session cookie is shared through GlobalDataCache: it is sent with
 * each request and replaced from Set-Cookie on a 200 reply. notifyAllFinished fills in a
 * placeholder result if none was set.
 */
package com.jalrelia.client.api;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskCancelException;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.tasks.TaskDispatcher;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPITask extends BaseTask {

    private static final String LOG_TAG = BaseAPITask.class.getName();

    /**
     * Each subclass constructor sets this, and execute reads its URL, method and API type, so it
     * must be non-null before dispatch.
     */
    protected APIRequest mApiRequest = null;

    /**
     * Stays null until a 200 reply is read and parsed; notifyAllFinished puts a placeholder here
     * if it is still null.
     */
    protected APIResult mApiResult = null;

    /* 发送请求时如果是POST，则表示该task是否有需要post的数据 */
    protected boolean mHasContentToPost = false;
    
    protected boolean mSupportStreamParse = false;
    
    /**
     * When false, JSON parsing is skipped and handleNonJsonResult supplies the result code.
     */
    protected boolean mIsJSONResult = true; //是否json返回结果

    public BaseAPITask(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
    }

    /**
     * If TaskDispatcher refuses the task, this waits 10 ms and tries once more; the second call's
     * result is not checked.
     */
    public void dispatch() {
        boolean result = TaskDispatcher.getInstance().addTask(this);
        if (!result) {
            // retry once after a short pause
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            TaskDispatcher.getInstance().addTask(this);
        }
    }

    public APIResult getAPIResult() {
        return mApiResult;
    }

    public void setContentToPostFlag(boolean flag) {
        mHasContentToPost = flag;
    }

    /**
     * 需要POST数据的API重载该方法，写入Post的内容
     * 
     * @param out
     * @throws TaskExecuteException
     */
    protected void writePostContent(OutputStream out) throws TaskExecuteException {
        // This is the default for APIs that set mHasContentToPost without overriding this method,
        // so such a request fails with API_NOT_REALIZED_POST_ERROR.
        throw new TaskExecuteException(TaskConstants.API_NOT_REALIZED_POST_ERROR);
    }

    @Override
    public void execute() throws TaskExecuteException, TaskCancelException {
        Log.d(LOG_TAG, "execute");

        GlobalDataCache.getInstance().getActiveAccount();
        // send request and handle response
        if (!HipuApplication.getApplication().isNetworkAvailable()) {
            // Fails before any URL work when the device reports no network.
            throw new TaskExecuteException(TaskConstants.NETWORK_NOT_AVAILABLE);
        }
        // create url connection for request
        URL url = null;
        try {
            String urlStr = mApiRequest.getFullUrl();
            // Only spaces are escaped, e.g. "a b" becomes "a%20b"; every other character is passed
            // on as getFullUrl returned it.
            String  enUrl  = urlStr.replace(" ", "%20");
            url = new URL(enUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new TaskExecuteException(TaskConstants.API_MAL_FORMED_URL_ERROR);
        }

        // open url connection
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // The connect limit is 30 s and the read limit is 90 s.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(90000);
            
            // Both encodings are offered; the Content-Encoding branch below decodes whichever one
            // the server picks.
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            
            // The stored session cookie is sent back, so calls made after login carry the session.
            String oldCookie = GlobalDataCache.getInstance().getCookie();
            if (oldCookie != null) {
                conn.setRequestProperty("Cookie", oldCookie);
            }
            InputStream iStream = null;
            // Any method other than GET is sent as POST, but only when mHasContentToPost is set;
            // otherwise the connection keeps its default method and sends no body.
            if (!mApiRequest.getMethod().equalsIgnoreCase("GET")) {
                // post data to server
                if (mHasContentToPost) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(false);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (mApiRequest.isContentZipped()) {
                        // The header only announces gzip; writePostContent has to write
                        // already-gzipped bytes when isContentZipped is true.
                        conn.setRequestProperty("Content-Encoding", "gzip");
                    }
                    OutputStream out = new BufferedOutputStream(conn.getOutputStream());
                    writePostContent(out);
                    // The body is flushed and closed before getInputStream, so the whole request
                    // is sent before the reply is read.
                    out.flush();
                    out.close();
                }
                iStream = new BufferedInputStream(conn.getInputStream());
            } else {
                iStream = new BufferedInputStream(conn.getInputStream());
            }

            // process response
            int resCode = conn.getResponseCode();
            if (resCode != HttpURLConnection.HTTP_OK) {
                Log.d(LOG_TAG, "http error code:" + resCode + "\n" + "error message:" + conn.getResponseMessage());
            } else {
                // The cookie is replaced only on a 200 reply with a non-empty Set-Cookie header.
                String cookie = conn.getHeaderField("Set-Cookie");
                if (cookie != null && cookie.length() > 0) {
                    GlobalDataCache.getInstance().setCookie(cookie);
                }
                String encode = conn.getHeaderField("Content-Encoding");
                if (encode != null) {
                    if (encode.equalsIgnoreCase("gzip")) {
                        GZIPInputStream gzis = new GZIPInputStream(iStream);
                        readStream(gzis);
                    } else if (encode.equalsIgnoreCase("deflate")) {
                        readStream(new InflaterInputStream(iStream));
                    } else {
                        readStream(iStream);
                    }

                } else {
                    readStream(iStream);
                }
            }
        } catch (APIException e) {
            Log.e(LOG_TAG, "API failed by receive data or parsing json");
            throw new TaskExecuteException(TaskConstants.NETWORK_ERROR);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new TaskExecuteException(TaskConstants.NETWORK_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            throw new TaskExecuteException(TaskConstants.TASK_GENERAL_FAIL);
        } finally {
            conn.disconnect();
        }

    }

    // read api output content and handle it, for different api
    private void readStream(InputStream stream) throws APIException {
        // After parsing, a SESSION_TIMEOUT reply from any API other than login or register starts
        // a background re-login; those two types are left out because they are the login calls
        // themselves.
        readAndParseResponse(stream);
        if (mApiResult != null && mApiResult.getErrorCode() == APIErrorCode.SESSION_TIMEOUT_ERROR_CODE) {
            int apiType = mApiRequest.getApiType();
            if (apiType != APIConstants.API_USER_LOGIN && apiType != APIConstants.API_USER_REGIST) {
               HipuApplication.getApplication().loginInBackGround();
            }
        }
    }

    protected void readAndParseResponse(InputStream iStream) throws APIException {
        // read response form instream
        StringBuilder builder = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(iStream, "UTF-8");

            // The reply is read in 2048-char chunks until read returns -1, and decoded as UTF-8.
            char[] buffer = new char[2048];
            do {
                int count = reader.read(buffer);
                if (count > 0)
                    builder.append(buffer, 0, count);
                else if (count <= -1)
                    break;
            } while (true);
            iStream.close();
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(LOG_TAG, "readAll  threw an exception");
            if (builder.length() < 20) {
                throw new APIException(TaskConstants.API_READ_RESPONSE_FAILED);
            }
        }

        String responseString = builder.toString();
        Log.v(LOG_TAG, "api response:\n" + responseString);

        // 处理不规范的返回结果
        if (responseString == null || responseString.length() < 1) {
            Log.w(LOG_TAG, "empty response occur. API:\n" + mApiRequest.getFullUrl());
            throw new APIException(TaskConstants.API_READ_RESPONSE_FAILED);
        }
        
        if (mIsJSONResult) {
            // parse request result
            JSONObject obj = createJSONObject(responseString);
            String stat = JsonUtil.readStringFromJson(obj, "status");
            int errorCode = JsonUtil.readIntFromJson(obj, "code", -1);
            String errorMessage = JsonUtil.readStringFromJson(obj, "reason");

            // Success means code 0 or status "success" in any case. For example,
            // {"status":"success"} with no code reads code -1, runs parseResponseContent, and is
            // then stored as code 0.
            if (errorCode == 0 || stat.equalsIgnoreCase("success")) {
                parseResponseContent(obj);
                errorCode = 0;
            }

            // A negative code means there was no code and no success status; that reply is stored
            // through the one-argument APIResult constructor from the raw object.
            if (errorCode > -1) {
                mApiResult = new APIResult(errorCode, errorMessage, obj);
            } else {
                mApiResult = new APIResult(obj);
            }
        } else {
            Log.v(LOG_TAG, "need to handle none json result");
            try {
                // A non-JSON reply becomes a result with the code from handleNonJsonResult, an
                // empty message and no object.
                mApiResult = new APIResult(handleNonJsonResult(responseString), "", null);
            } catch (TaskExecuteException e) {
                throw new APIException(TaskConstants.API_PARSE_RESPONSE_FAILED);
            }
        }

    }
    
    /**
     * Subclasses with mIsJSONResult false override this; the default throws, and the caller turns
     * that into API_PARSE_RESPONSE_FAILED.
     */
    protected int handleNonJsonResult(String result) throws TaskExecuteException {
        throw new TaskExecuteException(TaskConstants.API_NOT_REALIZED_POST_ERROR);
    }

    protected APIResult readAndParseResponseByStream(InputStream iStream) throws TaskExecuteException {
        Log.v(LOG_TAG, "parseAPIResponseByStream");
        return null;
    }
    
    private JSONObject createJSONObject(String responseString) throws APIException {
        Log.v(LOG_TAG, "task finished");
        JSONObject obj = null;
        try {

            int maxTry = 0;
            // Text outside the outermost braces is cut away, e.g. cb({"a":1}); parses as {"a":1}.
            // A reply with no braces ends up as API_PARSE_JSON_ERROR, through either the substring
            // exception or an empty string that JSON cannot parse.
            String validateCode = responseString.substring(responseString.indexOf("{"), responseString.lastIndexOf("}") + 1);
            // With maxTry at 0, the body runs exactly once, and a parse error is rethrown.
            do {
                try {
                    obj = new JSONObject(validateCode);
                    break;
                } catch (JSONException e) {
                    if (maxTry == 0) {
                        throw e;
                    }
                }

            } while (maxTry != 0);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new APIException(TaskConstants.API_PARSE_JSON_ERROR);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new APIException(TaskConstants.API_PARSE_JSON_ERROR);
        }
        return obj;
    }

    /**
     * Called only for replies that report success, before mApiResult is built; subclasses keep
     * what they parse in their own fields.
     */
    abstract protected void parseResponseContent(JSONObject jSONObject);

    @Override
    public void notifyAllFinished() {
        // The fallback code -9999 stands in for a request that never produced a parsed reply.
        if (mApiResult == null) {
            mApiResult = new APIResult(-9999, null, null);
        }
        super.notifyAllFinished();
    }
}
