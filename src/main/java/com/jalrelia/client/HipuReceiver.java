/*
 * Reacts to the download-complete broadcast for an app update. The download id is compared with
 * the one saved under "downloadId" in the "update_download" preferences. On a match, the saved id
 * is set to -1 before handling, so a repeated broadcast does nothing. The download is then looked
 * up in DownloadManager, and only a successful file whose package name and signatures equal the
 * installed app's is handed to the system installer.
 */
package com.jalrelia.client;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class HipuReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = HipuReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "HipuReceiver, receive:" + intent.getAction());
		if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			// Falls back to 0 when the broadcast carries no id.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			SharedPreferences sp = HipuApplication.getApplication().getSharedPreferences("update_download", HipuApplication.MODE_PRIVATE);
			long lastId = sp.getLong("downloadId", 0);
			// -1 means no update download is pending.
			if(downloadId == lastId && lastId != -1) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putLong("downloadId", -1);
				// Committed before handling, so the id is consumed even if the install step fails.
				ed.commit();
				handleDownloadFinished(context, downloadId);
			}
		} 
	}

	private void handleDownloadFinished(Context ctx, long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		DownloadManager dm = (DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(query);
		// An empty cursor skips all handling, but the cursor is still closed below.
		if(c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			if(DownloadManager.STATUS_SUCCESSFUL != c.getInt(columnIndex)) {
				Log.v(LOG_TAG, "download failed or cancelled");
			} else {
				Log.e(LOG_TAG, "download update package success, going to update");
				String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if(!TextUtils.isEmpty(fileUri)) {
					// A mismatched archive closes the cursor and returns without launching the
					// installer.
					if(!isSignedLikeThisApp(ctx, fileUri)) {
						Log.e(LOG_TAG, "update package does not match the installed application");
						c.close();
						return;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(fileUri), "application/vnd.android.package-archive");
					// Required because the activity is started from a receiver context rather than
					// an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(i);
				}
			}
		}
		c.close();
	}

	private boolean isSignedLikeThisApp(Context ctx, String fileUri) {
		String path = Uri.parse(fileUri).getPath();
		if(TextUtils.isEmpty(path)) {
			return false;
		}
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		// Fails when the archive cannot be parsed, carries no signatures, or declares a different
		// package name.
		if(archive == null || archive.signatures == null || !ctx.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, in order, so the
			// sets must match exactly.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
