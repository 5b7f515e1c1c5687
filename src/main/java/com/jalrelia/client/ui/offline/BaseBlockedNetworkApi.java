/*
 * Sends blocking HTTP GET or POST requests through HttpURLConnection, unpacks gzip or deflate
 * bodies and hands a successful JSON reply to a subclass. doGet and doPost first call
 * initConnection. doPost then writes the body through writePostContent. Both then pass the reply
 * to readResponse, which calls readStream, then createJSONObject, then parseResponseContent. The
 * connection, URL and response text are instance fields that each request overwrites, so one
 * instance serves one request at a time. Setting mbImageDownload sends the raw stream to
 * readAndSaveImage instead of the JSON path.
 */
package com.jalrelia.client.ui.offline;

import android.text.TextUtils;

import com.jalrelia.client.api.APIException;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBlockedNetworkApi {
  static final String LOG_TAG = BaseBlockedNetworkApi.class.getName();
  /**
   * State of the latest request; initConnection replaces mConnection and mUrl, and readStream
   * fills mResponse with the whole body text.
   */
  protected HttpURLConnection mConnection = null;
  protected URL mUrl = null;
  protected String mResponse = null;
  
  /**
   * When true, readStream skips JSON handling and calls readAndSaveImage, which a subclass must
   * override because the base version throws.
   */
  protected boolean mbImageDownload = false;
  
  /**
   * Returns false, without throwing, for an empty url, a malformed URL or a failed openConnection.
   * Only spaces are escaped: "a b" becomes "a%20b".
   */
  protected boolean initConnection(String url, boolean bPost) {
    if (TextUtils.isEmpty(url)) {
      Log.v(LOG_TAG, "empty url");
      return false;
    }
    
    try {
      mUrl = new URL(url.replace(" ", "%20"));
    } catch (MalformedURLException e1) {
      e1.printStackTrace();
      return false;
    }
    
    try {
      mConnection = (HttpURLConnection) mUrl.openConnection();
    } catch (IOException e1) {
      e1.printStackTrace();
      return false;
    }
    
    // Values are in milliseconds: 30 s to connect and 90 s between reads.
    mConnection.setConnectTimeout(30000);
    mConnection.setReadTimeout(90000);

    if (bPost) {
      mConnection.setDoInput(true);
      mConnection.setDoOutput(true);    
      try {
        mConnection.setRequestMethod("POST");
      } catch (ProtocolException e) {
        // The failure is only printed, and initConnection still returns true.
        e.printStackTrace();
      }
      mConnection.setUseCaches(false);
      // Redirects are not followed, so a 3xx reply reaches readResponse as a non-200 code and the
      // request fails.
      mConnection.setInstanceFollowRedirects(false);
      mConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");      
    } 
    
    // readResponse undoes these encodings by checking the Content-Encoding header.
    mConnection.addRequestProperty("Accept-Encoding", "gzip, deflate"); 
    
    // The cached cookie is sent if present; cookies in the reply are not stored here.
    String oldCookie  = GlobalDataCache.getInstance().getCookie();
    if ( oldCookie != null ) {
      mConnection.setRequestProperty("Cookie", oldCookie);
    }
    return true;
  }
  
  /**
   * Returns true only when readResponse succeeds. Any exception, including a failed JSON parse or
   * an empty body, is printed and turns into false.
   */
  protected boolean doGet(String url) {
    boolean ret = false;
    boolean res = initConnection(url, false);
    
    if (!res) {
      Log.v(LOG_TAG, "Init httpUrlConnection failed");
    } else {
      try {
        InputStream in = new BufferedInputStream(mConnection.getInputStream());
        ret = readResponse(in);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }
  
  /**
   * The body is flushed and closed before getInputStream, because the request is only sent once
   * writing ends. With the base writePostContent, this path returns false.
   */
  protected boolean doPost(String url) {
    boolean ret = false;
    boolean res = initConnection(url, true);
    if (!res) {
      Log.w(LOG_TAG, "Init httpUrlConnection failed");
      return ret;
    }

    try {
      OutputStream out = new BufferedOutputStream(mConnection.getOutputStream());
      writePostContent(out);
      out.flush();
      out.close();
    } catch (Exception e1) {
      e1.printStackTrace();
      return ret;
    }
     
    try {
      InputStream in = new BufferedInputStream(mConnection.getInputStream());
      ret = readResponse(in);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * A non-200 code disconnects and returns false. No encoding means the stream is read as is; gzip
   * and deflate are wrapped first. Any other encoding returns false without reading.
   */
  protected boolean readResponse(InputStream in) throws Exception {
    
    int resCode = mConnection.getResponseCode();
        if (resCode != 200) {
            Log.d(LOG_TAG, "http error code:" + resCode + "\nerror message:"
                    + mConnection.getResponseMessage());
            mConnection.disconnect();
        } else {
            String encode = mConnection.getHeaderField("Content-Encoding");
            if (encode == null) {
        return readStream(in);
         
            }else if (encode.equalsIgnoreCase("gzip")) {
                GZIPInputStream gzis = new GZIPInputStream(in);
        return readStream(gzis);
            }else if (encode.equalsIgnoreCase("deflate")) {
        return readStream(new InflaterInputStream(in));
            }
        }
        return false;
  }
  
  /**
   * Returns true only after parseResponseContent has run. A success needs "code" equal to 0 or
   * "status" equal to "success" in any letter case.
   */
  private boolean readStream(InputStream in) throws Exception {
    boolean ret = false;
    
    if ( mbImageDownload ) {
      ret = readAndSaveImage(in);
    } else {
    
      StringBuilder builder = new StringBuilder();
      try {
          Reader reader = new InputStreamReader(in, "UTF-8");
          char[] buffer = new char[2048];
          int numChars = 0;
          // Reads in 2048-char chunks until read returns -1. A zero-length read just loops again.
          do {
              numChars = reader.read(buffer);
              if (numChars > 0)
                  builder.append(buffer, 0, numChars);
          } while (numChars > -1);
          in.close();
      } catch (Throwable e) {
          e.printStackTrace();
          Log.e(LOG_TAG, "readAll  threw an exception");
  
          // After a read error, fewer than 20 chars read so far is treated as failure. Anything
          // longer is kept and parsed as it is.
          if (builder.length() < 20) {
            throw new Exception();
          }
      }
      mResponse = builder.toString();
      if (mResponse == null || mResponse.length() < 1) {
        Log.w(LOG_TAG, "empty response occur. API:\n" + mUrl.getPath());
        throw new Exception();
      }
      
      JSONObject json = createJSONObject(mResponse);
      String stat = JsonUtil.readStringFromJson(json, "status");
      // A missing "code" becomes -1, so success then rests on "status" alone.
      int errorCode = JsonUtil.readIntFromJson(json, "code",  -1);
      String reason = JsonUtil.readStringFromJson(json, "reason");
       
      // Because of short-circuiting, "status" is not read when code is 0: {"code":0} succeeds, and
      // so does {"status":"SUCCESS","code":5}.
      if (errorCode == 0 || stat.equalsIgnoreCase("success")) {
        parseResponseContent(json);
        ret = true;
      }
    } 
    return ret;
  }
 
  /**
   * Called only on a successful reply, to fill the subclass's own result fields.
   */
  protected abstract void parseResponseContent(JSONObject json);
  
  /**
   * Keeps the text from the first "{" to the last "}", so "cb({...});" parses as "{...}". With no
   * brace, indexOf gives -1 and substring throws; both that and bad JSON become an APIException
   * with the parse error code.
   */
  private JSONObject createJSONObject(String responseString) throws APIException {
    Log.v(LOG_TAG, "task finished");
    JSONObject json = null;
    try {
    String s = responseString.substring(responseString.indexOf("{"),
    responseString.lastIndexOf("}") + 1);
    json = new JSONObject(s);
    } catch (StringIndexOutOfBoundsException e) {
    e.printStackTrace();
    throw new APIException(TaskConstants.API_PARSE_JSON_ERROR);
    } catch (JSONException e) {
    e.printStackTrace();
    throw new APIException(TaskConstants.API_PARSE_JSON_ERROR);
    }
    return json;
    }
    
  /**
   * Subclasses that POST must override this to write the form body.
   */
  protected void writePostContent(OutputStream out) throws Exception {
    throw new Exception();
  }
  
  protected boolean readAndSaveImage(InputStream in) throws Exception {
    throw new Exception();
  }
}
