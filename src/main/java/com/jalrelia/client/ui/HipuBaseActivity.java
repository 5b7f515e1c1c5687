/*
 * Base Activity that adds shared lifecycle behaviour to the app's screens. It hides the title bar,
 * dims the window in night mode, finishes after a sign-off, and pauses, resumes and clears image
 * downloads along with the activity. Between onStart and onStop it listens for the top-UI
 * broadcast. Only the instance held in the static visible field, set on resume and cleared on
 * pause, acts on it by opening login or the image download prompt. Subclasses can record tasks in
 * a weak-reference list so that onDestroy can detach their listeners.
 */
package com.jalrelia.client.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
public class HipuBaseActivity extends Activity {

	private final String LOG_TAG = HipuBaseActivity.class.getName();


	/**
	 * Weak references let finished tasks be garbage collected without an explicit remove, and
	 * entries whose task is gone are skipped wherever the list is read.
	 */
	private LinkedList<Reference<BaseTask>> mOngoingTaskList = new LinkedList<Reference<BaseTask>>();

	// Check this activity is front top, if it is , process top_ui intent
	private static HipuBaseActivity sVisibleActivity =  null;

	private BroadcastReceiver mTopUiReceiver = null;

	protected HipuApplication mApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so it sits here, ahead of
		// any subclass layout call made after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp=HipuApplication.getApplication();
		// set preferred display brightness
		if (mApp.mNightMode) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// A brightness of 0.1 on the 0 to 1 scale overrides the system setting for this window
			// only.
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
			// This only ever dims; when night mode is off, whatever brightness the window already
			// has is left as is.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness=0.1f;
			getWindow().setAttributes(lp);
		}


		// The sign-off flag is not cleared here, so every screen built on this base that resumes
		// afterwards also finishes.
		if(mApp.isSignOffHappened()) {
			finish();
		}
		// This is set even when finish was just called, and onPause clears it again.
		sVisibleActivity = this ;

		ImageManager.getInstance().resumeDownloadTasks(this);

	}

	// Call back when this activity is going to the back
	@Override
	protected void onPause() {
		super.onPause();
		// A pause clears the field only if this instance still holds it, so another activity that
		// has claimed it is left alone.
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
		// A fresh receiver is made on each onStart and unregistered in onStop, so registrations
		// pair with the start/stop cycle.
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
		// mTopUiReceiver is null only if onStart never ran.
		if(mTopUiReceiver!=null)
			unregisterReceiver(mTopUiReceiver);
	}

	protected void handleTopUiIntents(Intent intent) {
		// Broadcasts reaching a started but not resumed instance are ignored.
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

		// Detaching listeners keeps tasks that are still running from calling back into this
		// destroyed activity; the tasks themselves keep running.
		for(Reference<BaseTask> r: mOngoingTaskList){
			BaseTask t = r.get();
			if(t!=null)
				t.setListener(null);
		}
	}

	/**
	 * Add task to ongoing-task list.
	 */
	protected void addTaskToList(BaseTask t){
		mOngoingTaskList.add(new WeakReference<BaseTask>(t));
	}

	/**
	 * Remove a task from ongoing-task list.
	 */
	protected void removeTaskFromList(BaseTask t){
		Reference<BaseTask> ref ;
		for(int i=0; i<mOngoingTaskList.size(); i++){
			ref = mOngoingTaskList.get(i);
			// Tasks are matched by hashCode rather than by equals, and cleared references are
			// skipped.
			if(ref.get() != null && ref.get().hashCode() == t.hashCode()){
				mOngoingTaskList.remove(i);
			}
		}
	}

}
