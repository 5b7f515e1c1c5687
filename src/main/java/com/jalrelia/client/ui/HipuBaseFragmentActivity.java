/*
 * Fragment-capable counterpart of the plain base activity, with the same title-bar, night-mode,
 * image-download and top-UI receiver behaviour. Its static visible-activity field is separate from
 * the plain base class's, so each hierarchy tracks its own front screen. It differs in three ways:
 * HomeScreenActivity is not finished on sign-off, tracked tasks are also cancelled on destroy, and
 * the task list methods are public, so callers outside the subclass chain can register tasks.
 */
package com.jalrelia.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.ui.settings.LoginActivity;
import com.jalrelia.client.util.NoneWifiPromptUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * App base activity
 */
public class HipuBaseFragmentActivity extends FragmentActivity {

	private final String LOG_TAG = HipuBaseFragmentActivity.class.getName();


	/**
	 * Weak references mean the list never keeps a task alive, and gone entries are skipped when
	 * read.
	 */
	private LinkedList<Reference<BaseTask>> mOngoingTaskList = new LinkedList<Reference<BaseTask>>();

	// Check this activity is front top, if it is , process top_ui intent
	private static HipuBaseFragmentActivity sVisibleActivity =  null;

	private BroadcastReceiver mTopUiReceiver = null;

	protected HipuApplication mApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which subclasses call after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp=HipuApplication.getApplication();
		// set preferred display brightness
		if (mApp.mNightMode) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Brightness 0.1 on the 0 to 1 scale applies to this window only.
			lp.screenBrightness=0.1f;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		registerTopUiEventReceiver();
	}

	// Call back when this activity is going to the front
	@Override
	protected void onResume() {
		super.onResume();

		// set preferred display brightness
		if (mApp.mNightMode) {
			// This only ever dims; turning night mode off does not restore brightness here.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness=0.1f;
			getWindow().setAttributes(lp);
		}

		// This is set before the sign-off check, so a screen that is finishing still counts as
		// visible until its onPause.
		sVisibleActivity = this ;

		// HomeScreenActivity is exempt because its own onResume reads the flag, clears it and
		// finishes with its own bookkeeping. Every other screen leaves the flag set.
		if(mApp.isSignOffHappened() && !(this instanceof HomeScreenActivity)) {
			finish();
		}

		ImageManager.getInstance().resumeDownloadTasks(this);
	}

	// Call back when this activity is going to the back
	@Override
	protected void onPause() {
		super.onPause();
		// The field is cleared only if this instance still holds it, so a pause never erases
		// another activity's claim.
		if (sVisibleActivity == this) {
			sVisibleActivity = null;
		}

		ImageManager.getInstance().pendingDownloadTasks(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImageManager.getInstance().clearDownloadTasks(this);
		unregisterTopUiEventReceiver();

	}

	private void registerTopUiEventReceiver() {
		// A new receiver is made on each onStart, matched by the unregister call in onStop.
		mTopUiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleTopUiIntents(intent);
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalrelia.client.show_in_top_ui");
		registerReceiver(mTopUiReceiver, filter);
	}

	private void unregisterTopUiEventReceiver() {
		// Null only when onStart has never run.
		if(mTopUiReceiver!=null)
			unregisterReceiver(mTopUiReceiver);
	}

	protected void handleTopUiIntents(Intent intent) {
		// Only the resumed front instance acts, so a broadcast does not open login or the prompt
		// from every screen that is started.
		if (sVisibleActivity == this) {
			String action = intent.getStringExtra("action_type");
			if (!TextUtils.isEmpty(action)) {
				if(action.equals("login_again")){
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
				}else  if(action.equals("show_image_setting")){
			        NoneWifiPromptUtil.alertUserChangeDownloadSetting(this);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Besides detaching each live task's listener, this also cancels it, and the listener is
		// cleared first.
		for(Reference<BaseTask> r: mOngoingTaskList){
			BaseTask t = r.get();
			if(t!=null) {
				t.setListener(null);
				t.cancelTask();
			}
		}
	}

	/**
	 * Add task to ongoing-task list.
	 */
	public void addTaskToList(BaseTask t){
		mOngoingTaskList.add(new WeakReference<BaseTask>(t));
	}

	/**
	 * Remove a task from ongoing-task list.
	 */
	public void removeTaskFromList(BaseTask t){
		Reference<BaseTask> ref ;
		for(int i=0; i<mOngoingTaskList.size(); i++){
			ref = mOngoingTaskList.get(i);
			// Tasks are compared by hashCode, and cleared references are skipped.
			if(ref.get() != null && ref.get().hashCode() == t.hashCode()){
				mOngoingTaskList.remove(i);
			}
		}
	}


}
