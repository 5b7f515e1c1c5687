/*
 * Pages the user's favorites from a local database first, and from the server when the database
 * returns nothing. Database reads run on ReadCachedNewsListTask, whose onPostExecute appends the
 * rows or falls back to fetchNewsList. Server results replace the stored copy on a first page and
 * are appended otherwise. mbReadingDB keeps a second page request out while a database read is
 * pending.
 */
package com.jalrelia.client.ui.newslist;

import android.os.AsyncTask;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.newslist.GetFavoriteListApi;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

public class FavoriteNewsDataSource extends NewsBaseDataSource {

	boolean			mbReadingDB = false;
	
	@Override
	public void init(OnFetchCompleteListener l, LinkedList<News> newsList) {
		
		mFetchListener = l;
		mNewsList = newsList;
		// A passed list that already has items is kept as is, with no read and no callback.
		if ( newsList == null || newsList.size() < 1 ){
			initNewsListFromCache();
		}
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_FAVORITE;
	}
	
	@Override
	public boolean fetchNextPage(){
		
		boolean ret = true;
		
		// Returns false, and starts nothing, while a server load or database read is running or
		// the end has been reached.
		if ( mbNoMoreRecords || mbLoading || mbReadingDB )
			ret = false;
		else{
			
			if ( mNewsList != null )
				mEndPos = mNewsList.size();
			else
				mEndPos = 0;
			
			Log.v(LOG_TAG, "fetch next page news list called");
			// Set before the task starts and cleared in onPostExecute.
			mbReadingDB = true;
			ReadCachedNewsListTask task = new ReadCachedNewsListTask();
			Integer[] param = new Integer[2];
			// The read offset is the number of items already held, e.g. with 50 favorites loaded,
			// rows from 50 onward are read.
			param[0] = mEndPos;
			param[1]= NEWS_FETCH_COUNT;
			task.execute(param);	
			
		}
		
		return ret;
	}


	@Override
	protected void fetchNewsListFromServer(int start, int count) {
		
		GetFavoriteListApi api = new GetFavoriteListApi(mApiListener);
		api.setQueryParameters(start, start+count, "news");
		api.dispatch();
		
	}

	@Override
	public void initNewsListFromCache() {
		
		ReadCachedNewsListTask task = new ReadCachedNewsListTask();
		Integer[] param = new Integer[2];
		// Always reads from offset 0, and does not set mbReadingDB.
		param[0] = 0;
		param[1]= NEWS_FETCH_COUNT;
		task.execute(param);	
		
	}
	
	class ReadCachedNewsListTask extends AsyncTask<Integer, Void, Void>{

		LinkedList<News> mTmpList = null;
		int	start = 0;
		int count = NEWS_FETCH_COUNT;
		
		@Override
		protected Void doInBackground(Integer... params) {
			
			start = params[0];
			count = params[1];
			
			// Runs off the main thread; the rows are kept in a field for onPostExecute.
			mTmpList = HipuDBUtil.readFavoriteDocs(start, count);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			mbReadingDB = false;

			if ( mTmpList != null && mTmpList.size() >= 1 ){
				
				if ( mNewsList == null )
					mNewsList = new LinkedList<News>();
				
				mNewsList.addAll(mTmpList);
				
				mEndPos = mNewsList.size();
				
			}else{
				// A null or empty read falls back to the server from mEndPos. The callback then
				// comes from handleQuerySuccess, or not at all if fetchNewsList declines.
				fetchNewsList(mEndPos, NEWS_FETCH_COUNT);
			}
			
			// Reports position 0 whatever offset was read.
			if ( mTmpList != null && mTmpList.size()>0 ){
				
				if ( mFetchListener != null )
					mFetchListener.onFetchComplete(0, true, -1);
				
				mTmpList = null;
				
			}
			
		}
		
	}
	
	@Override
	protected void handleQuerySuccess(BaseTask task) {
		
		// Replaces the base handling entirely; the cast holds because this source only dispatches
		// GetFavoriteListApi.
		GetFavoriteListApi api = (GetFavoriteListApi) task;
		
		int errCode = api.getAPIResult().getErrorCode();
		boolean bSucc = false;
		
		if ( errCode == 0 ){
			
			LinkedList<News> newsList = api.getResultList();
			if ( mNewsList == null )
				mNewsList = new LinkedList<News>();
			
			if ( newsList != null ){
				
				// A first page empties both the in-memory list and the database table before
				// saving, so the stored copy then mirrors the server.
				if ( mStart == 0 ){
					
					if ( mNewsList != null )
						mNewsList.clear();
					
					HipuDBUtil.clearFavoriteDocs();
				}
					
				HipuDBUtil.saveFavoriteDocList(newsList);	
				mNewsList.addAll(newsList);
				mEndPos = mNewsList.size();
				
			}
			
			// Measured against NEWS_FETCH_COUNT: with 50 asked, 20 returned marks the end.
			if ( newsList == null || newsList.size() < NEWS_FETCH_COUNT )
				mbNoMoreRecords = true;

			bSucc = true;
			
		}
		
		// A nonzero error code reaches the listener as a failure with no message id.
		if ( mFetchListener != null )
			mFetchListener.onFetchComplete(mStart, bSucc, -1);
		
	}

}
