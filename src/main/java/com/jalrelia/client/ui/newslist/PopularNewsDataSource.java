/*
 * Supplies the popular-news list, first from the list held in GlobalDataCache, then from its file
 * copy read on a background task, and from the server when both are empty or a refresh is due.
 * init decides whether a cache read is needed. When the file read finishes on the UI thread, it
 * notifies the fetch listener and may start a server query. A successful query writes the list
 * back to the shared cache and the file and records the update time.
 */
package com.jalrelia.client.ui.newslist;

import android.os.AsyncTask;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.RefreshControlUtil;

import java.util.LinkedList;

public class PopularNewsDataSource extends NewsBaseDataSource {

	final static String LOG_TAG = PopularNewsDataSource.class.getName();

	/**
	 * A list passed in is reused as is, and mEndPos is set to its size so the next page starts
	 * after its last item; with null, the list comes from the cache instead.
	 */
	public void init(OnFetchCompleteListener fetchListener,
			LinkedList<News> newsList) {
		mFetchListener = fetchListener;
		mNewsList = newsList;
		if (mNewsList == null) {
			initNewsListFromCache();
		} else
			mEndPos = mNewsList.size();
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_POPULAR;
	}

	@Override
	protected void fetchNewsListFromServer(int start, int count) {
		NewsListApi api = new NewsListApi(mApiListener);
		// The second argument is start + count, so start 20 and count 10 pass 20 and 30.
		api.queryPopularNews(start, start + count, true, true);
		api.dispatch();
		Log.v(LOG_TAG, "**Fetch popular news api called");
	}

	@Override
	public void initNewsListFromCache() {
		// The shared list is assigned by reference, so mNewsList and GlobalDataCache point at the
		// same object.
		mNewsList = GlobalDataCache.getInstance().mBestNewsList;
		if (mNewsList == null || mNewsList.size() < 1) {
			ReadCachedNewsListTask t = new ReadCachedNewsListTask();
			t.execute();
		} else if (mFetchListener != null) {
			// On a memory-cache hit the listener is told at once, with start 0 and success, and no
			// server query is made here.
			mFetchListener.onFetchComplete(0, true, -1);
			Log.i(LOG_TAG, "fetch complete called.");
		}
	}

	@Override
	protected void handleQuerySuccess(BaseTask task) {
		super.handleQuerySuccess(task);
		Log.v(LOG_TAG,"***Fetch popular news list completed.");
		// The result is checked only after the base class has handled the query, so only a success
		// is persisted and the popular update time recorded.
		if (mbLastQuerySuccess) {
			GlobalDataCache.getInstance().mBestNewsList = mNewsList;
			GlobalDataCache.getInstance().saveBestNewsToFile();
			RefreshControlUtil.savePopularNewsUpdateTime();
		}
	}

	class ReadCachedNewsListTask extends AsyncTask<Void, Void, LinkedList<News>> {

		@Override
		protected LinkedList<News> doInBackground(Void... params) {
			GlobalDataCache.getInstance().restoreBestNewsFromFile();
			LinkedList<News> list = GlobalDataCache.getInstance().mBestNewsList;
			if (list == null || list.size() < 1) {
				GlobalDataCache.getInstance().restoreBestNewsFromFile();
				list = GlobalDataCache.getInstance().mBestNewsList;
			}
			return list;
		}

		@Override
		protected void onPostExecute(LinkedList<News> result) {
			// The list the view shows changes on the UI thread only.
			mNewsList = result;
			// Stored items are shown first, and a server refresh of the first page follows only
			// when the popular-news update check asks for one; an empty or missing file goes
			// straight to the server with mFetchCount.
			if (mNewsList != null && mNewsList.size() >= 1) {
				if (mFetchListener != null)
					mFetchListener.onFetchComplete(0, true, -1);
				if (RefreshControlUtil.checkNeedUpdatePopularNews())
					fetchNewsListFromServer(0, NEWS_FETCH_COUNT);
			} else {
				fetchNewsListFromServer(0, mFetchCount);
			}
		}
	}
}
