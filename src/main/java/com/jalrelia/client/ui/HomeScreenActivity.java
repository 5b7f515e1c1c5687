/*
 * Main tabbed screen that swaps one of three fragments (popular news, user channels, settings)
 * into a single container and highlights the matching tab, keeping the tab across recreation.
 * mCurrentPage is the shared state: updateButtonBackground reads it to reset the old tab before
 * overwriting it, which is why every show method calls it first. Exiting with back takes two
 * presses within ten seconds. On destroy, unless a sign-off happened, a background task reports
 * app close, clears the web cache, saves the data cache and purges stored news. An OK result for
 * the SIGN_OFF request instead opens the welcome screen.
 */
package com.jalrelia.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.ui.guide.WelcomeActivity;
import com.jalrelia.client.ui.lists.UserChannelListFragment;
import com.jalrelia.client.ui.newslist.PopularNewsListFragment;
import com.jalrelia.client.ui.settings.SettingsFragment;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.StorageUtil;

import java.util.Date;

public class HomeScreenActivity extends HipuBaseFragmentActivity {

	private static final String LOG_TAG = HomeScreenActivity.class.getName();
	/**
	 * Public request code that onActivityResult checks to detect a finished sign-off.
	 */
	public static final int SIGN_OFF = 101;

	/**
	 * Tab indices held in mCurrentPage and saved under the key "currentPage".
	 */
	private static final int POPULAR_NEWS = 0;

	private static final int MY_CHANNELS = 1;

	private static final int SETTINGS = 2;

	TextView txtPopular = null;
	TextView txtChannels = null;
	TextView txtSettings = null;

	PopularNewsListFragment newsFragment = null;
	UserChannelListFragment channelFragment = null;
	SettingsFragment settingsFragment = null;

	int mCurrentPage = POPULAR_NEWS;

	/**
	 * Time in milliseconds of the back press that last showed the exit toast; 0 means there has
	 * been none yet.
	 */
	long mLastBackPressed = 0;

	/**
	 * Set when leaving because of sign-off, and it makes onDestroy skip the cleanup task.
	 */
	boolean mbSignOff = false;
	boolean mbDataSaved = false;

	Handler mHandler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_layout);

        txtPopular = (TextView)findViewById(R.id.popular);
        txtChannels = (TextView)findViewById(R.id.channels);
        txtSettings = (TextView)findViewById(R.id.settings);

        // Restores the tab across recreation.
        if (savedInstanceState != null) {
        	// If the key is absent, getInt returns 0, which is POPULAR_NEWS.
        	mCurrentPage = savedInstanceState.getInt("currentPage");
        }

        if (mCurrentPage == POPULAR_NEWS) {
        	showPopularNews();
        } else if (mCurrentPage == SETTINGS) {
        	showSettings();
        } else {
        	showUserChannels();
        }

        // The show method has already done this, so calling it again with the same page changes
        // nothing visible.
        updateButtonBackground(mCurrentPage);

        // The active account is saved each time this screen is created.
        GlobalDataCache.getInstance().getActiveAccount().saveAccount();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The base class lets this screen survive its own sign-off check. Here the flag is
		// consumed once, so screens resumed later no longer finish, and mbSignOff stops the
		// cleanup task from running.
		if(mApp.isSignOffHappened()) {
			mbSignOff = true;
			mApp.setSignOffHappened(false);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPage", mCurrentPage);
	}

	public void onPopular(View v) {
		// Tapping the selected tab refreshes its content instead of replacing the fragment.
		if (mCurrentPage == POPULAR_NEWS) {
			newsFragment.refreshNewsList();
		} else {
        	showPopularNews();
        }
    }

    public void onChannels(View v) {
    	if (mCurrentPage == MY_CHANNELS) {
    		channelFragment.refreshChannelList();
        } else {
        	showUserChannels();
        }
    }

    public void onSetting(View v) {
    	// Settings has no refresh, so tapping it while selected does nothing.
    	if (mCurrentPage != SETTINGS) {
    		showSettings();
    	}
    }

    private void showPopularNews() {
    	updateButtonBackground(POPULAR_NEWS);

    	// Each fragment is created once and reused on later switches, and its source-type argument
    	// is set only when it is created.
    	if(newsFragment == null) {
    		newsFragment = new PopularNewsListFragment();
    		Bundle args = new Bundle();
    		args.putInt("source_type", APIConstants.NEWS_SOURCE_POPULAR);
    		newsFragment.setArguments(args);
    	}

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newsFragment).commit();
	}

    private void showUserChannels() {
    	updateButtonBackground(MY_CHANNELS);

    	if(channelFragment == null) {
    		channelFragment = new UserChannelListFragment();
    	}

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, channelFragment).commit();

	}

    private void showSettings() {
       updateButtonBackground(SETTINGS);

	   if(settingsFragment == null) {
		   settingsFragment = new SettingsFragment();
	   }

	   getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, settingsFragment).commit();
	}

    private void updateButtonBackground(int pageNo) {
    	// This switches on the old mCurrentPage, not on pageNo. For example, going from 0 to 2
    	// resets the popular tab and then highlights settings. In onCreate the old and new pages
    	// are equal, so the same tab is reset and then highlighted.
    	switch (mCurrentPage) {
    	case POPULAR_NEWS:
    		changeButtonDisplay(txtPopular, false);
    		txtPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_popular, 0, 0);
    		break;
    	case MY_CHANNELS:
    		changeButtonDisplay(txtChannels, false);
    		txtChannels.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_channels, 0, 0);
    		break;
    	case SETTINGS:
    		changeButtonDisplay(txtSettings, false);
    		txtSettings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_settings, 0, 0);
    		break;
    	default:
    		break;
    	}

    	mCurrentPage = pageNo;
    	switch (pageNo) {
    	case POPULAR_NEWS:
    		changeButtonDisplay(txtPopular, true);
    		txtPopular.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_popular_h, 0, 0);
    		break;
    	case MY_CHANNELS:
    		changeButtonDisplay(txtChannels, true);
    		txtChannels.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_channels_h, 0, 0);
    		break;
    	case SETTINGS:
    		changeButtonDisplay(txtSettings, true);
    		txtSettings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_settings_h, 0, 0);
    		break;
    	default:
    		break;
    	}
    }

    /**
     * A selected tab gets white text with a dark blue shadow on the home_bar_on background, and
     * the others get light grey text with a black shadow.
     */
    private void changeButtonDisplay(TextView tv, boolean actived) {
    	int textActived = Color.rgb(255, 255, 255);
    	int textShadowActived = Color.rgb(0, 55, 107);
    	int textDeactived = Color.rgb(195, 195, 195);
    	int textShadowDeactived = Color.rgb(0, 0, 0);

    	if (actived) {
    		tv.setBackgroundResource(R.drawable.home_bar_on);
    		tv.setTextColor(textActived);
    		tv.setShadowLayer(1, 0, 1, textShadowActived);
    	} else {
    		// A resource id of 0 removes the background.
    		tv.setBackgroundResource(0);
    		tv.setTextColor(textDeactived);
    		tv.setShadowLayer(1, 0, 1, textShadowDeactived);
    	}

    }

	@Override
	public void onBackPressed() {
		Date d = new Date();
		// Example: presses at 0 s and 4 s exit. Presses at 0 s and 12 s both show the toast, and
		// the second one starts a new ten-second window.
		if (mLastBackPressed == 0 || (d.getTime() - mLastBackPressed) > 10000) {
			mLastBackPressed = d.getTime();
			Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cleanup runs on an AsyncTask so the cache, storage and database work happens off the
    	// main thread. Passing a null Void array works because doInBackground never reads its
    	// arguments.
    	if(!mbSignOff) {
    		ClearTask clearTask = new ClearTask();
    		clearTask.execute((Void [])null);
    	}
    }

	class ClearTask extends AsyncTask <Void, Void, Void> {

		// Reports app close and cleans up cached data in the background
		@Override
		protected Void doInBackground(Void... params) {
			ReportRealTimeEvent report = new ReportRealTimeEvent();
			// Reports the total use time the application has tracked.
			report.reportCloseApp(HipuApplication.getApplication().getTotalUseTimeLength());
			Log.v("***", "report close *****");

			StorageUtil.clearWebCache();
			GlobalDataCache.getInstance().saveToCacheFile(true);
			HipuDBUtil.purgeNewsData();

			return null;
		}

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for SIGN_OFF counts. mbSignOff is set before finish so that onDestroy
		// skips the cleanup task, and the welcome screen is started before this one closes.
		if(requestCode == SIGN_OFF) {
			if(resultCode == RESULT_OK) {
				mbSignOff = true;
				Intent i = new Intent(this, WelcomeActivity.class);
				startActivity(i);
				finish();
			}
		}
	}


}
