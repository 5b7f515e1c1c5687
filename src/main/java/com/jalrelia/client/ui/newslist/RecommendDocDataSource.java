/*
 * Supplies recommended documents by reading pages from the local database and falling back to a
 * like-list server query when a page read comes back empty. fetchNextPage drives paging, and
 * mbReadingDB keeps a second database read from starting while one is pending. When a read
 * finishes, its rows are appended, mEndPos is updated and the listener is notified. A server
 * result for start 0 replaces both the in-memory list and the stored recommended documents, later
 * pages are appended to both, and a short page marks the end of the records.
 */
package com.jalrelia.client.ui.newslist;

import android.os.AsyncTask;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.newslist.GetLikeListApi;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

public class RecommendDocDataSource extends NewsBaseDataSource {

	boolean mbReadingDB = false;

	public void init(OnFetchCompleteListener fetchListener,
			LinkedList<News> newsList) {
		mFetchListener = fetchListener;
		mNewsList = newsList;
		// An empty list is treated like null and also triggers the first database read.
		if (mNewsList == null || mNewsList.size() < 1)
			initNewsListFromCache();
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_RECOMMEND;
	}

	@Override
	public boolean fetchNextPage() {
		boolean res = true;

		// Returns false while no more records exist, a load is running or a database read is
		// pending; mbLoading is only checked here, not set.
		if (!mbNoMoreRecords && !mbLoading && !mbReadingDB) {
			if (mNewsList != null)
				mEndPos = mNewsList.size();
			else
				mEndPos = 0;

			Log.v(LOG_TAG, "fetch next page news list called");
			mbReadingDB = true;
			ReadCachedNewsListTask t = new ReadCachedNewsListTask();
			t.execute(mEndPos, NEWS_FETCH_COUNT);
		} else
			res = false;
		return res;
	}

	@Override
	protected void fetchNewsListFromServer(int start, int count) {
		GetLikeListApi api = new GetLikeListApi(mApiListener);
		String docid = null;
		// Server paging is keyed by the last document's id, not an offset: start 0 sends a null
		// docid, and the count argument is replaced by NEWS_FETCH_COUNT.
		if (start != 0 && mNewsList != null && mNewsList.size() > 0) {
			docid = mNewsList.getLast().docid;
		}

		api.setQueryParameters(docid, NEWS_FETCH_COUNT, "news");
		api.dispatch();		
	}

	@Override
	public void initNewsListFromCache() {
		ReadCachedNewsListTask t = new ReadCachedNewsListTask();
		t.execute(0, NEWS_FETCH_COUNT);
	}

	@Override
	protected void handleQuerySuccess(BaseTask task) {
		GetLikeListApi api = (GetLikeListApi) task;
		boolean bSucc = false;
		if (api.getAPIResult().getErrorCode() == 0) {
			LinkedList<News> list = api.getResultList();
			if (mNewsList == null)
				mNewsList = new LinkedList<News>();
			if (list != null) {
				// A query for start 0 is a fresh first page, so the memory list and the stored
				// documents are cleared before the new page is saved.
				if (mStart == 0) {
					if (mNewsList != null)
						mNewsList.clear();
					HipuDBUtil.clearRecommendedDocs();
				}

				HipuDBUtil.saveRecommendDocList(list);
				mNewsList.addAll(list);
				mEndPos = mNewsList.size();
			}

			// A page with fewer than NEWS_FETCH_COUNT items, such as 7 of 10, or no list at all,
			// ends paging.
			if (list == null || list.size() < NEWS_FETCH_COUNT)
				mbNoMoreRecords = true;
			bSucc = true;
		}

		if (mFetchListener != null) {
			// The listener is also called on an error code, with bSucc false.
			mFetchListener.onFetchComplete(mStart, bSucc, -1);
		}

	}

	class ReadCachedNewsListTask extends AsyncTask<Integer, Void, Void> {

		LinkedList<News> mTmpList = null;
		int start = 0;
		int count = NEWS_FETCH_COUNT;

		@Override
		protected Void doInBackground(Integer... params) {
			// Parameters arrive in the order given to execute: start, then count.
			start = params[0];
			count = params[1];
			mTmpList = HipuDBUtil.readRecommendDocs(start, count);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The flag is cleared first, so a later fetchNextPage can start another read.
			mbReadingDB = false;
			if (mTmpList != null && mTmpList.size() >= 1) {
				if (mNewsList == null)
					mNewsList = new LinkedList<News>();

				mNewsList.addAll(mTmpList);
				mEndPos = mNewsList.size();
			} else {
				// An empty database page hands the same offset to fetchNewsList.
				fetchNewsList(mEndPos, NEWS_FETCH_COUNT);
			}
			if (mTmpList != null && mTmpList.size() > 0) {
				// Only a non-empty database page notifies the listener here, and it always reports
				// start 0.
				if (mFetchListener != null)
					mFetchListener.onFetchComplete(0, true, -1);

				mTmpList = null;
			}
		}

	}

}
