/*
 * Requests a page of status items chosen by channel id, keyword string or source, and parses the
 * response's statuses array into Weibo objects. Each query method adds its own selector plus the
 * same start and count paging parameters. The parsed items end up in mResultList, which
 * getResultList returns.
 */
package com.jalrelia.client.api.thirdparty;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.data.Weibo;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListApi extends BaseAPITask {
	

	public WeiboListApi(BaseTaskListener taskListener,BaseParentTask parent) {
		super(taskListener,parent);
		mApiRequest = new APIRequest(APIConstants.API_CHANNEL_WEIBO_LIST);
	}
	public WeiboListApi(BaseTaskListener taskListener) {
		this(taskListener,null);
	}
	/**
	 * Null until a non-null response has been parsed.
	 */
	LinkedList<Weibo> mResultList = null;
	public LinkedList<Weibo> getResultList(){
		return mResultList;
	}
	public void queryWithChannelId(String cid, int startPos, int count) {
		mApiRequest.addPara("channel_id", cid);
		mApiRequest.addPara("start", startPos);
		mApiRequest.addPara("count", count);
		
	}
	public void queryWithKeywords(String keywords, int startPos, int count) {
		// Only keywords are URL-encoded, using the one-argument URLEncoder.encode with the
		// platform default charset. A null keywords string throws NullPointerException.
		mApiRequest.addPara("keywords", URLEncoder.encode(keywords));
		mApiRequest.addPara("start", startPos);
		mApiRequest.addPara("count", count);
	}
	public void queryWithSource(String source, int startPos, int count) {
		mApiRequest.addPara("source", source);
		mApiRequest.addPara("start", startPos);
		mApiRequest.addPara("count", count);
	}

	@Override
	protected void parseResponseContent(JSONObject json) {

		if (json != null) {
			// The list is created before parsing, so a response without statuses leaves an empty
			// list rather than null. Items parsed before a JSONException are kept.
			mResultList = new LinkedList<Weibo>();
			try {
				
				JSONArray items = json.getJSONArray("statuses");
				for (int i = 0; i < items.length(); ++i) {
					Weibo weibo = Weibo.parseFromJSON(items.getJSONObject(i));
					if (weibo != null) {
						mResultList.add(weibo);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	

	

}
