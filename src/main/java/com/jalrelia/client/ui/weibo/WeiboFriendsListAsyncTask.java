/*
 * Loads the user's Weibo friends on a background thread and passes the list to a listener on the
 * UI thread. Unless a refresh is requested, it first tries the on-disk cache. If that yields
 * nothing, it calls the Weibo friendships API with the active account's token at index 0, parses
 * the users array, sorts it with PinyinComparator and writes the sorted list back to the cache.
 * The result sits in mFriendsList, written in doInBackground and read in onPostExecute. It can be
 * null or empty when neither source produced data.
 */
package com.jalrelia.client.ui.weibo;

import android.os.AsyncTask;

import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.util.Log;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFriendsListAsyncTask extends AsyncTask<Void, Long, Void>
{
	public interface FetchFriendsCompleteListener
    {
         void onFetchComplete(ArrayList<WeiboFriendInfo> result);  
    }

	private static final String LOG_TAG = WeiboFriendsListAsyncTask.class.getName();
	
	/**
	 * Can be set to null through setFetchFriendsCompleteListener so a finished task reports to no
	 * one; the picker does this when the user backs out.
	 */
	private FetchFriendsCompleteListener mCompleteListener = null; 
	private ArrayList<WeiboFriendInfo> mFriendsList = null;
	/**
	 * When true, the cache read is skipped and the server is always queried.
	 */
	private boolean mbRefresh = false;
	
	public WeiboFriendsListAsyncTask(boolean refresh, FetchFriendsCompleteListener listener)
    {
		mCompleteListener = listener; 
		mbRefresh = refresh;
    }
	
	public void setFetchFriendsCompleteListener(FetchFriendsCompleteListener listener)
	{
		mCompleteListener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
    	//首先从缓存中获取
    	if(!mbRefresh)
    	{
        	mFriendsList = WeiboFriendsCacheUtil.readWeiboFriendsFromCache();
    	}
    	// A null or empty cached list counts as a miss. After a refresh, mFriendsList is still
    	// null here, so the server path runs.
    	if(mFriendsList == null || mFriendsList.size() < 1)
    	{
    		//把微博token 塞进去
        	WeiboParameters weiboParams = new WeiboParameters();
    		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
    		// Without an active account or a token at index 0, no request is made and the listener
    		// receives whatever the cache gave: null or an empty list.
    		if(acc != null)
    		{
    			HipuAccount.ThirdPartyToken token = acc.getThirdPartyToken(0);
    			if(token != null)
    			{
            		weiboParams.add("access_token", token.access_token);
            		weiboParams.add("uid", token.sid);
            		
        	    	try
        			{
        	    		// openUrl blocks, which is why it runs in doInBackground. Any exception is
        	    		// logged and leaves mFriendsList unchanged.
        	    		String jsonString = HttpManager.openUrl("https://api.weibo.com/2/friendships/friends.json","GET",weiboParams,null);
        	            if(jsonString != null)
        	            {
        		            parseFriendsList(jsonString);
        	            }
        			} 
        	    	catch (Exception e)
        			{
        				e.printStackTrace();
        				Log.e(LOG_TAG,"get weibo contacts list from server failed.");
        			}
    			}
    		}
    	}
		return null;
	}

	private void parseFriendsList(String response)
	{
		try
		{
			// The response must be a JSON object holding a "users" array; otherwise JSONException
			// is caught below.
			JSONArray users = new JSONObject(response).getJSONArray("users");
			if(users != null)
			{
				mFriendsList = new ArrayList<WeiboFriendInfo>(users.length());
				for(int i=0; i<users.length(); i++)
				{
					JSONObject user = users.getJSONObject(i);
					WeiboFriendInfo friend = WeiboFriendInfo.fromJSON(user);
					// Entries for which fromJSON returns null are dropped, so the list can be
					// shorter than users.length().
					if(friend != null)
					{
						mFriendsList.add(friend);
					}
				}
			}
			else
			{
		        Log.w(LOG_TAG,"Empty weibo friends list occurs");
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.e(LOG_TAG,"Parse weibo contacts list from json string failed");
		}
		
		//然后排好序，并保存到缓存
		if(mFriendsList != null)
		{
	    	// Sorting before saving means the cache and the UI both hold the pinyin order that the
	    	// picker's letter index and section headers depend on.
	    	Collections.sort(mFriendsList, new PinyinComparator());
	    	WeiboFriendsCacheUtil.saveWeiboFriendsToCache(mFriendsList);
		}		
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		if(mCompleteListener != null)
        {
        	// Runs on the UI thread after doInBackground returns. The list passed may be null.
        	mCompleteListener.onFetchComplete(mFriendsList);
        }
	}

}
