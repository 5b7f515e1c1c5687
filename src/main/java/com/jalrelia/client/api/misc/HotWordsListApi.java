/*
 * Fetches popular keywords and converts each element of the "popularkeywords" array with
 * Keyword.fromJSON, in array order, into the list getResultList returns.
 */
package com.jalrelia.client.api.misc;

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

public class HotWordsListApi extends BaseAPITask {

	LinkedList<Keyword> mResultList = null;
	
	public HotWordsListApi(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_POPULAR_KEYWORD_LIST);
	}
	
	public LinkedList<Keyword> getResultList() {
		return mResultList;
	}
	
	public HotWordsListApi(BaseTaskListener l) {
		this(l, null);
	}
	
	@Override
	protected void parseResponseContent(JSONObject jResult) {
		try {
			// A missing array throws before the list is created, so getResultList stays null; a
			// failure on a later element keeps the keywords added so far.
			JSONArray list = jResult.getJSONArray("popularkeywords");
			if (list != null) {
				mResultList = new LinkedList<Keyword>();
				for (int i = 0; i < list.length(); i++) {
					mResultList.add(Keyword.fromJSON(list.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
