/*
 * Collects the pieces of one server call (endpoint id, string parameters, HTTP method, account
 * token, retry count and a zipped-content flag) and builds its URL. getFullUrl picks a host by
 * endpoint, appends the endpoint's path from APIConstants.api_path_map, then the non-empty
 * parameters URL-encoded, and ends with the client version. Parameters are stored as strings, so
 * the typed addPara overloads convert a value before storing it.
 */
package com.jalrelia.client.api;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class APIRequest {
	private static final String LOG_TAG = APIRequest.class.getName(); 
	private int mApiType;
	/**
	 * Own copy: the constructor copies the caller's entries, so later edits to the passed
	 * ContentValues do not reach this request.
	 */
	private ContentValues mParams = new ContentValues();
	private String mMethod = "GET";
	private String mAccountToken = null;
	private int mRetryCount = 1;
	private boolean mContentZipped = false;

	public APIRequest(int apiType, ContentValues params) {
		this.mApiType = apiType;
		if (params != null)
			mParams.putAll(params);
	}

	public APIRequest(int apiType) {
		this(apiType, null);
	}

	public void setRetryTimes(int retryCount) {
		this.mRetryCount = retryCount;
		// Negative counts are clamped to 0; for example, setRetryTimes(-3) stores 0.
		if (mRetryCount < 0) {
			mRetryCount = 0;
		}
	}

	public void setApiType(int apiType) {
		this.mApiType = apiType;
	}

	public int getApiType() {
		return mApiType;
	}

	public void setMethod(String method) {
		this.mMethod = method;
	}

	public String getMethod() {
		return mMethod;
	}

	public void setAccountToken(String token) {
		this.mAccountToken = token;
	}

	public String getAccountCredits() {
		return mAccountToken;
	}

	/**
	 * A key that is already present has its earlier value replaced.
	 */
	public void addparams(ContentValues params) {
		mParams.putAll(params);
	}

	public void addPara(String key, String value) {
		mParams.put(key, value);
	}

	public void addPara(String key, int value) {
		String valueString = String.valueOf(value);
		mParams.put(key, valueString);
	}

	public void addPara(String key, float value) {
		String valueString = String.valueOf(value);
		mParams.put(key, valueString);
	}

	public void addPara(String key, long value) {
		String valueString = String.valueOf(value);
		mParams.put(key, valueString);
	}

	/**
	 * Stored as the literal strings true and false.
	 */
	public void addPara(String key, boolean value) {
		if (value == true) {
			mParams.put(key, "true");
		} else {
			mParams.put(key, "false");
		}
	}

	public String getPara(String key) {
		return mParams.getAsString(key);
	}

	
	public String getFullUrl() {

		StringBuilder fullPathBuilder = new StringBuilder();
		
		if(mApiType == APIConstants.API_USER_FEEDBACK) {
			fullPathBuilder.append(System.getProperty("hipu.feedback.server", "http://feedback.newsclient.example?"));
		} else if(mApiType == APIConstants.API_INTERNAL_REPORT) {
			fullPathBuilder.append(System.getProperty("hipu.issue.server", "http://monitor.newsclient.example/issue/report.php?"));
		}else {

		
			boolean isDebuggable =  ( 0 != ( HipuApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

			String apiServer = APIConstants.HIPU_API_SERVER;
			
			if ( false == isDebuggable ){
				apiServer = apiServer.replaceFirst("api3", "api");
			}
		
			// Adds a slash only when the base lacks one, so both forms give
			// .../Website/user/login?.
			if ( apiServer.endsWith("/")) {
				fullPathBuilder.append(apiServer
						+ APIConstants.api_path_map.get(mApiType) + "?");
			} else {

				fullPathBuilder.append(apiServer + "/"
						+ APIConstants.api_path_map.get(mApiType) + "?");
			}
	
		}

		if (mParams != null) {
			Set<Map.Entry<String, Object>> values = mParams.valueSet();
			for (Map.Entry<String, Object> param : values) {
				String value = mParams.getAsString(param.getKey());
				// Null and empty values are left out of the query entirely.
				if (value == null || value.length() < 1) {
					continue;
				}
				// Keys and values are URL-encoded as UTF-8, and each pair ends in '&', so the
				// version pair always closes the query. For example, params {uid=5} on
				// API_USER_LOGIN give ...user/login?uid=5&version=010709.
				String paramValue = encodeParam(param.getValue().toString());
				fullPathBuilder.append(encodeParam(param.getKey()) + "="
						+ paramValue + "&");
			}
		}

		fullPathBuilder.append("version=" + APIConstants.API_VERSION_NUMBER);

		String tempUrl = fullPathBuilder.toString();
		Log.v(LOG_TAG, "Url: \n" + tempUrl);
		return tempUrl;
	}

	/**
	 * Returns the raw text unchanged only if UTF-8 is reported as unsupported.
	 */
	private static String encodeParam(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	

	public boolean isContentZipped() {
		return mContentZipped;
	}

	public void setContentZipped(boolean zipped) {
		this.mContentZipped = zipped;
	}
	
	

	
	
}
