package com.jalrelia.client.ui.newslist;

import android.os.Bundle;

import java.util.Arrays;

public class NewsDataSourceFactory {

	/**
	 * Maps the type codes returned by each source's getSourceType to an instance; returns null for
	 * an unknown code or when a required Bundle is missing.
	 */
	public static NewsBaseDataSource getDataSource( int sourceType, Bundle params ){
		
		NewsBaseDataSource source = null;
		
		if ( sourceType == 5 ){
			
			source = new PopularNewsDataSource();
			
		}else if ( sourceType == 1 ){
		
			// Channel, keyword, source and topic types need params; without them no source is
			// created.
			if ( params != null ){
				source = new ChannelNewsDataSource(params.getString("channelid"));
			}
			
		}else if ( sourceType == 7 ){
			
			source = new FavoriteNewsDataSource();
			
		}else if ( sourceType == 8 ){
			
			source = new RecommendDocDataSource();
			
		}else if ( sourceType == 3 ){
			
			if ( params != null ){
				String keywords = params.getString("keywords");
	    		String display = params.getString("display");
	    		String keywordType = params.getString("keywordtype");
	    		String channelId  = params.getString("channelid");
	    		source = new KeywordNewsDataSource(channelId, keywords, display, keywordType);
			} 
		}else if ( sourceType == 6 ){
			
			if ( params != null ){
				String sourceName = params.getString("sourcename");
				source = new SourceNewsDataSource(sourceName);
			}
			
		}else if ( sourceType == 2 ){
		
			if ( params != null ){
				
				int topicId = params.getInt("topicId");
				String[] newsIds = params.getStringArray("newsIds");
				// Arrays.asList throws if "newsIds" is absent from the bundle.
				source = new TopicNewsDataSource(topicId, Arrays.asList(newsIds));
			}
			
		}else if ( sourceType == 4 ){
			
			source = new RelatedDocDataSource();
			
		}
		
		return source;
	}
	
}
