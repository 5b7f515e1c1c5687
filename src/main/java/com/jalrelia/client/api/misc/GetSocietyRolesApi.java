/*
 * Loads social roles from the "result" array of the reply and converts each entry with
 * SocialRole.fromJson. Callers read getResultList after the task completes.
 */
package com.jalrelia.client.api.misc;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.SocialRole;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSocietyRolesApi extends BaseAPITask {
	
	private static final String LOG_TAG = GetSocietyRolesApi.class.getName(); 
	
	/**
	 * Null before any reply; after a non-null reply is parsed it is a list, possibly empty.
	 */
	private LinkedList<SocialRole> mResultList = null;
	
	public GetSocietyRolesApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_SOCIETY_ROLE);
	}
	
	public LinkedList<SocialRole> getResultList() {
		return mResultList;
	}
	
	public GetSocietyRolesApi(BaseTaskListener l) {
		this(l, null);
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
		if (jResult != null) {
			// Created before parsing, so a missing "result" array gives an empty list, and a bad
			// element stops the loop but keeps the roles already added.
			mResultList = new LinkedList<SocialRole>();
			JSONArray roles = null;
			try {
				roles = jResult.getJSONArray("result");
				for (int i = 0; i < roles.length(); i++) {
					JSONObject json = roles.getJSONObject(i);
					SocialRole role = SocialRole.fromJson(json);
					if (role != null) {
						mResultList.add(role);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "parse get social role result failed");
			}
		}
	}

}
