/*
 * Outcome of one API call: either a successful JSON response body or an error code with its
 * message. Only error code 0 marks the result as successful.
 */
package com.jalrelia.client.api;

import org.json.JSONObject;

public class APIResult {
	private boolean mIsSuccessful = false;
	private JSONObject mResponseContent = null;
	private int mErrorCode = 0;
	private String mErrorString;

	public APIResult(int error_code, String error_string, 
			JSONObject responseContent) {

		if (error_code == 0) {
			mIsSuccessful = true;
			mErrorString = "success";
		}

		this.mErrorCode = error_code;
		// The given message is stored even when the code is 0, replacing the "success" text set
		// above.
		this.mErrorString = error_string;
		this.mResponseContent = responseContent;
	}

	public APIResult(JSONObject resContent) {
		mIsSuccessful = true;
		mResponseContent = resContent;
		mErrorCode = APIErrorCode.SUCCESS_CODE;
		mErrorString = "success";
	}

	public boolean isSuccessful() {
		return mIsSuccessful;
	}

	public JSONObject getResponseContent() {
		return mResponseContent;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorString() {
		return mErrorString;
	}
}
