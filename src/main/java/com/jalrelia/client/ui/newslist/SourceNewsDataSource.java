/*
 * Fetches news for one named source by offset. Calling init with a null or empty list starts a
 * fetch of the first NEWS_FETCH_COUNT items, and each server fetch queries mSource with the given
 * start and count. The cache load is empty, so nothing is read locally.
 */
package com.jalrelia.client.ui.newslist;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.data.News;

import java.util.LinkedList;

public class SourceNewsDataSource extends NewsBaseDataSource {


	String mSource = null;

	public SourceNewsDataSource(String source) {
		mSource = source;
	}

	public void init(OnFetchCompleteListener fetchListener,
				LinkedList<News> newsList) {
		mFetchListener = fetchListener;
		mNewsList = newsList;
		if (mNewsList == null || mNewsList.size() < 1) {
			fetchNewsList(0, NewsBaseDataSource.NEWS_FETCH_COUNT);
		}
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_SOURCE;
	}

	@Override
	protected void fetchNewsListFromServer(int start, int count) {
		NewsListApi api = new NewsListApi(mApiListener);
		// Unlike the popular query, this one passes count itself rather than start + count.
		api.queryBySource(mSource, start, count, true, true);
		api.dispatch();	
	}

	@Override
	public void initNewsListFromCache() {
	}

}
