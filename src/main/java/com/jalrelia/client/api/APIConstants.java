/*
 * Central table of the integer ids and strings the API client shares: codes for news sources and
 * sharing targets, server base URLs, image-size query fragments, JSON response field names, and
 * one id per server endpoint. Endpoint ids are handed out by a counter during class initialization
 * and then mapped to relative paths in api_path_map. APIRequest.getFullUrl appends those paths to
 * the API server URL, followed by API_VERSION_NUMBER. Everything is static and filled once, when
 * the class is first loaded.
 */
package com.jalrelia.client.api;

import java.util.HashMap;
import java.util.Map;

public class APIConstants {

	/**
	 * Distinct codes 0 through 9 for where a news item came from, with 0 as the value when the
	 * origin is not known.
	 */
	public static final int NEWS_SOURCE_UNKNOWN = 0;
	public static final int NEWS_SOURCE_CHANNEL = 1;
	public static final int NEWS_SOURCE_TOPIC = 2;
	public static final int NEWS_SOURCE_KEYWORD = 3;
	public static final int NEWS_SOURCE_RELATED_NEWS = 4;
	public static final int NEWS_SOURCE_POPULAR = 5;
	public static final int NEWS_SOURCE_SOURCE = 6;
	public static final int NEWS_SOURCE_FAVORITE = 7;
	public static final int NEWS_SOURCE_RECOMMEND = 8;
	public static final int NEWS_SOURCE_PUSH = 9;
	
	
	/**
	 * Indexes 0 through 4 for external sharing targets; they are numbered on their own, so their
	 * values overlap the news-source codes above.
	 */
	public static final int SINA = 0;
	public static final int RENREN = 1;
	public static final int TENCENT_WEIBO = 2;
	public static final int TENCENT_WEIXIN = 3;
	public static final int EVERNOTE = 4;
	
	public static final int ANDROID_PLATFORM_ID = 1;
	
	/**
	 * Each server URL can be overridden with a JVM system property. The property is read only
	 * once, at class load, so setting it later has no effect. getFullUrl accepts this value with
	 * or without a trailing slash.
	 */
	public static final String HIPU_API_SERVER = System.getProperty("hipu.api.server", "http://api.newsclient.example:80/Website/");
	/**
	 * Fixed host name with no property override, so it does not follow a changed hipu.api.server.
	 */
	public static final String HIPU_SERVER_DOMAIN = "api.newsclient.example";
	public static final String HIPU_LOG_SERVER = System.getProperty("hipu.log.server", "http://honeycomb.newsclient.example/android/");
	/**
	 * Ends in '?' so an IMAGE_TYPE_* fragment and further parameters can be appended directly.
	 */
	public static final String HIPU_IMAGE_SERVER = System.getProperty("hipu.image.server", "http://image3.newsclient.example/image.php?");
	
	// 图片类型
	public static final String IMAGE_TYPE_ORIGINAL	= "";
	/**
	 * Each size fragment ends in '&' so the next query parameter can follow without another
	 * separator, as in HIPU_IMAGE_SERVER + IMAGE_TYPE_SMALL + further parameters.
	 */
	public static final String IMAGE_TYPE_LARGE		= "type=thumbnail_640x390&";
	public static final String IMAGE_TYPE_MIDDLE	= "type=thumbnail_290x150&";
	public static final String IMAGE_TYPE_SMALL		= "type=thumbnail_180x156&";
	public static final String IMAGE_TYPE_TINY		= "type=thumbnail_136x136&";
	
	/**
	 * Values compared against the status field of a response.
	 */
	public static final String API_STATUS_FAILED					= "failed";
	public static final String API_STATUS_SUCCESS					= "success";
	
	/**
	 * JSON keys read from a server response: error code, error message, status and session id.
	 */
	public static final String API_ERRORCODE_FIELD					= "code";
	public static final String API_ERRORMESSAGE_FIELD				= "reason";
	public static final String API_STATUS_FIELD						= "status";
	public static final String API_SESSIONID_FIELD					= "sessionid";
	public static final String HIPU_SESSION_FIELD					= "JSESSIONID";
	
	/**
	 * Sent as version=010709 at the end of every URL built by APIRequest.getFullUrl.
	 */
	public static final String API_VERSION_NUMBER					= "010709";

	/**
	 * Counter that numbers the endpoint ids below; it starts at 1, so no endpoint id is 0.
	 */
	private static int SERVER_API_INDEX = 1;

	/**
	 * Static initializers run top to bottom, so each post-increment yields the next id:
	 * API_USER_LOGIN is 1, API_USER_REGIST is 2, and so on up to API_INTERNAL_REPORT at 60.
	 * Inserting or moving a line renumbers every id after it. Because the values come from a
	 * counter, they are not compile-time constants and cannot be used as switch case labels.
	 */
	public static final int API_USER_LOGIN 					= SERVER_API_INDEX++;
	public static final int API_USER_REGIST 				= SERVER_API_INDEX++;
	public static final int API_USER_CHANNEL_LIST 			= SERVER_API_INDEX++;
	public static final int API_USER_SET_NICKNAME 			= SERVER_API_INDEX++;
	public static final int API_USER_UPDATE_INFO 			= SERVER_API_INDEX++;
	
	public static final int API_BINDING						= SERVER_API_INDEX++;
	public static final int API_UNBINDING					= SERVER_API_INDEX++;
	
	public static final int API_USER_RESET_PASSWD			= SERVER_API_INDEX++;
	
	public static final int API_BEST_NEWS_LIST 				= SERVER_API_INDEX++;
	public static final int API_CHANNEL_NEWS_LIST 			= SERVER_API_INDEX++;
	public static final int API_KEYWORD_NEWS_LIST 			= SERVER_API_INDEX++;
	public static final int API_SOURCE_NEWS_LIST 			= SERVER_API_INDEX++;

	public static final int API_CHANNEL_WEIBO_LIST 			= SERVER_API_INDEX++;
	public static final int API_KEYWORD_WEIBO_LIST 			= SERVER_API_INDEX++;
	public static final int API_SOURCE_WEIBO_LIST 			= SERVER_API_INDEX++;

	public static final int API_EXPLORE_CHANNEL_LIST 		= SERVER_API_INDEX++;
	public static final int API_POPULAR_CHANNEL_LIST 		= SERVER_API_INDEX++;
	public static final int API_RECOMMEND_CHANNEL_LIST 		= SERVER_API_INDEX++;
	public static final int API_RECOMMEND_KEYWORDS 			= SERVER_API_INDEX++;
	public static final int API_CHANNEL_KEYWORDS 			= SERVER_API_INDEX++;
	public static final int API_SEARCH_CHANNEL_WITH_KEYWORDS= SERVER_API_INDEX++;
	public static final int API_SUGGEST_KEYWORDS 			= SERVER_API_INDEX++;
	public static final int API_CHANNEL_BATCH_OP 			= SERVER_API_INDEX++;
	public static final int API_CHANNEL_CREATE 				= SERVER_API_INDEX++;
	public static final int API_CHANNEL_UPDATE 				= SERVER_API_INDEX++;
	public static final int API_CHANNEL_DELETE 				= SERVER_API_INDEX++;
	public static final int API_CHANNELS_SORT 				= SERVER_API_INDEX++;

	public static final int API_NEWS_CONTENT 				= SERVER_API_INDEX++;
	public static final int API_NEWS_RELATED_NEWS 			= SERVER_API_INDEX++;
	public static final int API_TOPIC_WEIBO 				= SERVER_API_INDEX++;
	public static final int API_TOPIC_IMAGE 				= SERVER_API_INDEX++;
	public static final int API_TOPIC_TWIKI 				= SERVER_API_INDEX++;

	public static final int API_WEIBO_COMMENT 				= SERVER_API_INDEX++;

	public static final int API_HOMEPAGE_CHANNEL_LIST 		= SERVER_API_INDEX++;
	public static final int API_HOMEPAGE_KEYWORD_LIST 		= SERVER_API_INDEX++;

	public static final int API_POPULAR_KEYWORD_LIST 		= SERVER_API_INDEX++;

	public static final int API_FAVORITE_ADD 				= SERVER_API_INDEX++;
	public static final int API_FAVORITE_DELETE 			= SERVER_API_INDEX++;
	public static final int API_FAVORITE_LIST 				= SERVER_API_INDEX++;
	public static final int API_FAVORITE_CHECK 				= SERVER_API_INDEX++;

	public static final int API_NEWS_LIKE 					= SERVER_API_INDEX++;
	public static final int API_NEWS_DISLIKE 				= SERVER_API_INDEX++;
	public static final int API_NEWS_LIKE_LIST 				= SERVER_API_INDEX++;

	public static final int API_MAGIC_USER_LABEL 			= SERVER_API_INDEX++;
	public static final int API_MAGIC_CHANNEL_RECOMMEND 	= SERVER_API_INDEX++;
	public static final int API_MAGIC_GUESS_NICKNAME 		= SERVER_API_INDEX++;

	public static final int API_SYNC_SERVER_TIME 			= SERVER_API_INDEX++;
	
	public static final int API_POST_WEIBO_COMMENT 			= SERVER_API_INDEX++;
	public static final int API_RECOMMEND_APP_LIST 			= SERVER_API_INDEX++;
	public static final int API_GENERATE_TINY_URL 			= SERVER_API_INDEX++;
	/**
	 * API_USER_FEEDBACK and API_INTERNAL_REPORT have no api_path_map entry; getFullUrl sends both
	 * to their own hosts instead of HIPU_API_SERVER.
	 */
	public static final int API_USER_FEEDBACK 	= SERVER_API_INDEX++;
	
	public static final int API_IMAGE_DOWNLOAD 					= SERVER_API_INDEX++;
	
	public static final int API_CHECK_UPDATE 				= SERVER_API_INDEX++;
	public static final int API_SOCIETY_ROLE 				= SERVER_API_INDEX++;
	public static final int API_ANSWER_CHANNEL_QUESTION = SERVER_API_INDEX++;

	/**
	 * Push endpoints, ids 56 through 59, each mapped to an Android-specific server path.
	 */
	public static final int API_PUSH_BIND_TOKEN           = SERVER_API_INDEX++;
	public static final int API_PUSH_CLEAR_UNREAD          = SERVER_API_INDEX++;
	public static final int API_PUSH_ENABLE                = SERVER_API_INDEX++;
	public static final int API_PUSH_NEWS_PUSH             = SERVER_API_INDEX++;

	
	/**
	 * Last id handed out, 60; a new endpoint declared after it would get 61.
	 */
	public static final int API_INTERNAL_REPORT =SERVER_API_INDEX++;
	
	/**
	 * Public and mutable; maps an endpoint id to its path relative to HIPU_API_SERVER. Looking up
	 * an id with no entry returns null.
	 */
	public static final Map<Integer, String> api_path_map = new HashMap<Integer, String>();

	static {
		// Runs after every id field above has been assigned, because static initializers execute
		// in source order, so each put uses the final id value.
		api_path_map.put(API_USER_LOGIN				 		, "user/login");
		api_path_map.put(API_USER_REGIST 					, "user/register");
		api_path_map.put(API_USER_CHANNEL_LIST 				, "user/get-info");
		api_path_map.put(API_USER_SET_NICKNAME 				, "user/set-nickname");
		api_path_map.put(API_USER_UPDATE_INFO 				, "user/update-info");
		
		api_path_map.put(API_BINDING 						, "user/binding-account");
		api_path_map.put(API_UNBINDING 						, "user/unbinding-account");
		
		api_path_map.put(API_USER_RESET_PASSWD 				, "user/reset-password");

		api_path_map.put(API_BEST_NEWS_LIST 				, "channel/best-news");
		api_path_map.put(API_CHANNEL_NEWS_LIST 				, "channel/news-list-for-channel");
		api_path_map.put(API_KEYWORD_NEWS_LIST 				, "channel/news-list-for-keyword");
		api_path_map.put(API_SOURCE_NEWS_LIST 				, "channel/news-list-for-source");

		// The three weibo list ids share one server path, so only the parameters sent tell these
		// calls apart.
		api_path_map.put(API_CHANNEL_WEIBO_LIST				, "channel/weibo-comments");
		api_path_map.put(API_KEYWORD_WEIBO_LIST				, "channel/weibo-comments");
		api_path_map.put(API_SOURCE_WEIBO_LIST				, "channel/weibo-comments");
		
		api_path_map.put(API_EXPLORE_CHANNEL_LIST			, "channel/channel-exploration");
		api_path_map.put(API_POPULAR_CHANNEL_LIST			, "channel/most-popular-channel");
		api_path_map.put(API_RECOMMEND_CHANNEL_LIST 		, "channel/recommend-channel");
		api_path_map.put(API_RECOMMEND_KEYWORDS 			, "channel/recommend-keyword");
		// API_CHANNEL_KEYWORDS reuses the recommend-keyword path of API_RECOMMEND_KEYWORDS.
		api_path_map.put(API_CHANNEL_KEYWORDS 				, "channel/recommend-keyword");
		api_path_map.put(API_SEARCH_CHANNEL_WITH_KEYWORDS 	, "channel/search-channel");
		api_path_map.put(API_SUGGEST_KEYWORDS 				, "channel/suggest-keyword");

		api_path_map.put(API_CHANNEL_BATCH_OP 				, "channel/batch-modify");
		api_path_map.put(API_CHANNEL_CREATE 				, "channel/create");
		api_path_map.put(API_CHANNEL_UPDATE 				, "channel/update");
		api_path_map.put(API_CHANNEL_DELETE 				, "channel/delete");
		api_path_map.put(API_CHANNELS_SORT 					, "channel/set-order");

		api_path_map.put(API_NEWS_CONTENT 					, "contents/content");
		// Related news is requested from the same content path as the article itself.
		api_path_map.put(API_NEWS_RELATED_NEWS 				, "contents/content");
		api_path_map.put(API_TOPIC_WEIBO 					, "contents/topic/comments");
		api_path_map.put(API_TOPIC_IMAGE 					, "contents/topic/image");
		api_path_map.put(API_TOPIC_TWIKI 					, "contents/topic/wiki");

		api_path_map.put(API_WEIBO_COMMENT 					, "contents/weibo-comments");

		api_path_map.put(API_HOMEPAGE_CHANNEL_LIST 			, "home/home-page-channel");
		api_path_map.put(API_HOMEPAGE_KEYWORD_LIST 			, "home/home-page-keywords");

		api_path_map.put(API_POPULAR_KEYWORD_LIST 			, "keyword/popular-words");

		api_path_map.put(API_FAVORITE_ADD 					, "interact/add-favorite");
		api_path_map.put(API_FAVORITE_DELETE 				, "interact/del-favorite");
		api_path_map.put(API_FAVORITE_LIST 					, "interact/get-favorite");
		api_path_map.put(API_FAVORITE_CHECK 				, "interact/is-favorite");

		api_path_map.put(API_NEWS_LIKE 						, "interact/like-news");
		api_path_map.put(API_NEWS_DISLIKE 					, "interact/dislike-news");
		api_path_map.put(API_NEWS_LIKE_LIST 				, "interact/get-like");

		api_path_map.put(API_MAGIC_USER_LABEL 				, "psilaster/profile");
		api_path_map.put(API_MAGIC_CHANNEL_RECOMMEND 		, "psilaster/channels");
		api_path_map.put(API_MAGIC_GUESS_NICKNAME 			, "psilaster/weibo-assistant");

		api_path_map.put(API_SYNC_SERVER_TIME 				, "config/systime-sync");
		
		
		api_path_map.put(API_POST_WEIBO_COMMENT				, "create/weibo-comments");
		api_path_map.put(API_RECOMMEND_APP_LIST				, "data/friend-apps");
		api_path_map.put(API_GENERATE_TINY_URL				, "proxy/short-url");
	
		api_path_map.put(API_CHECK_UPDATE				, "config/client-version");
		api_path_map.put(API_SOCIETY_ROLE				, "config/society-role");
		
		api_path_map.put(API_PUSH_BIND_TOKEN                , "push/binding-token-for-android");
		api_path_map.put(API_PUSH_CLEAR_UNREAD               , "push/clear-unread-for-android");
		api_path_map.put(API_PUSH_ENABLE                     , "push/enable-push-for-android");
		api_path_map.put(API_PUSH_NEWS_PUSH                  , "push/push-news-for-android");
		
		// Registered last, yet its id (55) comes before the push ids (56 to 59); the order of
		// these puts never changes any id value.
		api_path_map.put(API_ANSWER_CHANNEL_QUESTION	, "home/channel-qa");
	}
}
