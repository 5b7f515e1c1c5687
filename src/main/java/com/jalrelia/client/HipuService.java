/*
 * Does one push check each time the hourly alarm set by HipuApplication starts it. onCreate runs
 * the check on a new thread, which exits between 02:00 and 06:59, or when there is no logged-in
 * account or push is off. Otherwise it dispatches PushNewsApi. The listener posts a notification
 * for a valid news item and then stops the service, so the next alarm creates it afresh.
 */
package com.jalrelia.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.push.PushNewsApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.PushData;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.content.NewsActivity;
import com.jalrelia.client.util.Log;

import java.util.Calendar;

public class HipuService extends Service {
	private static final String LOG_TAG = HipuService.class.getName();
	private NotificationManager mNM;	
	private final IBinder mBinder = new LocalBinder();
	@Override
	public void onCreate() {
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// Runs the check off the main thread.
		Thread thr = new Thread(null, mTask, "queryPush");
		thr.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOG_TAG, "Received start id " + startId + ": " + intent);
		
		// Asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "Hipu service stopped");
	}
	
	/**
	 * Gives callers in the same process direct access to this service.
	 */
	public class LocalBinder extends Binder {
		HipuService getService() {
            return HipuService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	Runnable mTask = new Runnable() {
		public void run() {
			// Hours 2 through 6 are skipped so nothing is fetched or shown overnight; the service
			// still stops, so the next alarm creates it and queries again.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if(hour < 7 && hour > 1) {
				stopSelf();
				return;
			}
			
			Log.d(LOG_TAG, "going to query from server");
			
			HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
			// Requires a real account (userid above 0) and push turned on. Otherwise the service
			// stops at once.
			if(acc != null && acc.userid > 0 && GlobalDataCache.getInstance().mEnablePush) {
				PushNewsApi api = new PushNewsApi(mApiListener);
				api.dispatch();
			} else {
				stopSelf();
			}
		}
	};
	
	BaseTaskListener mApiListener = new BaseTaskListener() {
		public void onChildTaskFinish(BaseTask task) {}
		public void onAllFinish(BaseTask task) {
			if(task instanceof PushNewsApi) {
				 PushNewsApi api = (PushNewsApi)task;
				 // Both the network call and the server's API result must succeed before any
				 // notification is shown.
				 if(api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
					 PushData data = api.getPushData();
					 if(data != null) {
						 Log.d(LOG_TAG, "title:" + data.title + " rid:" + data.rid + " rtype:" + data.rtype);
						 // Both rid and title must be non-empty.
						 if(!TextUtils.isEmpty(data.rid) && !TextUtils.isEmpty(data.title)) {
							 showNotification(data);
						 }
					 }
				 }
				 // Stops after any PushNewsApi outcome, successful or not.
				 stopSelf();
			}			
		}
		// A cancelled task also ends the service.
		public void onCancel() {
			stopSelf();
		}		
	};
	
	private void showNotification(PushData data) {
		// Only items of type "news" produce a notification. Other types are ignored.
		if(data.rtype.equals("news")) {
			Intent launchIntent = new Intent(this, NewsActivity.class);
			launchIntent.putExtra("source_type", APIConstants.NEWS_SOURCE_PUSH);
			launchIntent.putExtra("docid", data.rid);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The title's hash serves as both the notification id and the request code. A push
			// with the same title replaces the earlier notification, while different titles stay
			// side by side.
			int notifyId = data.title.hashCode();
			launchIntent.putExtra("notifyId", notifyId);
			// distinct request code so each notification keeps its own extras
			PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, launchIntent, 0);
			
			Notification notification;
			
			// Below API 11 the compat builder is used, and the default sound is set on the built
			// notification.
			if(Build.VERSION.SDK_INT < 11) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setContentTitle(getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false) 
				.setSmallIcon(R.drawable.hipu_push)
				.setContentText(data.title)
				.setContentIntent(contentIntent);

				notification = builder.build();
				notification.defaults = Notification.DEFAULT_SOUND;
			} else {
				Notification.Builder builder = new Notification.Builder(this);
				builder.setContentTitle(getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.hipu_push)
				.setContentText(data.title)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(contentIntent);
				
				// Notification.Builder.build was added in API 16, so levels 11 to 15 use
				// getNotification.
				if(Build.VERSION.SDK_INT < 16) {
					notification = builder.getNotification();
				} else {
					notification = builder.build();
				}
			}
			
			mNM.notify(notifyId, notification);
		}
	}
}
