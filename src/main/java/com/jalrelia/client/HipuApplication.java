/*
 * Holds process-wide state as a singleton that the constructor publishes through getApplication.
 * onCreate sets up storage, network state, screen metrics, the cached data and the stored account,
 * asks the server for its clock, starts the hourly push alarm and reads two saved flags. On API 14
 * and later it also times foreground use through activity callbacks. A connectivity receiver keeps
 * the network fields current and can ask the UI to show image settings. One listener, mListener,
 * takes the results of login, hidden-account creation, server-time and report-sending tasks and
 * clears the login-in-progress flag.
 */
package com.jalrelia.client;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalrelia.client.api.APIErrorCode;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.misc.GetServerTimeApi;
import com.jalrelia.client.api.push.EnablePushApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.report.LogOfflineFile;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.report.SendReportApi;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.offline.OfflineOptionData;
import com.jalrelia.client.util.GuestAccountUtil;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.NetworkUtil;
import com.jalrelia.client.util.RefreshControlUtil;
import com.jalrelia.client.util.StorageUtil;

import java.util.Date;

public class HipuApplication extends Application {

	private final String LOG_TAG = HipuApplication.class.getName();
	/**
	 * Set in the constructor, so getApplication returns null only before the framework has built
	 * this object.
	 */
	private static HipuApplication mApp;
	/**
	 * Starts true and is replaced by a real query in onCreate.
	 */
	private boolean mNetworkAvailable = true;
	private int mNetworkType = 0;
	/**
	 * Type seen by the previous connectivity broadcast. It starts at 0, which is
	 * ConnectivityManager.TYPE_MOBILE, so the first broadcast can never count as leaving Wi-Fi or
	 * Ethernet.
	 */
	public int mLastNetworkType = 0;
	DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	
	private boolean mNeedLogin = false;
	private boolean mbSignOff = false;
	
	/**
	 * Foreground time in the current session, in ms. It is reset to 0 each time it passes 20
	 * minutes.
	 */
	private long mSessionLength = 0;
	/**
	 * Seeded with the start time in epoch ms. Each 20-minute rollover adds 1 to it, and
	 * getTotalUseTimeLength sets it back to the current time.
	 */
	private long mSessionId = 0;
	/**
	 * Time of the most recent activity resume. A pause measures from this value.
	 */
	private long mLastTimeShot = 0;
	/**
	 * Foreground time summed since the last call to getTotalUseTimeLength, which returns it and
	 * resets it.
	 */
	private long mSessionTotalLength = 0;
	
	private String mPushToken = null;
	private String mMac = null;
	private String mImei = null;
	
	public int mLastNotificationId = 0;
	
	public boolean mNightMode = false;
	public float mDefaultBrightness = 0.5f;
	
	public OfflineOptionData mOfflineOptions = new OfflineOptionData();
		
	public static HipuApplication getApplication() {
		return mApp;
	}
	
	public HipuApplication() {
		mApp = this;
	}
	
	@Override
	public void onCreate() {
		Log.d(LOG_TAG, "HipuApplication onCreate");
		
		super.onCreate();
				
		// Runs before the cache restore and the account read below.
		StorageUtil.initCachePath();
        mNetworkAvailable = NetworkUtil.isNetworkConnected();
        mNetworkType = NetworkUtil.getActiveNetworkType();
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        readScreenInfo();
        // Cached data is restored first, then the stored account is made active on top of it.
        GlobalDataCache.getInstance().restoreFromCache();
        GlobalDataCache.getInstance().setActiveAccount(HipuAccount.readAccount());
        // The reply goes to mListener, which stores the server time offset in GlobalDataCache.
        GetServerTimeApi api = new GetServerTimeApi(mListener);
        api.dispatch();
        
        Date d = new Date();
        mSessionId = d.getTime(); 
        // Lifecycle callbacks exist only from API 14. On older devices getTotalUseTimeLength
        // measures wall-clock time from mSessionId instead.
        if(Build.VERSION.SDK_INT >= 14) {
	        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
				public void onActivityDestroyed(Activity activity) {}
				@Override
				public void onActivityPaused(Activity activity) {
					Date d = new Date();
					// Time since the matching resume. For example, a resume at 1,000,000 and a
					// pause at 1,300,000 add 300,000 ms (5 min) to both counters.
					long offset = Math.abs(d.getTime() - mLastTimeShot);
					mSessionLength = mSessionLength + offset;
					mSessionTotalLength = mSessionTotalLength + offset;
					// The limit is 20*60*1000 = 1,200,000 ms. Four 5-minute visits reach exactly
					// 1,200,000, which is not greater, so a fifth visit is the one that starts a
					// new session id and sends the session report.
					if(mSessionLength > (20*60*1000)) {
						mSessionId++;
						mSessionLength = 0;
						ReportClickEvent report = new ReportClickEvent();
						report.reportSession();
					}				
				}
				@Override
				public void onActivityResumed(Activity activity) {
					Date d = new Date();
					mLastTimeShot = d.getTime();
				}
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
				public void onActivityStarted(Activity activity) {}
				public void onActivityStopped(Activity activity) {}
	        });
        }
        
        startPushQuery();
        
        mbInternalReportEnabled = readReportSetting();
        mbTestUIEnabled = readTestUISetting();
	}
	
	public long getTotalUseTimeLength() { // we sum all intervals between ACTIVITY_RESUME and ACTIVITY_PAUSE
		Date d = new Date();
		long tmpLength;
		// Below API 14 the result is the wall-clock span since mSessionId. On newer levels it is
		// the summed resume-to-pause time. Both branches restart mSessionId at now, so
		// getSessionId changes after each call.
		if(Build.VERSION.SDK_INT < 14) {
			mSessionTotalLength = d.getTime() - mSessionId;
			tmpLength = mSessionTotalLength;
			mSessionId = d.getTime();
		} else {
			tmpLength = mSessionTotalLength;
			mSessionTotalLength = 0;
			mSessionId = d.getTime();
		}
		return tmpLength;
	}
	
	public long getSessionId() {
		return mSessionId;
	}
	
	private void readScreenInfo() {
		WindowManager wmg = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Fills the shared mDisplayMetrics in place. getDisplayMetrics hands out that same object.
		wmg.getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	
	public DisplayMetrics getDisplayMetrics() {
		return mDisplayMetrics;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Saves the active account before the network receiver is unregistered.
		GlobalDataCache.getInstance().getActiveAccount().saveAccount();
		unregisterReceiver(mNetworkReceiver);
	}

    public boolean needLogin() {
    	return mNeedLogin;
    }
    
	public boolean isNetworkAvailable() {
		return mNetworkAvailable;
	}
	
	public int getNetworkType() {
		return mNetworkType;
	}
	
	public void setNetworkAvailable(boolean networkAvailable) {
		mNetworkAvailable = networkAvailable;
	}
	
	public void setNetworkType(int type) {
		mNetworkType = type;
	}
	
    /**
     * Updates the availability and type fields on each connectivity change. When the previous type
     * was Wi-Fi or Ethernet and the new one is neither, and mLoadingImage is 1, it broadcasts
     * TOP_UI_SHOW_IMAGE. For example, Wi-Fi to mobile triggers it, but Wi-Fi to Ethernet does not.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		setNetworkAvailable(NetworkUtil.isNetworkConnected());
    		int networkType = NetworkUtil.getActiveNetworkType();
    		setNetworkType(networkType);
    		
    		if((mLastNetworkType == ConnectivityManager.TYPE_WIFI || mLastNetworkType == ConnectivityManager.TYPE_ETHERNET) &&
    				networkType != ConnectivityManager.TYPE_WIFI && networkType != ConnectivityManager.TYPE_ETHERNET) {
    			// Show image setting
    			if(GlobalDataCache.getInstance().mLoadingImage == 1) {
    				Intent i = new Intent(HipuConstants.INTENT_SHOW_IN_TOP_UI);
    				i.putExtra("action_type", HipuConstants.TOP_UI_SHOW_IMAGE);
    				getApplicationContext().sendBroadcast(i);
    			}
    		}
    		// Stored only after the comparison, so the next broadcast is compared against this
    		// one.
    		mLastNetworkType = networkType;
    	}
    };

	private boolean mbLogin = false;
    /**
     * Only one login runs at a time. mbLogin is cleared when any task reported to mListener
     * finishes or is cancelled, or at once when there is nothing to log in with.
     */
    public void loginInBackGround() {
    	// The check and the set happen under one lock, so two callers cannot both get past it.
    	synchronized (this) {
    		if(mbLogin == true) {
    			return;
    		} else {
    			mbLogin = true;
    		}
		}
    	HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();    	
        Log.v(LOG_TAG, "username=" + acc.username);
        // Only whether credits exist is logged, never their value.
        Log.v(LOG_TAG, "user credits=" + (acc.credits != null ? "***" : null));
        Log.v(LOG_TAG, "user nickname=" + acc.nickname);
        // A username with credits logs in with those credits. A username without credits, other
        // than ".com", logs in as a hidden account with the username used for both fields.
        // Anything else falls through with nothing dispatched.
        if(acc.username != null) {
        	if(acc.credits != null) {
        		Log.v(LOG_TAG, "Login with name & credits");
        		LoginApi api = new LoginApi(mListener);
        		api.setCredits(acc.username, acc.credits);
        		api.dispatch();
        		return;
        	} else if(!acc.username.equals(".com")) {
        		Log.v(LOG_TAG, "Login with hide account");
        		LoginApi api = new LoginApi(mListener);
        		api.setLoginInfo(acc.username, acc.username);
        		api.dispatch();
        		return;
        	}
        }
        // No login was dispatched, so no listener call will clear the flag.
        mbLogin = false;
	}
  
    BaseTaskListener mListener = new BaseTaskListener() {
	    public void onChildTaskFinish(BaseTask task) {}
	    public void onAllFinish(BaseTask task) {
	    	mbLogin = false;
	    	// This is a separate check, not part of the chain below. A successful hidden-account
	    	// creation makes the new account active, registers an empty UserDataCache for its
	    	// userid, and records the login time.
	    	if(task instanceof CreateHideAccountApi) {
	    		CreateHideAccountApi api = (CreateHideAccountApi)task;
	    		if(api.getAPIResult().getErrorCode() == 0) {
	    			HipuAccount acc = api.getAccount();
	    	        GlobalDataCache.getInstance().setActiveAccount(acc);
	    	        UserDataCache userData = new UserDataCache(); 
	    	        userData.userid = acc.userid; 
	    	        GlobalDataCache.getInstance().addNewUserData(userData);
	    	        RefreshControlUtil.saveLastLoginTime();
	    		}
	    	}
	    	
	    	if(task instanceof LoginApi) {
	    		LoginApi api = (LoginApi)task;
	    		// The request reached the server. The error code then decides the outcome:
	    		// LOGIN_ERROR_CODE drops the cookie, sets mNeedLogin and asks the UI to prompt for
	    		// login again, while 0 records the login time.
	    		if(api.getResult().isSuccessful()) {
		    		int errorcode = api.getAPIResult().getErrorCode();
		    		if(errorcode == APIErrorCode.LOGIN_ERROR_CODE) {
		    			GlobalDataCache.getInstance().setCookie(null);
		    			mNeedLogin = true;
		    			Intent i = new Intent();
						i.setAction(HipuConstants.INTENT_SHOW_IN_TOP_UI);
						i.putExtra("action_type", HipuConstants.TOP_UI_LOGIN_AGAIN);
		        		getApplicationContext().sendBroadcast(i);
		    		} 
		    		
		    		if(errorcode == 0) {
		    			RefreshControlUtil.saveLastLoginTime();
		    		}
	    		}
	    	} else if(task instanceof GetServerTimeApi) {
	    		GetServerTimeApi api = (GetServerTimeApi)task;
	    		GlobalDataCache.getInstance().mServerTimeOffset = api.getTimeDifference();
	    	} else if(task instanceof SendReportApi) {
	    		SendReportApi api = (SendReportApi)task;
	    		// The backup log is deleted only when both the transport and the API report
	    		// success. Otherwise it is kept for a later send.
	    		if(api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
	    			LogOfflineFile.deleteBackupLogFile();
	    		}
	    	}
	    }

	    public void onCancel() {
	    	mbLogin = false;
	    }
    };
    
    public boolean isSignOffHappened() {
    	return mbSignOff;
    }
    
    public void setSignOffHappened(boolean signOff) {
    	mbSignOff = signOff;
    }
    
    public void sendOffLineLogFile() {
    	// The old log is backed up before sending, so the copy that mListener deletes on success
    	// exists first.
    	LogOfflineFile.backupOldLogFile();
    	LogOfflineFile.sendOfflineLogFile(mListener);
    }
    
    public String getPushToken() {
    	// Fetched on the first call and reused afterwards. A null result is fetched again on the
    	// next call.
    	if(mPushToken == null) {
    		mPushToken = GuestAccountUtil.getPushToken();
    	}
    	
    	return mPushToken;
    }
    
    private void startPushQuery() {
    	
    	if(GlobalDataCache.getInstance().mEnablePush) {
	    	// No listener is passed, so the result of this request is not observed.
	    	EnablePushApi api = new EnablePushApi(null);
	    	api.setParam(true);
	    	api.dispatch();
    	}
    	
    	// Polls every hour, with the first run 5 minutes from now.
    	// ELAPSED_REALTIME_WAKEUP wakes the device and is not affected by wall-clock changes.
    	AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(this, HipuService.class);
    	PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
    	// A PendingIntent for the same service and request code matches the earlier one, and
    	// AlarmManager cancels an existing alarm for a matching PendingIntent. Each app start
    	// therefore reschedules the alarm rather than adding a second one.
    	alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (5 * 60 * 1000), AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
    
    public String getMac() {
    	// Cached after the first non-null lookup.
    	if(mMac ==  null) {
    		mMac = GuestAccountUtil.getMacAddress();
    	}
    	return mMac;
    }
    
    public String getImei() {
    	// Cached after the first non-null lookup.
    	if(mImei ==  null) {
    		mImei = GuestAccountUtil.getDeviceId();
    	}
    	return mImei;
    }
    
    /**
     * Both flags are loaded from preferences at the end of onCreate.
     */
    private boolean mbInternalReportEnabled = false;
    private boolean mbTestUIEnabled = false;
    
    /**
     * The new value takes effect in memory and is written to preferences at once.
     */
    public void setReportEnabled(boolean on) {
    	mbInternalReportEnabled = on;
    	saveReportSetting(on);
    }
    
    public boolean isReportEnabled() {
    	return mbInternalReportEnabled;
    }

    public void setTestEnabled(boolean on) {
    	mbTestUIEnabled = on;
    	saveTestUISetting(on);
    }
    
    public boolean isTestEnabled() {
    	return mbTestUIEnabled;
    }
    
    private void saveReportSetting(boolean on) {
		// Both flags live in the preferences file named by OEM_APPID, under separate keys. commit
		// writes synchronously.
		SharedPreferences sp = getSharedPreferences(HipuConstants.OEM_APPID, MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putBoolean("enableInternalReport", on);
		edt.commit();
    }
    
    private boolean readReportSetting() {
    	SharedPreferences sp = getSharedPreferences(HipuConstants.OEM_APPID, MODE_PRIVATE);
    	// Defaults to false when the key has never been saved.
    	return sp.getBoolean("enableInternalReport", false);
    }
    
    private void saveTestUISetting(boolean on) {
		SharedPreferences sp = getSharedPreferences(HipuConstants.OEM_APPID, MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putBoolean("enableTestUI", on);
		edt.commit();
    }
    
    private boolean readTestUISetting() {
    	SharedPreferences sp = getSharedPreferences(HipuConstants.OEM_APPID, MODE_PRIVATE);
    	return sp.getBoolean("enableTestUI", false);
    }
}
