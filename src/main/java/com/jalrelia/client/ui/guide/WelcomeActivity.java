package com.jalrelia.client.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.settings.LoginActivity;
import com.jalrelia.client.util.CheckAvailableUpdateUtil;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.RefreshControlUtil;
import com.jalrelia.client.util.SettingsUtil;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * Splash screen that decides, after an optional update check, whether to send the user to the
 * guide screens or to the home screen, logging in again first when a saved account needs it.
 */
public class WelcomeActivity extends Activity{
	private static final String LOG_TAG = WelcomeActivity.class.getName();
	private static final int LOGIN_REQUEST_CODE = 101;
	
	boolean mbHasAccount = false;
	Handler mHandler = new Handler();
	boolean mbCanGoNextScreen = false;
	boolean mbCreateAccount = false;
	
	
	BaseTaskListener mListener = new BaseTaskListener(){

		@Override
		public void onAllFinish(BaseTask task) {
			
			if( task instanceof LoginApi){
				LoginApi api = (LoginApi)task;
				if( !task.getResult().isSuccessful() ){
					int err = task.getResult().getErrorCode();
					Log.d(LOG_TAG, "task finished with errcode=" + err);
					// Only error codes 4 and 3 show the network error text; any task failure lets
					// the home screen open with whatever was cached.
					if( err == TaskConstants.NETWORK_ERROR || err == TaskConstants.NETWORK_NOT_AVAILABLE){
						showNetworkError();
					}
					mbCanGoNextScreen = true;
				}else{
					// The task itself succeeded, so this is the server's own result code; anything
					// but 0 sends the user to the login screen.
					int err = api.getAPIResult().getErrorCode();
					if( err != 0 ){
						Log.e(LOG_TAG, "user login failed with errorcode:" + err);
						showLoginUi();
					}else{
						HipuAccount acc = api.getAccount();
						
						if( acc != null ){
							UserDataCache data = GlobalDataCache.getInstance().getDefaultUserData();
							// A new empty user cache for the returned account is added, and the
							// account made active, only when there is none yet or the cache is of a
							// different userid; the same user's cache is kept as it is.
							if( data == null || data.userid!=acc.userid ){
								data = new UserDataCache();
								data.userid = acc.userid;
								GlobalDataCache.getInstance().addNewUserData(data);
								GlobalDataCache.getInstance().setActiveAccount(acc);
								acc.saveAccount();
							}
						}
						
						// The channel list request is sent only after a successful login, and its
						// listener is the one that finally sets mbCanGoNextScreen.
						RefreshControlUtil.saveLastLoginTime();
						UserChannelListApi channelListApi = new UserChannelListApi(WelcomeActivity.this.mListener);
						channelListApi.dispatch();
					}
				}
				
			}else if( task instanceof UserChannelListApi){
				UserChannelListApi api = (UserChannelListApi)task;
				// Set before the result is checked, so a failed channel request still lets the
				// home screen open with whatever channels were cached.
				mbCanGoNextScreen = true;
				if (task.getResult().isSuccessful()) {
					int err = api.getAPIResult().getErrorCode();
					if (err == 0) {
						List<Channel> list = api.getResultList();
						// An empty or null list leaves the cached channels and the saved file
						// untouched.
						if( list!=null && list.size()>0){
							UserDataCache data = GlobalDataCache.getInstance().getDefaultUserData(); 
							if( data!=null) data.addUserChannels(list);
							GlobalDataCache.getInstance().saveUserDataToFile();
						}
					}
				}
			} 
		}
		@Override
		public void onCancel() {
			
		}

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
			
		}
	};
	
	CheckAvailableUpdateUtil.OnCheckFinishedListener mUpdateCheckListener = new CheckAvailableUpdateUtil.OnCheckFinishedListener(){
		
		@Override
		public void onCheckFinished() {

		}

		@Override
		public void onAllEnd() {
			// Account checking starts only after the update check has completely ended, so the two
			// never overlap.
			checkAccounts();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.welcome_layout);
	    
		// send offline log data if any
		HipuApplication.getApplication().sendOffLineLogFile();
	    
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		HipuApplication.getApplication().mDefaultBrightness = lp.screenBrightness;
		
		if (RefreshControlUtil.checkNeedCheckUpdate()){
			updateCheck();
		}else{	
			checkAccounts();
		}
		
	}
	
	/**
	 * Chooses the next screen from memory, then the disk caches, then the "login_finished" flag;
	 * it is called once, either from onCreate or after the update check.
	 */
	private void checkAccounts(){
		
		
		boolean bLoginFinished = false;
		SharedPreferences prefs = getSharedPreferences("hipu", Context.MODE_PRIVATE);
		bLoginFinished = prefs.getBoolean("login_finished", false);
		
		//1  restore saved login status
		HipuApplication.getApplication().setSignOffHappened(false);
		GlobalDataCache.getInstance().restoreFromCache();
		
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		int channelCount = 0; 
		if( acc!=null && acc.userid>0 ){
			// Channels are counted only for an account with a positive userid; any other account
			// leaves the count at 0, which triggers the disk fallback below.
			channelCount = GlobalDataCache.getInstance().getDefaultUserData().getChannelsCount();
		}
		
		
		
		// 2  if cannot restore, then check the cached files
		//  if still cannot restore then show the usrguide screen
		String path;
		// Any data under users/<userid>, or a non-empty bestNewsList file, is enough to count the
		// saved account as logged in.
		if(channelCount==0 || acc==null  ){
			
			if( channelCount==0) Log.w(LOG_TAG, "channel count 0 found.");
			else Log.w(LOG_TAG, "acc count = null encountered");
			
			acc = HipuAccount.readAccount();
			if (acc != null) {
				
				//attempt to restore account from the cache
				path = StorageUtil.getInternalCacheBasePath() + "/users/"+acc.userid;
				File userDir = new File( path );
				if( userDir.exists() && userDir.isDirectory()){
					File[] files = userDir.listFiles();
					if( files!=null && files.length>0 ){
						bLoginFinished = true;
					}
				}
				
				// try to restore best news for last used account
				path = StorageUtil.getInternalCacheBasePath() + "/bestNewsList";
				File bestNewsFile = new File(path);
				if( bestNewsFile.exists() && bestNewsFile.length()>0 ){
					bLoginFinished = true;
				}
				
				if( bLoginFinished ){
					
					SharedPreferences.Editor editor =  getSharedPreferences("hipu", Context.MODE_PRIVATE).edit();
					editor.putBoolean("login_finished", true);
					// The flag is written at once with commit, so later starts see login_finished
					// already true and skip this disk scan.
					editor.commit();
					
					// if we restore account from the cache, then we need to add this account to memory cache 
					GlobalDataCache.getInstance().setActiveAccount(acc);
					UserDataCache userData = new UserDataCache();
					userData.userid = acc.userid;
					GlobalDataCache.getInstance().addNewUserData(userData);
				}
			}
		}
		
		// A not-finished login with fewer than 3 channels goes to the guide; for example, 2
		// channels and no flag means guide, 2 channels with the flag means home.
		if( bLoginFinished==false && channelCount<3  ){
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					showUserGuide();
				}
			}, 1200);
		}else{
			// Without a usable account the guide starts and nothing else is done here.
			if( acc==null || acc.userid<1 ){
				showUserGuide();
				return;
			}
			
			mHandler.postDelayed(new LaunchHomeRunnable(), 1200);
	
			// Restore cached data if none is available.
			UserDataCache userData = GlobalDataCache.getInstance().getDefaultUserData();
			// In-memory data with no channels is filled from the saved user data and best news
			// files, so the home screen has something to show.
			if( userData!=null && userData.getChannelsCount() < 1 ){
				GlobalDataCache.getInstance().restoreUserDataFromFile();
				GlobalDataCache.getInstance().restoreBestNewsFromFile();
			}
					
			if( acc!=null && RefreshControlUtil.checkNeedLogin() ){
				loginAndGetChannels(acc);
				// Set after the login is dispatched; the listener runs later, so the home launch
				// waits until the login fails or the channel request returns.
				mbCanGoNextScreen = false;		
			}
			else mbCanGoNextScreen = true;
			
			
		}
		
	}
	
	/**
	 * Polls once a second until the login chain, or the login screen's result, sets
	 * mbCanGoNextScreen.
	 */
	private void tryToShowHomeScreen(){
		if( mbCanGoNextScreen) showHomeScreen();
		else{
			// not ready yet, check again in a second.
			mHandler.postDelayed(new LaunchHomeRunnable(), 1000);

		}
	}
	
	class LaunchHomeRunnable implements Runnable{
		
		@Override
		public void run() {
			tryToShowHomeScreen();
		}
	}
	
	private void loginAndGetChannels( HipuAccount acc){
		LoginApi api = new LoginApi(mListener);
		api.setCredits(acc.username, acc.credits);
		api.dispatch();
	}
	
	private void showUserGuide(){

		Intent i ;
		
		boolean bUserguideShown = SettingsUtil.readBoolean("guide_slide_showed");
		// If the slide guide was already shown, the plain guide opens and a start-guide event is
		// reported; otherwise the slide guide opens.
		if( bUserguideShown ){
			i = new Intent(this, UserGuideActivity.class);
			
			// report open guide page  
			ReportRealTimeEvent report = new ReportRealTimeEvent();
			report.reportStartGuide();
		}else{
			i = new Intent(this, UserGuideSlideActivity.class);
		}
		startActivity(i);
				
		// animate leaving this activity
		overridePendingTransition(0, android.R.anim.slide_in_left);
		finish();
		
		// report open app 
		ReportRealTimeEvent report = new ReportRealTimeEvent();
		report.reportOpenApp();
		Log.v(LOG_TAG, "report start app ****");

	}
	
	private void showHomeScreen(){
		
		Intent i = new Intent(this, HomeScreenActivity.class);
		startActivity(i);

		finish();
		
		// report open app 
		ReportRealTimeEvent report = new ReportRealTimeEvent();
		report.reportOpenApp();
		Log.v(LOG_TAG, "report start app ****");
	}
	
	private void showNetworkError(){
		ProgressBar progress = (ProgressBar)findViewById(R.id.progressbar);
		TextView txtError = (TextView) findViewById(R.id.error);
		progress.setVisibility(View.GONE);
		txtError.setVisibility(View.VISIBLE);

	}
	
	private void showLoginUi(){
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, LOGIN_REQUEST_CODE);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancelled login, shows a toast, and the home screen then
		// opens with whatever was cached.
		if( requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK){
			mbCanGoNextScreen = true;
		}else{
			Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
			mbCanGoNextScreen = true;
		}
	}
	
	public void updateCheck() {
		CheckAvailableUpdateUtil util = new CheckAvailableUpdateUtil(this,mUpdateCheckListener);
		util.checkUpdate();
		// The check time is saved as soon as the check is started, not when it finishes.
		RefreshControlUtil.saveCheckUpdateTime();
	}

}
