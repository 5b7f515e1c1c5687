/*
 * Process-wide singleton holding shared app state: the active account, the login cookie, per-user
 * data, channel lists, news lists and change flags. restoreFromCache reloads the account, cookie,
 * best news and user data from preferences and files, then resets the transient fields.
 * saveToCacheFile either saves the account and user data or, with clearData, only drops cached
 * lists and news. getChannelById searches the recently visited channels first, then the default
 * user's channels, then the recommend, popular and explore lists. Only instance creation and
 * account creation are synchronized.
 */
package com.jalrelia.client.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.util.RefreshControlUtil;
import com.jalrelia.client.util.SerializeUtil;
import com.jalrelia.client.util.SettingsUtil;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GlobalDataCache {
	/**
	 * volatile, so the double-checked locking in getInstance and the assignment in reset publish a
	 * fully built instance.
	 */
	private static volatile GlobalDataCache mInstance = null;
	private static final String LOG_TAG = GlobalDataCache.class.getName();

	private GlobalDataCache() {
		mTempNewsList = null;
	}

	/**
	 * The second null check inside the class lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static GlobalDataCache getInstance() {
		if (mInstance == null) {
			synchronized (GlobalDataCache.class) {
				if (mInstance == null) {
					mInstance = new GlobalDataCache();
				}
			}
		}
		return mInstance;

	}

	public boolean mHasChannelChange = false;
	public boolean mHasChannelImageChanged = false;
	public boolean mPopularNewsChanged = false;
	public boolean mFavoriteNewsChanged = false;
	public boolean mRecommendNewsChanged = false;

	public long mServerTimeOffset = 0;
	public int mLoadingImage = 1;
	public boolean mEnablePush = true;
	public LinkedList<Channel> mExploreChannelList;
	public LinkedList<News> mTempNewsList = null;
	public LinkedList<News> mBestNewsList = null;
	public LinkedList<Keyword> mHotWordsList = null;
	public LinkedList<Channel> mHomeRecommendList = null;
	/**
	 * volatile to support the double-checked creation in getActiveAccount.
	 */
	volatile HipuAccount mAccount = null;

	/**
	 * This sets only the initial capacity; nothing in this class caps the list's size.
	 */
	public ArrayList<String> mVisitedDocList = new ArrayList<String>(HipuConstants.MAX_READED_NEWS_COUNT);
	public int mLastNewsListPosition = 0;
	String mCookie = null;

	int mFontName = 0;

	/**
	 * Per-user cached data. Lookups create entries on demand, so querying an unknown non-negative
	 * id adds an entry.
	 */
	List<UserDataCache> mUserList = new LinkedList<UserDataCache>();
	public LinkedList<Channel> mRecommendChannelList = new LinkedList<Channel>();
	public LinkedList<Channel> mPopularChannelList = new LinkedList<Channel>(); 	
	/**
	 * Bounded by MAX_CACHE_CHANNEL_COUNT in addChannelToLastVisitedList. It is null after
	 * trimCacheContent until the next lookup or add recreates it.
	 */
	LinkedList<Channel> mLastVisitedChannels = null;

	public void restoreFromCache() {
		mAccount = HipuAccount.readAccount();
		readCookie();

		// The user list is replaced before restoring, so the entry loaded by
		// restoreUserDataFromFile is the only one afterwards.
		mUserList = new LinkedList<UserDataCache>();
		restoreBestNewsFromFile();
		restoreUserDataFromFile();

		if (mVisitedDocList == null) {
			mVisitedDocList = new ArrayList<String>(HipuConstants.MAX_READED_NEWS_COUNT);
		}

		mHasChannelChange = false;
		mHasChannelImageChanged = false;
		mPopularNewsChanged = false;
		mFavoriteNewsChanged = false;
		mRecommendNewsChanged = false;

		mTempNewsList = null;
		mHomeRecommendList = null;
		mHotWordsList = null;

		mLastNewsListPosition = 0;
		mLastVisitedChannels = new LinkedList<Channel>();
		// Defaults to 1 when the setting was never written.
		mLoadingImage = SettingsUtil.readIntWithWantedDefault("loading_image",1);

	}

	public void saveToCacheFile(boolean clearData) {
		// With clearData, nothing is persisted except loading_image below, so account or user
		// changes since the last save are not written.
		if(clearData){
			trimCacheContent();
		} else {
			getActiveAccount().saveAccount();
			saveUserDataToFile();
		}
		SettingsUtil.writeInt("loading_image",mLoadingImage);
	}
	
	/**
	 * Drops all users' cached data and the cached news lists, but keeps the recommend and popular
	 * channel objects, emptying only their news.
	 */
	private void trimCacheContent(){
		
		
		mUserList.clear();
		trimChannels(mRecommendChannelList);
		trimChannels(mPopularChannelList);

		mBestNewsList = null;
		mExploreChannelList = null;
		
		mHomeRecommendList = null;
		mTempNewsList = null;
		mLastVisitedChannels = null;

		if(mHotWordsList != null) {
			mHotWordsList.clear();
		}
		mHotWordsList = null;
	}
	private void trimChannels(LinkedList<Channel> channelList){
		if(channelList != null) {
			for(Channel c : channelList){
				if(c.newsList != null) {
					c.newsList.clear();
				}			
			}
		}		
	}

	/**
	 * Removes null entries while scanning, then removes the first entry with the same userid, then
	 * appends u. For example, [A(1), null, B(2)] with u(2) drops the null, drops B and becomes
	 * [A(1), u(2)].
	 */
	public void addNewUserData(UserDataCache u) {
		if (u != null) {
			int len = mUserList.size();
			for (int i = 0; i < len; ++i) {
				if (mUserList.get(i) == null) {
					mUserList.remove(i);
					len = mUserList.size();
					--i;
				} else {
					if (mUserList.get(i).userid == u.userid) {
						mUserList.remove(i);
						break;
					}
				}

			}
			mUserList.add(u);
		}
	}

	/**
	 * Never returns null. getActiveAccount always yields an account, and a missing entry is
	 * created and registered for that account's userid.
	 */
	public UserDataCache getDefaultUserData() {
		UserDataCache uData = null;
		HipuAccount acc = getInstance().getActiveAccount();
		if (acc != null) {
			uData = getUserData(getInstance().mAccount.userid);
			if (uData == null) {
				uData = new UserDataCache();
				uData.userid = acc.userid;
				getInstance().addNewUserData(uData);
			}
		}
		return uData;
	}

	/**
	 * Returns null for a negative id. Any other id returns the existing entry, or a new entry that
	 * is appended to the list.
	 */
	public UserDataCache getUserData(int userId) {
		UserDataCache ret = null;

		if (userId >= 0) {
			for (UserDataCache ui : mUserList) {
				if (ui == null) {
					continue;
				}
				if (ui.userid == userId) {
					ret = ui;
					break;
				}
			}
			if (ret == null) {
				ret = new UserDataCache();
				ret.userid = userId;
				mUserList.add(ret);
			}
		}
		return ret;
	}

	/**
	 * Removes only the first entry with this id and reports whether one was found.
	 */
	public boolean removeUserData(int userId) {
		boolean ret = false;
		for (int i = 0; i < mUserList.size(); i++) {
			UserDataCache ui = mUserList.get(i);
			if (ui.userid == userId) {
				mUserList.remove(i);
				ret = true;
				break;
			}
		}
		return ret;
	}

	
	/**
	 * Searches recommend, then popular, then explore, and returns the first channel whose id
	 * equals channelId; a null channelId never matches. Any of these lists that is reached while
	 * still null is replaced by an empty list.
	 */
	public Channel getOtherChannelById(String channelId){	
		Channel ret = null;
		if (mRecommendChannelList != null) {
			for (Channel c : mRecommendChannelList) {
				if (c.id == null)
					continue;
				if (c.id.equals(channelId)) {
					ret = c;
					break;
				}
			}
		} else {
			mRecommendChannelList = new LinkedList<Channel>();
		}
		if (ret == null) {
			if (mPopularChannelList != null) {
				for (Channel c : mPopularChannelList) {
					if (c.id == null)
						continue;
					if (c.id.equals(channelId)) {
						ret = c;
						break;
					}
				}
			} else {
				mPopularChannelList = new LinkedList<Channel>();
			}
		}
		if (ret == null) {
			if (mExploreChannelList != null) {
				for (Channel c : mExploreChannelList) {
					if (c.id == null)
						continue;
					if (c.id.equals(channelId)) {
						ret = c;
						break;
					}
				}
			} else{
				mExploreChannelList = new LinkedList<Channel>();
			}
		}
		return ret;
	}
	
	
	/**
	 * mAccount must already be set, because it is read directly here rather than through
	 * getActiveAccount. The method deletes the user's cache and the best-news file, and installs
	 * and saves an empty account. It also clears in-memory users and news, refresh records, and
	 * the favorite and recommended database tables.
	 */
	public void clearCurrentUserData() {
		StorageUtil.clearUserCache(String.valueOf(mAccount.userid));
		String path = StorageUtil.getInternalCacheBasePath() + "/bestNewsList";
		File f = new File(path);
		if(f.exists()){
			f.delete();
		}
		
		setActiveAccount(null);

		if (mBestNewsList != null) {
			mBestNewsList.clear();
		}
		mTempNewsList = null;
	
		if(mUserList != null){
			mUserList.clear();
		}
		if(mBestNewsList != null){
			mBestNewsList.clear();
		}
		RefreshControlUtil.clearAllRecords();
		HipuDBUtil.clearFavoriteDocs();
		HipuDBUtil.clearRecommendedDocs();
	}

	/**
	 * Installs a new empty instance. Anyone holding the old reference keeps seeing the old state.
	 */
	public static void reset() {
		mInstance = null;
		mInstance = new GlobalDataCache();
	}

	/**
	 * When the list is null nothing is written, so an older file stays in place.
	 */
	public void saveBestNewsToFile() {
		if(mBestNewsList != null) {
			String path = StorageUtil.getInternalCacheBasePath() + "/bestNewsList";
			SerializeUtil.saveObjectToFile(mBestNewsList, path);
		}
	}
	/**
	 * A missing or unreadable file leaves mBestNewsList unchanged.
	 */
	public void restoreBestNewsFromFile() {
		String path = StorageUtil.getInternalCacheBasePath() + "/bestNewsList";
		Object obj = SerializeUtil.restoreObjectFromCache(path);
		if(obj != null) {
			mBestNewsList = (LinkedList<News>)obj;
		}
	}

	/**
	 * Saves only the default user's data. Each channel's newsList is detached so it is not
	 * serialized, and then put back in the same order. For example, with 3 channels, list[0..2]
	 * hold their news lists while the channels' fields are null during the save.
	 */
	public void saveUserDataToFile() {
		//remove list and save other channel settings
		UserDataCache  userData = this.getDefaultUserData();
		LinkedList<Channel> chanList = userData.getUserChannels();
		// A null channel list is treated as empty, so nothing is detached.
		if(chanList == null) {
			chanList = new LinkedList<Channel>();
		}
		int channelCount = chanList.size();
		Object[] list = new Object[channelCount];
		for(int i = 0; i < channelCount; ++i) {
			Channel c = chanList.get(i);
			list[i] = c.newsList;
			c.newsList = null;
		}
		String path = StorageUtil.getInternalCacheBasePath() + "/userData";
		SerializeUtil.saveObjectToFile(userData, path);
		
		//put back news list
		for(int i = 0; i < channelCount; ++i) {
			Channel c = chanList.get(i);
			c.newsList = (LinkedList<News>)list[i];
			
		}		
	}

	/**
	 * Appends the restored entry without removing any existing entry for the same userid.
	 * restoreFromCache replaces mUserList just before calling this.
	 */
	public void restoreUserDataFromFile() {
		
		

		String path = StorageUtil.getInternalCacheBasePath() + "/userData";
		Object obj = SerializeUtil.restoreObjectFromCache(path);
		if(obj != null) {
			UserDataCache userData = (UserDataCache)obj;
			mUserList.add(userData);
		}
	}

	/**
	 * Keeps at most MAX_CACHE_CHANNEL_COUNT distinct channels in visit order, and revisiting a
	 * channel does not move it. When the list is full, the oldest channel is evicted, and its news
	 * list is dropped only if its ref_count is 0. Channels with an empty id are ignored, and c
	 * must be non-null.
	 */
	public void addChannelToLastVisitedList(Channel c) {
		Channel channel = null;
		if (mLastVisitedChannels == null) {
			mLastVisitedChannels = new LinkedList<Channel>();
		}
		if (!TextUtils.isEmpty(c.id)) {
			boolean find = false;
			for(Channel lc: mLastVisitedChannels) {
				// Only channels with non-empty ids are ever added, so lc.id is not null here.
				if(lc.id.equals(c.id)) {
					find = true;
					break;
				}
			}
			if(!find) {
				if (mLastVisitedChannels.size() >= HipuConstants.MAX_CACHE_CHANNEL_COUNT) {
					channel = mLastVisitedChannels.removeFirst();
					if (channel.ref_count == 0) {
						channel.newsList = null;
					}
					mLastVisitedChannels.add(c);
				} else {
					mLastVisitedChannels.add(c);
				}
			}
			
		}
	}

	public Channel getChannelFromLastVisitedList(String channelId) {
		if (!TextUtils.isEmpty(channelId)) {
			if (mLastVisitedChannels == null) {
				mLastVisitedChannels = new LinkedList<Channel>();
			}
			for (Channel c : mLastVisitedChannels) {
				if (c.id == null)
					continue;
				if (c.id.equals(channelId)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * The default user's channels are consulted only when isUserChannel reports the id. Other ids
	 * fall through to the recommend, popular and explore lists. The result may be null.
	 */
	public Channel getChannelById(String channelId) {
		Channel c = null;
		c = getChannelFromLastVisitedList(channelId);
		if (c == null) {
			UserDataCache uData = this.getDefaultUserData();
			if (uData != null && uData.isUserChannel(channelId)) {
				c = uData.getChannelById(channelId);
			} else {
				c = getInstance().getOtherChannelById(channelId);
			}
		}
		return c;
	}

	/**
	 * Preferences are written only when the value changes. Setting the same cookie again therefore
	 * does not refresh last_login.
	 */
	public void setCookie(String s) {
		if(mCookie == null || !mCookie.equals(s)) {
			mCookie = s;
			saveCookie();
		}
		
	}

	public String getCookie() {
		return mCookie;
	}

	private void saveCookie() {
		SharedPreferences settings = HipuApplication.getApplication()
				.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();

		ed.putString("cookie", mCookie);
		Date d = new Date();
		ed.putLong("last_login", d.getTime());
		ed.commit();
	}

	private void readCookie() {

		SharedPreferences settings = HipuApplication.getApplication()
				.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		mCookie = settings.getString("cookie", null);

	}
	public long getLastLoginTime(){
		SharedPreferences settings = HipuApplication.getApplication()
				.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		// Returns 0 when no cookie has ever been saved.
		return settings.getLong("last_login", 0);
	}
	/**
	 * Never returns null. The first call creates an empty account, which, unlike in
	 * setActiveAccount, is not saved.
	 */
	public HipuAccount getActiveAccount(){
		if(mAccount == null){
			synchronized (this) {
				if (mAccount == null)
					mAccount = new HipuAccount();
			}
		}
		return mAccount;
	}
	
	/**
	 * null installs an empty account. In either case the account is saved immediately.
	 */
	public void setActiveAccount(HipuAccount acc){
		if(acc == null){
			mAccount = new HipuAccount();
		} else {
			mAccount = acc;
		}
		mAccount.saveAccount();		
	}
}
