/*
 * Supplies the news list for one channel, taking it from the shared channel cache, from stored
 * user data read on a background task, or from the server. init binds the source to the cached
 * Channel for the id, or to a new one. It then either adopts a passed list or starts
 * ReadCachedNewsListTask, whose onPostExecute decides whether the stored items suffice or a first
 * page must be fetched. A successful first-page load refreshes the channel's image and update
 * mark. init must run first, because the read task and the image update rely on mChannel.
 */
package com.jalrelia.client.ui.newslist;

import android.os.AsyncTask;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.tasks.BaseTask;

import java.util.Iterator;
import java.util.LinkedList;

public class ChannelNewsDataSource extends NewsBaseDataSource{

	String mChannelId = null;
	Channel	mChannel = null;
	
	public ChannelNewsDataSource( String channelId ){
		mChannelId = channelId;
	}
	
	
	@Override
	public void init( OnFetchCompleteListener l, LinkedList<News> newsList) {
		
		mFetchListener = l;
		mNewsList = newsList;
		// A cached channel keeps its own stored list, so any list it already holds outlives this
		// source.
		mChannel = GlobalDataCache.getInstance().getChannelById(mChannelId);
		// channel not cached yet, create it and attach the given news list
		if ( mChannel ==  null ){
			mChannel = new Channel();
			mChannel.id = mChannelId;
			
			if ( mNewsList != null)
				mChannel.newsList =  mNewsList ;
		}

		// When a list is passed in, the channel's own list is used even if it differs from the
		// argument, since a cached channel keeps its stored list; one with no list yet takes it.
		if ( newsList == null ){
			initNewsListFromCache();
		}else{
			if ( mChannel.newsList == null )
				mChannel.newsList = newsList;
			mNewsList = mChannel.newsList;
			// mEndPos marks how many items are already loaded, e.g. a reused list of 30 items
			// gives 30.
			mEndPos = mNewsList.size();
		}
		
		// When the read task runs, this happens before the stored data is read; onPostExecute
		// records the channel again afterwards.
		GlobalDataCache.getInstance().addChannelToLastVisitedList(mChannel);
		
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_CHANNEL;
	}

	@Override
	protected void fetchNewsListFromServer(int start, int count) {

		NewsListApi api = new NewsListApi( mApiListener );
		// The end index is start + count, so start 50 and count 50 ask for positions 50 to 100.
		api.queryByChannelId(mChannelId, start, start + count, true, true);
		api.dispatch();		
		
	}

	@Override
	public void initNewsListFromCache() {
		
		// A list with items means nothing is read and no listener callback follows.
		if ( mNewsList == null || mNewsList.size() < 1 ){ 
		
			ReadCachedNewsListTask task = new ReadCachedNewsListTask();
			task.execute();
			
		}
		
	}
	
	class ReadCachedNewsListTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs off the main thread; onPostExecute then checks whatever this call left in
			// mChannel.newsList.
			if ( mChannel != null ){
				GlobalDataCache.getInstance().getDefaultUserData().tryToReadChannelNewsList(mChannel);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// The new empty list is shared with the channel, so items merged later by the base
			// class also land in the channel's list, which updateChannelImage walks.
			if ( mChannel.newsList == null ){
				mNewsList = new LinkedList<News>();
				mChannel.newsList = mNewsList;
			}else{
				mNewsList = mChannel.newsList;
				mEndPos = mNewsList.size();
			}
			
			GlobalDataCache.getInstance().addChannelToLastVisitedList(mChannel);
			
			// Non-empty stored items on a channel not needing update are reported as a success
			// from position 0 with no error text (-1). Otherwise the server is called directly,
			// skipping fetchNewsList's loading flag and one-minute check.
			if ( mNewsList.size() >= 1 && !mChannel.needUpdate() ){
				
				if ( mFetchListener != null )
					mFetchListener.onFetchComplete(0, true, -1);
				
			}else {
				fetchNewsListFromServer(0, NEWS_FETCH_COUNT);
			}
			
		}
		
	}
	

	@Override
	protected void handleQuerySuccess(BaseTask task) {
		super.handleQuerySuccess(task);
		// Only a first-page load (mStart 0) with a non-empty result updates the image and marks
		// the channel updated; later pages leave both alone.
		if (mbLastQuerySuccess && mChannel != null && mStart == 0) {
			updateChannelImage();
			mChannel.setUpdated();
		}
	}

	// use the image of the first news item that has one as the channel image
	private void updateChannelImage() {
		if (mChannel != null) {
			// Stops at the first item with an image; if it already matches the channel image,
			// nothing changes and the global change flag stays as it was.
			Iterator<News> iterator = mChannel.newsList.iterator();
			while (iterator.hasNext()) {
				News item = iterator.next();
				
				if(item.image != null){
					if ( mChannel.image != null && mChannel.image.equals(item.image) ){
						return;
					}
					mChannel.image = item.image;
					mChannel.setUpdated();
					GlobalDataCache.getInstance().mHasChannelImageChanged = true;
					break;
				}
			}
		}
	}
}
