/*
 * Numeric error codes carried in the code field of a server response. They are grouped by tens per
 * area: 1x request handling, 2x storage, 3x user and session, 4x channels, and so on. A group's
 * base value is its general error, and the values after it name specific causes. 0 means success,
 * which is the value APIResult checks, and -1 is a catch-all outside every group.
 */
package com.jalrelia.client.api;

public class APIErrorCode {

	public static final int OTHER_ERROR_CODE			= -1;
 
	public static final int SUCCESS_CODE				= 0;

	public static final int PARAM_ERROR_CODE			= 10;
	public static final int PROXY_ERROR_CODE			= 11;
	/**
	 * 13 is declared before 12; only the values matter, not the order of declaration.
	 */
	public static final int NOT_A_JSON_ERROR_CODE		= 13;
	public static final int SERVING_ERROR_CODE 			= 12;
	
	public static final int DB_ERROR_CODE				= 20;
	public static final int MYSQL_ERROR_CODE			= 21;
	public static final int MONGO_ERROR_CODE			= 22;
	
	public static final int USER_ERROR_CODE				= 30;
	public static final int LOGIN_ERROR_CODE			= 31;

	public static final int USERNAME_EXIST_ERROR_CODE	= 32;
	public static final int SESSION_TIMEOUT_ERROR_CODE 	= 33;

	public static final int CHANNEL_ERROR_CODE			= 40;
	public static final int CHANNEL_NOT_FOUND_ERROR_CODE= 41;
	public static final int CHANNEL_OWNER_ERROR_CODE	= 42;
	
	
	public static final int TOPIC_ERROR_CODE			= 50;
	public static final int TOPIC_COMMENTS_ERROR_CODE	= 51;
	public static final int TOPIC_IMAGE_ERROR_CODE		= 52;
	public static final int TOPIC_WIKI_ERROR_CODE		= 53;

	
	public static final int PSILASTER_ERROR_CODE			= 60;
	public static final int PSILASTER_CHANNEL_ERROR_CODE	= 61;
	public static final int PSILASTER_PROFILE_ERROR_CODE	= 62;
	public static final int PSILASTER_ASSISTANT_ERROR_CODE	= 63;
	
	
	public static final int RECOMMEND_ERROR_CODE			= 80;
	public static final int RECOMMEND_CHANNEL_ERROR_CODE	= 81;
	public static final int RECOMMEND_KEYWORD_ERROR_CODE	= 82;
	
	
	/**
	 * The 70s weibo group is listed after the 80s. Likewise, FAVORITE_ERROR_CODE (120) comes
	 * before the push group (110), and LIKE_ERROR_CODE takes 121, inside the favorite range.
	 */
	public static final int WEIBO_ERROR_CODE			= 70;
	public static final int WEIBO_COMMENTS_ERROR_CODE	= 71;
	public static final int WEIBO_CHANNEL_ERROR_CODE	= 72;
	
	public static final int ASSISTANT_ERROR_CODE			= 90;
	public static final int ASSISTANT_CHANNEL_ERROR_CODE	= 91;
	public static final int ASSISTANT_KEYWORD_ERROR_CODE	= 92;
	
	
	public static final int CONTENT_ERROR_CODE			= 100;
	
	public static final int FAVORITE_ERROR_CODE			= 120;

	public static final int LIKE_ERROR_CODE			= 121;

	
	public static final int PUSH_ERROR_CODE				= 110;
	public static final int PUSH_NOTIFICATION_ERROR_CODE	= 111;
	
	public static final int SOCIAL_ERROR_CODE				= 130;
	
	public static final int BINDING_ERROR_CODE = 131;
}
