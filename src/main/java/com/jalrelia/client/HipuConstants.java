/*
 * Shared constants: the broadcast action and action_type values that HipuApplication sends to the
 * top UI, font and font-size codes, count and size limits, and the preferences name used for saved
 * settings.
 */
package com.jalrelia.client;

public class HipuConstants {
	public static final int INVALID_ID = -1; 
	public final static String INTENT_SHOW_IN_TOP_UI = "com.jalrelia.client.show_in_top_ui";
	public final static String TOP_UI_SHOW_IMAGE = "show_image_setting";
	/**
	 * Value of the action_type extra sent when the login listener sees LOGIN_ERROR_CODE.
	 */
	public final static String TOP_UI_LOGIN_AGAIN = "login_again";
	
	public final static int FONT_DEFAULT  = 0;
	public final static int FONT_FANGZHENG  = 1;
	public final static int FONT_MICROSOFT  = 2;
	
	public final static int FONT_SIZE_SMALL = 0;
    public final static int FONT_SIZE_MIDDLE = 1;
    public final static int FONT_SIZE_LARGE = 2;
    public final static int FONT_SIZE_SUPER_LARGE = 3;
    
    /**
     * Also the name of the SharedPreferences file where HipuApplication keeps its report and test
     * UI flags.
     */
    public static final String OEM_APPID = "hipu";
    
    public static final String DISTRIBUTION_CHANNEL = "www.hiapk.com";
    public static final String DISTRIBUTION_VERSION = "1.1.6(17614:4)";
    
    public final static int USER_MAX_CHANNEL_COUNT = 50;
    public final static int MAX_CACHE_CHANNEL_COUNT = 5;
    
    /**
     * 60*60*1000*24*7 gives 604,800,000 ms, which is one week.
     */
    public static final long SESSION_TIMEOUT = 60 * 60 * 1000 * 24 * 7L ;
    
    public static final int SPECIAL_CHANNEL_ID = -2;
    /**
     * 60 * 1024 gives 61,440.
     */
    public static final int MAX_LOG_LENGTH = 60 * 1024;
	public static final int MAX_READED_NEWS_COUNT = 600;

	public static final int DB_MAX_CONTENT_KEEP_COUNT = 6000;
	public static final int DB_MAX_META_DATA_KEEP_COUNT = 2000;
}
