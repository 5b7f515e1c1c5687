/*
 * Fetches news matching a keyword, channel id, display name and keyword type straight from the
 * server. No local copy exists, so initNewsListFromCache does nothing. init fetches the first page
 * only when no list with items is passed in.
 */
package com.jalrelia.client.ui.newslist;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.data.News;

import java.util.LinkedList;

public class KeywordNewsDataSource extends NewsBaseDataSource {

	private String mChannelId = null; 
	
	private String mKeyword = null;
	
	private String mDisplayName = null;
	
	private String mKeywordType = null;
	
	public KeywordNewsDataSource(String channelId, String keyword, String displayName, String keywordType){
		
		mChannelId = channelId;
		mKeyword = keyword;
		mDisplayName = displayName;
		mKeywordType = keywordType;
		
	}
	
	@Override
	public void init(OnFetchCompleteListener l, LinkedList<News> newsList) {

		mFetchListener = l;
		mNewsList = newsList;
		// Goes through fetchNewsList, so the loading flag and the one-minute first-page rule
		// apply.
		if ( mNewsList == null || mNewsList.size() < 1 )
			fetchNewsList(0, NEWS_FETCH_COUNT);
		
	}

	@Override
	public int getSourceType() {
		return APIConstants.NEWS_SOURCE_KEYWORD;
	}

	@Override
	public void initNewsListFromCache() {
				
	}

	@Override
	protected void fetchNewsListFromServer(int start, int count) {
		
		NewsListApi api = new NewsListApi( mApiListener );
		// The end index is start + count, as in the channel source.
		api.queryByKeyword(mChannelId, mKeyword, mDisplayName, mKeywordType, start, start+count, true, true);
		api.dispatch();	
		
	}

}
