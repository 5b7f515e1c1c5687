/*
 * Holds only the related-news list passed to init: it is marked as having no more records from
 * construction, and its server fetch and cache load do nothing, so every item comes from the
 * caller.
 */
package com.jalrelia.client.ui.newslist;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.News;

import java.util.LinkedList;

public class RelatedDocDataSource extends NewsBaseDataSource {

	public RelatedDocDataSource() {
		mbNoMoreRecords = true;
	}

	public void init(OnFetchCompleteListener fetchListener,
				LinkedList<News> newsList){
		mFetchListener = fetchListener;
		mNewsList = newsList;
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_RELATED_NEWS;
	}

	@Override
	protected void fetchNewsListFromServer(int start, int count) {
		
	}

	@Override
	public void initNewsListFromCache() {
	}

}
