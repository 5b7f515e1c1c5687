/*
 * Fetches the comment list for one document. setQueryInfo adds the docid parameter to the request.
 * When the response arrives, parseResponseContent turns its comments array into WeiboComment
 * objects, and getResultList exposes them.
 */
package com.jalrelia.client.api.thirdparty;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.WeiboComment;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCommentListApi extends BaseAPITask {
	private static final String LOG_TAG = WeiboCommentListApi.class.getName();

	public WeiboCommentListApi(BaseTaskListener taskListener,BaseParentTask parent) {
		super(taskListener,parent);
		mApiRequest = new APIRequest(APIConstants.API_WEIBO_COMMENT);
	}
	
	public WeiboCommentListApi(BaseTaskListener taskListener) {
		this(taskListener,null);
	}
	/**
	 * Stays null until a response containing a comments array is parsed. Elements for which
	 * WeiboComment.fromJSON returns null are dropped.
	 */
	LinkedList<WeiboComment> mResultList = null;
	public LinkedList<WeiboComment> getResultList(){
		return mResultList;
	}
	public void setQueryInfo(String docid) {
		mApiRequest.addPara("docid", docid);
		
	}

	@Override
	protected void parseResponseContent(JSONObject json) {
				
			try {
				if (json != null) {
					// org.json's getJSONArray throws JSONException when the key is missing or is
					// not an array. In that case the catch leaves mResultList as it was, which is
					// null on first use.
					JSONArray comments = json.getJSONArray("comments");
					if (comments != null) {
						// Each parsed response replaces any earlier result with a fresh list.
						mResultList = new LinkedList<WeiboComment>();
						for (int i = 0; i < comments.length(); ++i) {
							WeiboComment c = WeiboComment.fromJSON(comments.getJSONObject(i));
							if (c != null) {
								mResultList.add(c);
							}
						}
					}
				}
			} catch (JSONException e) {
				// If an element fails partway through, the comments added before it stay in the
				// list.
				e.printStackTrace();
				Log.v(LOG_TAG,"parse weibo comments result failed");
			}		
	}

	

}
