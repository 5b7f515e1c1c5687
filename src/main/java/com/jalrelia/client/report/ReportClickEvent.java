/*
 * Records user actions as click-type report entries and appends each one as a JSON line to the
 * offline log file. Each report method puts a subType, and often a viewType, into the top-level
 * json and puts the event details into jsonCtx, then calls writeToLogFile. writeToLogFile takes
 * getJsonObject, which adds the common fields and nests jsonCtx under "context", and passes its
 * text to LogOfflineFile.writeLog. getJsonObject builds only once per instance, so one instance
 * serves one event: a second report call on the same instance would also carry the first event's
 * keys.
 */
package com.jalrelia.client.report;

import android.content.ContentValues;

import com.jalrelia.client.util.JsonUtil;

import java.util.Map;
import java.util.Set;

public class ReportClickEvent extends ReportDataBase {
	
	private static final String LOG_TAG = ReportClickEvent.class.getName();
	
	/**
	 * Each constant is the subType value written into the entry by the matching report method.
	 */
	public static final String READ_DOC = "clickDoc";
	public static final String FAVORITE_DOC = "favoriteDoc";
	public static final String UNFAVORITE_DOC = "unfavoriteDoc";
	
	public static final String LIST_CHANNEL = "clickChannel";
	
	public static final String LIST_WORD = "clickWord";
	
	public static final String EDIT_CHANNEL_NAME = "editChannelName";
	public static final String EDIT_CHANNEL_WORDS = "editChannelWords";
	public static final String DELETE_CHANNEL = "deleteChannel";
	
	public static final String SHARE_DOC = "shareDoc";
	public static final String READ_COMMENT = "readComment";
	
	public static final String BIND_THIRD_PARTY = "bind3rdParty";
	public static final String UNBIND_THIRD_PARTY = "unbind3rdParty";
	
	public static final String CLICK_HOTWORD ="clickHotword";
	
	public static final String CLICK_RECOMMEND = "clickRecommend";
	public static final String CLICK_RECOMMEND_CHANNEL ="clickRecommendChannel";
	public static final String CLICK_RECOMMEND_MORE = "clickRecommendMore";
	
	// clicked  hotwords on Discovery Context
	public static final String LIST_HOTWORDS = "clickHotwords";
	
	// clicked 搜索结果列表中的频道 
	public static final String CREATE_CHANNEL = "createChannel";
	
	public static final String SEARCH_CHANNEL = "searchChannel";
	
	// clicked 书签
	public static final String BOOK_MULTI_CHANNEL = "bookMultiChannel";
	
	/**
	 * 新闻文章浏览界面赞、踩、删除
	 */
	public static final String DELETE_DOC = "deleteDoc";
	public static final String LIKE_DOC = "likeDoc";
	public static final String DISLIKE_DOC = "cancellikeDoc";

    public static final String CLOSE_APP = "closeApp";

    public static final String USER_SIGNOFF = "signOff";

	public static final String FONT_SIZE = "fontSize";

	public static final String ADD_WEIBO_COMMENT ="addWeiboComment";
	
	public static final String LIST_FAVORITE ="listFavorites";

	public static final String USER_GUIDE_OPTION ="userGuideOption";
	
	//点击Push 内容
	public static final String READ_PUSH_CONTENT ="readPushContent";

	public String action;
	
	public String channelid;
	public String docid;
	public String word;
	public String thirdParty;

	public ReportClickEvent(){
		super();
	}
	
	/**
	 * Serializes the finished object to a single string, which writeLog stores as one line of the
	 * log file.
	 */
	private void writeToLogFile(){
		LogOfflineFile.writeLog(getJsonObject().toString());
	}

	/**
	 * viewType comes from the caller here instead of being fixed; docidList is added only when
	 * allScope is non-null.
	 */
	public void reportReadDoc(String docid, String channelid, String word, String vt, String actionSrc, String[] allScope){
		JsonUtil.putStringToJson(json, "viewType", vt);
		JsonUtil.putStringToJson(json, "subType", READ_DOC);
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "word", word);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
        if(allScope !=null)
            JsonUtil.putStringArray(jsonCtx,"docidList",allScope);
		writeToLogFile();
	}
	
	public void reportFavoriteDoc(String docid, String channelid, String word, boolean favorite){
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "word", word);
		
		// The flag picks the subType: true writes FAVORITE_DOC, false writes UNFAVORITE_DOC.
		if(favorite){
			JsonUtil.putStringToJson(json, "subType", FAVORITE_DOC);
		}else{
			JsonUtil.putStringToJson(json, "subType", UNFAVORITE_DOC);
		}
		writeToLogFile();
	}
	
	
	/**
	 * viewType docListView
	 * @param channelid
	 * @param actionSrc
	 */
	public void reportListChannelNews(String channelid, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", LIST_CHANNEL);
		JsonUtil.putStringToJson(json, "viewType", "docListView");
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	/**
	 * viewType docListView
	 * 关键词频道
	 * @param word
	 * @param docid
	 * @param channelid
	 * @param actionSrc
	 */
	public void reportListWordNews(String word, String docid, String channelid, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", LIST_WORD);
		JsonUtil.putStringToJson(json, "viewType", "docListView");
		JsonUtil.putStringToJson(jsonCtx, "word", word);
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	public void reportEditChannelName(String channelid, String channelname){
		JsonUtil.putStringToJson(json, "subType", EDIT_CHANNEL_NAME);
		JsonUtil.putStringToJson(json, "viewType", "channelEditView");
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "channelname", channelname);
		writeToLogFile();
	}

	public void reportEditChannel(String channelid, String[] addedKeywords, String[] deletedkeywords){
		JsonUtil.putStringToJson(json, "subType", EDIT_CHANNEL_WORDS);
		JsonUtil.putStringToJson(json, "viewType", "channelEditView");
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		// Both arrays go into the context as JSON arrays: added words under wordList and removed
		// words under deletedWordList.
		JsonUtil.putStringArray(jsonCtx, "wordList", addedKeywords);
		JsonUtil.putStringArray(jsonCtx, "deletedWordList", deletedkeywords);
		writeToLogFile();
	}
	
	public void reportDeleteChannel(String channelid){
		JsonUtil.putStringToJson(json, "subType", DELETE_CHANNEL);
		JsonUtil.putStringToJson(json, "viewType", "channelListView");
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		writeToLogFile();
	}

	
	/**
	 * @param docid
	 * @param channelid
	 * @param word
	 * @param destination
	 */
	public void reportShareDoc(String docid, String channelid, String word, String destination){
		JsonUtil.putStringToJson(json, "subType", SHARE_DOC);
		JsonUtil.putStringToJson(json, "viewType", "docContentView");
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "word", word);
		JsonUtil.putStringToJson(jsonCtx, "destination", destination);
		writeToLogFile();
	}
	
	public void reportReadComment(String docid, String channelid, String word){
		JsonUtil.putStringToJson(json, "subType", READ_COMMENT);
		JsonUtil.putStringToJson(json, "viewType", "docContentView");
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "word", word);
		writeToLogFile();
	}
	
	public void reportBindThirdParty(boolean bind,String thirdPartyName, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", BIND_THIRD_PARTY);
		// The bind flag is stored in the context under "result"; reportUnBindThirdParty below does
		// the same with its own subType.
		JsonUtil.putBooleanToJson(jsonCtx, "result", bind);
		JsonUtil.putStringToJson(jsonCtx, "thirdPartyName", thirdPartyName);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	
	public void reportUnBindThirdParty(boolean bind,String thirdPartyName){
		JsonUtil.putStringToJson(json, "subType", UNBIND_THIRD_PARTY);
		JsonUtil.putBooleanToJson(jsonCtx, "result", bind);
		JsonUtil.putStringToJson(jsonCtx, "thirdPartyName", thirdPartyName);
		writeToLogFile();
	}
	
	public void reportClickRecommend(String source){
		JsonUtil.putStringToJson(json, "subType", CLICK_RECOMMEND);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", source);
		writeToLogFile();
	}
	
	
	// 点击 发现 -->热门频道的更多超链接
	public void reportClickRecommendMore(String subType){
		// The top-level subType is fixed to CLICK_RECOMMEND_MORE; the caller's value goes into the
		// context under its own "subType" key.
		JsonUtil.putStringToJson(json, "subType", CLICK_RECOMMEND_MORE);
		JsonUtil.putStringToJson(json, "viewType", "channelListView");
		JsonUtil.putStringToJson(jsonCtx, "subType", subType);
		writeToLogFile();
	}
	
	public void reportCreateChannel(String channelid, String keyword, String actionSrc, int errCode){
		JsonUtil.putStringToJson(json, "subType", CREATE_CHANNEL);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "word", keyword);
		// errCode is stored as a JSON number, not a string, next to the channel id and keyword.
		JsonUtil.putIntToJson(jsonCtx, "errCode", errCode);
		writeToLogFile();
	}
	
	public void reportSearchChannel(String keyword, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", SEARCH_CHANNEL);
		JsonUtil.putStringToJson(jsonCtx, "word", keyword);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	/**
	 * Writes only the subType with no context details, as do reportUserSignOff and
	 * reportListFavorites.
	 */
	public void reportClickHotWords(){
		JsonUtil.putStringToJson(json, "subType", LIST_HOTWORDS);
		writeToLogFile();
	}
	
	public void reportClickHotWord(String hotword){
		JsonUtil.putStringToJson(json, "subType", CLICK_HOTWORD);
		JsonUtil.putStringToJson(json, "viewType", "wordListView");
		JsonUtil.putStringToJson(jsonCtx, "word", hotword);
		writeToLogFile();
	}
	
	public void reportBookMultiChannel(String[] channelids, String[] allScope, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", BOOK_MULTI_CHANNEL);
		JsonUtil.putStringToJson(json, "viewType", "channelListView");
		// channelids and allScope are stored as two separate JSON arrays in the context.
		JsonUtil.putStringArray(jsonCtx, "channelidList", channelids);
		JsonUtil.putStringArray(jsonCtx, "allScope", allScope);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	/**
	 * viewType: newsDocView
	 * @param docid
	 * @param channelid
	 * @param actionSrc
	 */
	
	public void reportDeleteDoc(String docid, String channelid, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", DELETE_DOC);
		JsonUtil.putStringToJson(json, "viewType", "newsDocView");
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	/**
	 * viewType: newsDocView
	 * @param docid
	 * @param channelid
	 * @param actionSrc
	 */

	public void reportLikeDoc(String docid, String channelid, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", LIKE_DOC);
		JsonUtil.putStringToJson(json, "viewType", "newsDocView");
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	public void reportDislikeDoc(String docid, String channelid, String actionSrc){
		// Uses DISLIKE_DOC, whose value is "cancellikeDoc", with the same viewType and context
		// keys as reportLikeDoc.
		JsonUtil.putStringToJson(json, "subType", DISLIKE_DOC);
		JsonUtil.putStringToJson(json, "viewType", "newsDocView");
		JsonUtil.putStringToJson(jsonCtx, "docid", docid);
		JsonUtil.putStringToJson(jsonCtx, "channelid", channelid);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}
	
	
	public void reportCloseApp(long time, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", CLOSE_APP);
		// The caller's time value is stored as a long in the context under "duriation".
		JsonUtil.putLongToJson(jsonCtx, "duriation", time);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
		writeToLogFile();
	}

    public void reportUserSignOff(){

        JsonUtil.putStringToJson(json, "subType", USER_SIGNOFF);

        writeToLogFile();
    }
	
	public void reportFontSize(int fontSize){
		JsonUtil.putStringToJson(json, "subType", FONT_SIZE);
		// The font size goes into the context as a JSON number.
		JsonUtil.putIntToJson(jsonCtx, "fontSize", fontSize);
		writeToLogFile();
	}
	
	public void reportListFavorites(){
		JsonUtil.putStringToJson(json, "subType", LIST_FAVORITE);
		writeToLogFile();
	}
	
	public void reportUserGuideOption(String option){
		JsonUtil.putStringToJson(json, "subType", USER_GUIDE_OPTION);
		JsonUtil.putStringToJson(jsonCtx, "option", option);
		writeToLogFile();
	}

	public void reportSession(){
		JsonUtil.putStringToJson(json, "subType","new_session");
		// The duration is put at the top level, not in the context: 20 * 60 * 1000 = 1,200,000 ms,
		// that is 20 minutes.
		JsonUtil.putIntToJson(json, "duration", 20*60* 1000);
		writeToLogFile();
	}
	
	public void reportReadPushContent(String id, String rtype, String actionSrc){
		JsonUtil.putStringToJson(json, "subType", READ_PUSH_CONTENT);
		// Without an rtype, no context fields are written, so actionSrc and the id are left out
		// even when given.
		if(rtype != null){
			JsonUtil.putStringToJson(jsonCtx, "actionSrc", actionSrc);
			JsonUtil.putStringToJson(jsonCtx, "rtype", rtype);
			JsonUtil.putStringToJson(jsonCtx, "rid", id);
		}
		writeToLogFile();
	}

    /**
     * Support report click event with eventtype.
     * @param type
     * @param appsrc_pvid
     */
    public void reportClick(String type, String appsrc_pvid) {
    	// Any caller-chosen event type becomes the subType; actionSrc is added only when non-null.
    	JsonUtil.putStringToJson(json, "subType", type);
		if (appsrc_pvid != null) {
			JsonUtil.putStringToJson(jsonCtx, "actionSrc", appsrc_pvid);
		}
        writeToLogFile();
    }

    /**
     * Report a click event with any event type and extra context values.
     *
     * @param type
     * @param appsrc_pvid
     * @param otherparams
     */
    public void reportClick(String type, String appsrc_pvid, ContentValues otherparams) {
    	JsonUtil.putStringToJson(json, "subType", type);
		if (appsrc_pvid != null) {
			JsonUtil.putStringToJson(jsonCtx, "actionSrc", appsrc_pvid);
		}
		if (otherparams != null) {
			Set<Map.Entry<String, Object>> values = otherparams.valueSet();
			// Each ContentValues entry is read back with getAsString and stored as a string under
			// its own key; a key named actionSrc overwrites the value put just above.
			for(Map.Entry<String, Object> entry: values){
				JsonUtil.putStringToJson(jsonCtx, entry.getKey(), otherparams.getAsString(entry.getKey()));
			}
			
		}
        writeToLogFile();
    }

	/**
	 * Left empty because the report methods write their context fields into jsonCtx directly
	 * before the object is built.
	 */
	@Override
	protected void addContextContent() {
	}
}
