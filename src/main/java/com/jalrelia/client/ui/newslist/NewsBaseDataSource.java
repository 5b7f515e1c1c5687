/*
 * Shared paging logic for news sources. It holds the list, asks subclasses to send requests
 * through fetchNewsListFromServer, and merges replies that arrive on mApiListener. fetchNewsList
 * refuses concurrent loads and paging past the end, and allows a first-page reload at most once a
 * minute. onAllFinish clears the loading flag and routes to handleQuerySuccess or reports failure.
 * Callers learn the outcome only through OnFetchCompleteListener, whose startPos is 0 for a first
 * page.
 */
package com.jalrelia.client.ui.newslist;

import com.jalrelia.client.R;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.data.News;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;

import java.util.Date;
import java.util.LinkedList;

public abstract class NewsBaseDataSource {

	protected static final String LOG_TAG = NewsBaseDataSource.class.getName();

	// set when the server has no further records to return
	protected boolean	mbNoMoreRecords = false;

	// the start position of last fetch request
	protected int		mStart = 0;
	
	// the request item count of last fetch request;
	protected int		mFetchCount = 50;
	
	/**
	 * Size of the list after the last merge; fetchNextPage starts the next request here.
	 */
	protected int		mEndPos = 0;
	
	/**
	 * Public, static and not final, so changing it affects every source at once.
	 */
	public static int	NEWS_FETCH_COUNT = 50;	

	// news list
	protected LinkedList<News> mNewsList = null;

	/**
	 * Set once a request is sent, and cleared in onAllFinish or onCancel.
	 */
	protected boolean	mbLoading = false;
	
	// last time of refresh from server
	protected long		mLastRefreshTime = 0;
	
	// set when the last query returned a non-empty news list
	protected boolean	mbLastQuerySuccess = false;
	
	// listener
	protected OnFetchCompleteListener	mFetchListener = null;

	public interface OnFetchCompleteListener {

		/**
		 * errorStringId is a string resource id, or -1 when there is no message.
		 */
		public void onFetchComplete(int startPos, boolean isSuccess, int errorStringId);

	}
	
	public void setFetchListener( OnFetchCompleteListener l ){
		mFetchListener = l;
	}
	
	// get news list
	public LinkedList<News> getNewsList(){
		return mNewsList;
	}
	
	// init news list 
	public abstract void init( OnFetchCompleteListener l, LinkedList<News> newsList);
	
	// get the source type of this data souce
	public abstract int getSourceType();
	
	// get the news list from other source than server, such as cache, sqlite etc
	public abstract void initNewsListFromCache();
	
	/**
	 * Returns true only if a request was actually sent.
	 */
	public boolean fetchNextPage(){
		
		boolean ret = false;
		
		if ( !mbNoMoreRecords ){
			
			if ( mNewsList != null )
				mEndPos = mNewsList.size();
			else
				mEndPos = 0;
			
			Log.v(LOG_TAG, "fetch next page news list called");
			ret = fetchNewsList(mEndPos, NEWS_FETCH_COUNT);
		}
		
		return ret;
	}
	
	public boolean isNewsListEmpty(){
		
		return mNewsList==null||mNewsList.size()<1;
		
	}
	
	public boolean isNoMoreRecords(){
		return mbNoMoreRecords;
	}

	/** Lets the next first-page fetch through the one-minute rule. */
	public void clearLastRefreshTime(){
		mLastRefreshTime = 0;
	}

	public boolean fetchNewsList(int start, int count) {

		Log.v(LOG_TAG, "fetch News List called, start =" + start);
		
		boolean ret = false;
		
		if ( mbLoading ){
			return ret;
		}
		
		// Paging past the end is refused, while a start-0 reload is allowed and clears
		// mbNoMoreRecords.
		if (start != 0 && mbNoMoreRecords) {
			Log.v(LOG_TAG,
					"** start!=0 && mbNoMoreRecord = true, skip fetch News list");
			return ret;
		}
		
		if ( start == 0 ){
			
			// Example: a refresh that finished 30 seconds ago makes this return false with no
			// callback; abs also covers a clock set backwards.
			if ( mLastRefreshTime > 0 ) {
				long now = new Date().getTime();
				if (Math.abs(now - mLastRefreshTime) < 60000) {
					Log.i(LOG_TAG, "** mLastRefreshTime>0, =" + mLastRefreshTime);
					Log
							.i(LOG_TAG,
									"** last refresh happend 1 minutes ago, skip fetch news lsit");
					
					return ret;
				}
			}
			
			mbNoMoreRecords = false;
		}

		mStart = start;
		mFetchCount = count;
		Log.v(LOG_TAG, "fetch News List called, going to fetch from server.");
		// Reset so a subclass success handler sees only this request's outcome.
		mbLastQuerySuccess = false;
		fetchNewsListFromServer( start, count );
		mbLoading = true;
		ret = true;
		
		return ret;
	}
	
	protected abstract void fetchNewsListFromServer(int start, int count);

	protected void handleQuerySuccess(BaseTask task) {

		NewsListApi api = (NewsListApi) task;

		// errCode 0 with an unsuccessful API result is reported as a failure without a message.
		if ( !api.getAPIResult().isSuccessful() ){
			
			Log.v(LOG_TAG, "api failed. mStart =" + mStart );
			if (mFetchListener != null)
				mFetchListener.onFetchComplete(mStart, false, -1);
			
		}else{
		
			// A first page clears the list before merging, so a refresh replaces content rather
			// than extending it.
			if ( mNewsList != null ){
				if ( mStart == 0 ){
					mNewsList.clear();
				}
			}else{
				mNewsList = new LinkedList<News>();
			}
					
			LinkedList<News> tmpList = api.getResultList();
			if ( tmpList != null && tmpList.size() >= 1 ){
				
				mbLastQuerySuccess = true;
				
				// Fewer than requested ends paging, e.g. 37 returned for 50 asked.
				if ( tmpList.size() < mFetchCount )
					mbNoMoreRecords = true;
				
				// skip items already present among the last entries of the list
				int count = mNewsList.size();
				int alreadyCheckedCount = 0;
				for( News item : tmpList ){
				
					boolean find  = false;
					// Each of the first 10 incoming items is compared with up to the last 10 items
					// held before the merge, since count is fixed beforehand. Overlap at a page
					// boundary is dropped, while items after the tenth are appended unchecked.
					for( int i=0; i<10&&i<count&&alreadyCheckedCount<10; i++ ){
						
						if ( item.docid.equals( mNewsList.get(count-i-1).docid ) ){
							find = true;
							break;
						}
						
					}
					
					alreadyCheckedCount++;
					
					if ( !find )
						mNewsList.add(item);
					
				}
				
				mEndPos = mNewsList.size();
				
				Log.v(LOG_TAG, "has result. mStart =" + mStart + " mEndPos = "+mEndPos );
				
				if (mFetchListener != null){
					mFetchListener.onFetchComplete(mStart, true, -1);
				}else{
					Log.v(LOG_TAG, "the fetch listener is null");
				}
				
			}else{
				
				// An empty reply still counts as success but ends paging.
				mbNoMoreRecords = true;
				Log.v(LOG_TAG, "empty result. mStart =" + mStart );
				
				if ( mFetchListener != null )
					mFetchListener.onFetchComplete(mStart, true, -1);
				
			}
			
		}
		
	}
	
	/**
	 * Shared by every request this source sends, so replies update this source's fields.
	 */
	protected BaseTaskListener mApiListener = new BaseTaskListener(){

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
						
			Date d = new Date();
			// Recorded on every finish, failures included, so even a failed first page blocks
			// another for a minute unless clearLastRefreshTime is called.
			mLastRefreshTime = d.getTime();
			
			int errCode = task.getResult().getErrorCode();
			
			mbLoading = false;
			
			if ( errCode == 0 ){
				
				Log.v(LOG_TAG, "fetch news list success.");
				handleQuerySuccess(task);				
				
			}else{
				
				Log.v(LOG_TAG, "fetch news list failed.");
				if ( mFetchListener != null ){
					
					Log.v(LOG_TAG, "onFetchCompleted called for failed case");
					// A transport-level failure carries the communication error message.
					int errorStr =  R.string.communication_error;
					mFetchListener.onFetchComplete(mStart, false, errorStr);
				}
								
			}
			
		}

		@Override
		public void onCancel() {
			
			// A cancel reports failure and leaves mLastRefreshTime unchanged.
			mbLoading = false;
			if ( mFetchListener != null )
				mFetchListener.onFetchComplete(mStart, false, -1);
			
		}

	};
	
}
