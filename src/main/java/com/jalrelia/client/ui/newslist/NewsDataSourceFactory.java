/*
 * Maps a source type constant to a new news data source, reading per-type values from fixed Bundle
 * keys. It returns null for an unknown type, or for the channel, keyword, source and topic types
 * when params is null. Sources come back without init having been called, so the caller must still
 * call init.
 */
package com.jalrelia.client.ui.newslist;

import android.os.Bundle;

import com.jalrelia.client.api.APIConstants;

import java.util.Arrays;

public class NewsDataSourceFactory {

	public static NewsBaseDataSource getDataSource( int sourceType, Bundle params ){
		
		NewsBaseDataSource source = null;
		
		if ( sourceType == APIConstants.NEWS_SOURCE_POPULAR ){
			
			source = new PopularNewsDataSource();
			
		}else if ( sourceType == APIConstants.NEWS_SOURCE_CHANNEL ){
		
			if ( params != null ){
				// A missing "channelid" yields a source with a null id.
				source = new ChannelNewsDataSource(params.getString("channelid"));
			}
			
		}else if ( sourceType == APIConstants.NEWS_SOURCE_FAVORITE ){
			
			source = new FavoriteNewsDataSource();
			
		}else if ( sourceType == APIConstants.NEWS_SOURCE_RECOMMEND ){
			
			source = new RecommendDocDataSource();
			
		}else if ( sourceType == APIConstants.NEWS_SOURCE_KEYWORD ){
			
			if ( params != null ){
				String keywords = params.getString("keywords");
	    		String display = params.getString("display");
	    		String keywordType = params.getString("keywordtype");
	    		String channelId  = params.getString("channelid");
	    		source = new KeywordNewsDataSource(channelId, keywords, display, keywordType);
			} 
		}else if ( sourceType == APIConstants.NEWS_SOURCE_SOURCE ){
			
			if ( params != null ){
				String sourceName = params.getString("sourcename");
				source = new SourceNewsDataSource(sourceName);
			}
			
		}else if ( sourceType == APIConstants.NEWS_SOURCE_TOPIC ){
		
			if ( params != null ){
				
				// getInt gives 0 when "topicId" is absent; "newsIds" must be present, since
				// Arrays.asList on a null array throws.
				int topicId = params.getInt("topicId");
				String[] newsIds = params.getStringArray("newsIds");
				source = new TopicNewsDataSource(topicId, Arrays.asList(newsIds));
			}
			
		}else if ( sourceType == APIConstants.NEWS_SOURCE_RELATED_NEWS ){
			
			source = new RelatedDocDataSource();
			
		}
		
		return source;
	}
	
}
