/*
 * Shows one topic's news, a fixed set named by its ids. The items are read from the database under
 * the topic id, or fetched from the server by those ids when nothing is stored. Paging is off,
 * since fetchNextPage returns false and mbNoMoreRecords is set at construction. The database read
 * runs on a background task, and when it finishes it appends the rows and notifies the listener. A
 * successful server read appends its results and saves the whole list under the topic.
 */
package com.jalrelia.client.ui.newslist;

import android.os.AsyncTask;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.newslist.ReadTopicNewsListApi;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.tasks.BaseTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TopicNewsDataSource extends NewsBaseDataSource {

	private List<String> mNewsIds = null;
	private int mTopicId = -1;

	public TopicNewsDataSource(int id, List<String> newsIds) {
		mNewsIds = newsIds;
		mTopicId = id;
		mbNoMoreRecords = true;
	}

	public void init(OnFetchCompleteListener fetchListener,
			LinkedList<News> newsList) {
		mFetchListener = fetchListener;
		mNewsList = newsList;

		if (mNewsList == null || mNewsList.size() < 1) {
			initNewsListFromCache();
		}
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_TOPIC;
	}

	// topic news list need not support paging in client.
	@Override
	public boolean fetchNextPage() {
		return false;
	}

	@Override
	protected void fetchNewsListFromServer(int start, int count) {
		ReadTopicNewsListApi api = new ReadTopicNewsListApi(mApiListener);
		// start and count are not used; the query always asks for the full id list.
		api.setParams(mNewsIds);
		api.dispatch();
	}

	@Override
	public void initNewsListFromCache() {
		ReadCachedNewsListTask t = new ReadCachedNewsListTask();
		t.execute();
	}

	@Override
	protected void handleQuerySuccess(BaseTask task) {
		boolean bSucc = false;
		ReadTopicNewsListApi api = (ReadTopicNewsListApi) task;
		if (api.getAPIResult().getErrorCode() == 0) {
			if (mNewsList == null)
				mNewsList = new LinkedList<News>();

			// Results are appended, not replacing the list, and the save stores the whole list,
			// including earlier items.
			mNewsList.addAll(api.getResultList());
			HipuDBUtil.saveTopicNewsList(mTopicId, mNewsList);
			bSucc = true;
		}

		if (mFetchListener != null) {
			// The listener is called on failure too, always with start 0.
			mFetchListener.onFetchComplete(0, bSucc, -1);
		}
	}

	class ReadCachedNewsListTask extends AsyncTask<Void, Void, Void> {

		ArrayList<News> mTmpList = null;

		@Override
		protected Void doInBackground(Void... params) {
			mTmpList = HipuDBUtil.readTopicNewsList(mTopicId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mTmpList != null && mTmpList.size() >= 1) {
				if (mNewsList == null)
					mNewsList = new LinkedList<News>();

				mNewsList.addAll(mTmpList);
				mEndPos = mNewsList.size();
			} else {
				// Nothing stored for the topic falls back to a server fetch from offset 0.
				fetchNewsList(0, NewsBaseDataSource.NEWS_FETCH_COUNT);
			}
			// Only rows that came from the database notify the listener here.
			if (mTmpList != null && mTmpList.size() > 0) {
				if (mFetchListener != null)
					mFetchListener.onFetchComplete(0, true, -1);

				mTmpList = null;
			}
		}
	}
}
