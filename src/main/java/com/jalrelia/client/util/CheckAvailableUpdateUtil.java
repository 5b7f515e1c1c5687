/*
 * Drives one check per instance: checkUpdate dispatches CheckUpdateApi, and its listener compares
 * the server version with the installed one, then shows either a dialog or a toast. The dialog's
 * buttons and its cancel listener call end, and end uses mbEnded so that onAllEnd fires at most
 * once per instance.
 */
package com.jalrelia.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.R;
import com.jalrelia.client.api.misc.CheckUpdateApi;
import com.jalrelia.client.data.UpdateVersionInfo;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the server for the latest client version. When it is newer than the installed one the
 * user is offered the update, which DownloadManager fetches; HipuReceiver installs it once the
 * download whose id is stored in "update_download"/"downloadId" completes. onCheckFinished runs
 * when the server answers, onAllEnd once everything is over, in every path.
 */
public class CheckAvailableUpdateUtil {

	private static final String LOG_TAG = CheckAvailableUpdateUtil.class.getName();

	public static interface OnCheckFinishedListener {
		void onCheckFinished();

		void onAllEnd();
	}

	private Activity mActivity = null;
	private OnCheckFinishedListener mListener = null;
	private boolean mbEnded = false;

	public CheckAvailableUpdateUtil(Activity ctx, OnCheckFinishedListener l) {
		mActivity = ctx;
		mListener = l;
	}

	public void checkUpdate() {
		CheckUpdateApi api = new CheckUpdateApi(mApiListener);
		api.dispatch();
	}

	private BaseTaskListener mApiListener = new BaseTaskListener() {
		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			if (mListener != null) {
				mListener.onCheckFinished();
			}
			CheckUpdateApi api = (CheckUpdateApi) task;
			// Either a failed task or an API error ends the flow with only a log line;
			// onCheckFinished has already run above.
			if (!task.getResult().isSuccessful() || !api.getAPIResult().isSuccessful()) {
				Log.w(LOG_TAG, "update check failed");
				end();
				return;
			}
			UpdateVersionInfo info = api.getUpdateVersion();
			// An update is offered only when there is a URL, the server version is strictly newer
			// and the activity is not finishing. Comparing "1.2" with an installed "1.2" gives 0,
			// so the no-new-version toast is shown, as it is for a null info or URL or a finishing
			// activity.
			if (info != null && info.url != null && compareVersion(info.version, getInstalledVersion()) > 0
					&& !mActivity.isFinishing()) {
				showUpdateDialog(info);
			} else {
				Toast.makeText(mActivity, R.string.no_new_version, Toast.LENGTH_SHORT).show();
				end();
			}
		}
	};

	private void showUpdateDialog(final UpdateVersionInfo info) {
		// end() is left to the two buttons and the cancel listener, so onAllEnd waits for the
		// user's choice.
		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.find_new_version) + " " + info.version)
				.setMessage(info.description)
				.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download is only enqueued here, and end() reports completion while
						// DownloadManager goes on fetching.
						download(info.url);
						end();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						end();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						end();
					}
				}).create().show();
	}

	private void download(String url) {
		DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(mActivity.getString(R.string.download_hipu_client));
		// Saved in the Downloads folder under the app's external files directory, always with the
		// same file name.
		request.setDestinationInExternalFilesDir(mActivity, Environment.DIRECTORY_DOWNLOADS, "hipu_update.apk");
		long id = dm.enqueue(request);
		// HipuReceiver launches the installer for this id when the download completes
		SharedPreferences sp = mActivity.getSharedPreferences("update_download", Context.MODE_PRIVATE);
		// commit() writes synchronously; a later update overwrites the key, so only the latest
		// download id is kept.
		sp.edit().putLong("downloadId", id).commit();
		Toast.makeText(mActivity, R.string.begin_download_new_version, Toast.LENGTH_SHORT).show();
	}

	private void end() {
		if (!mbEnded) {
			mbEnded = true;
			if (mListener != null) {
				mListener.onAllEnd();
			}
		}
	}

	private String getInstalledVersion() {
		String version = null;
		try {
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, "package info not found");
		}
		// Falls back to DISTRIBUTION_VERSION when the package lookup fails or versionName is null.
		return version != null ? version : HipuConstants.DISTRIBUTION_VERSION;
	}

	/**
	 * Compares the leading dotted numbers of two version strings, e.g. "1.2" > "1.1.6(17614:4)".
	 * A missing version counts as 0.
	 */
	private static int compareVersion(String a, String b) {
		int[] va = parseVersion(a);
		int[] vb = parseVersion(b);
		// The shorter version is padded with zeros, so "1.2" equals "1.2.0", and "1.10" beats
		// "1.9" because the parts are compared as numbers.
		for (int i = 0; i < Math.max(va.length, vb.length); i++) {
			int x = i < va.length ? va[i] : 0;
			int y = i < vb.length ? vb[i] : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int[] parseVersion(String v) {
		if (v == null) {
			return new int[0];
		}
		// Takes the first run of dotted digits: "v1.1.6(17614:4)" yields "1.1.6"; a string with no
		// digits yields an empty array, which compares like 0.
		Matcher m = Pattern.compile("\\d+(\\.\\d+)*").matcher(v);
		if (!m.find()) {
			return new int[0];
		}
		String[] parts = m.group().split("\\.");
		int[] ret = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ret[i] = Integer.parseInt(parts[i]);
		}
		return ret;
	}
}
