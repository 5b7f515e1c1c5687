/*
 * Builds the settings screen: onCreateView inflates the layout and sends clicks on its rows to
 * onClick, which dispatches by view id to handlers that open other activities, flip flags in
 * GlobalDataCache or HipuApplication, or show a selection dialog. onResume re-reads account, font
 * size, image loading, Weibo binding, push and night-mode state and redraws each indicator, so
 * changes made in launched screens show on return. The font-size and image-loading dialogs share
 * mDlg and the onItemClick callback, and mDlgType tells which setting a tapped position applies
 * to. Cache sizing and clearing run in one AsyncTask subclass that shares the mCacheSize field
 * with the UI.
 */
package com.jalrelia.client.ui.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.UnbindThirdPartyApi;
import com.jalrelia.client.api.push.EnablePushApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.test.MainTestActivity;
import com.jalrelia.client.ui.HipuBaseFragmentActivity;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.newslist.FavoriteNewsListActivity;
import com.jalrelia.client.ui.newslist.RecommendNewsListActivity;
import com.jalrelia.client.ui.offline.OfflineDownloadActivity;
import com.jalrelia.client.ui.weibo.BindWeiboActivity;
import com.jalrelia.client.ui.widgets.FontSizeSelectListView;
import com.jalrelia.client.ui.widgets.ImageLoadSelectListView;
import com.jalrelia.client.util.CheckAvailableUpdateUtil;
import com.jalrelia.client.util.RefreshControlUtil;
import com.jalrelia.client.util.StorageUtil;

import java.io.File;

public class SettingsFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String LOG_TAG = SettingsFragment.class.getName();
	/**
	 * The one open selection dialog, whichever of the font-size or image-loading pickers created
	 * it last; onItemClick dismisses it and resets it to null.
	 */
	AlertDialog mDlg = null;
	HipuBaseFragmentActivity mActivity = null;
	View mView = null;
	/**
	 * Cache size in whole megabytes; -1 means not yet measured, and any value of 0 or less makes
	 * asyncGetCacheSizeInfo measure again.
	 */
	long mCacheSize = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The cast requires the host to be a HipuBaseFragmentActivity, otherwise a
		// ClassCastException is thrown here.
		this.mActivity = (HipuBaseFragmentActivity) getActivity();

		mView = inflater.inflate(R.layout.settings_layout, container, false);

		// mView must be assigned before this call, because every helper in this class looks its
		// views up through mView.
		bindClickListeners();

		return this.mView;
	}

	/**
	 * Each view registered here must also have a matching branch in onClick, or its taps are
	 * silently ignored.
	 */
	private void bindClickListeners() {
		mView.findViewById(R.id.btn_login).setOnClickListener(this);
		mView.findViewById(R.id.btn_register).setOnClickListener(this);
		mView.findViewById(R.id.account_setting).setOnClickListener(this);
		mView.findViewById(R.id.favorites).setOnClickListener(this);
		mView.findViewById(R.id.recommends).setOnClickListener(this);

		mView.findViewById(R.id.toggleWeibo).setOnClickListener(this);
		mView.findViewById(R.id.clear_cache_container)
				.setOnClickListener(this);
		mView.findViewById(R.id.btnFontSize).setOnClickListener(this);
		mView.findViewById(R.id.feedback).setOnClickListener(this);
		mView.findViewById(R.id.update_check).setOnClickListener(this);
		mView.findViewById(R.id.about).setOnClickListener(this);
		mView.findViewById(R.id.btnLoadImage).setOnClickListener(this);
		mView.findViewById(R.id.togglePush).setOnClickListener(this);
		mView.findViewById(R.id.toggleNightMode).setOnClickListener(this);
		mView.findViewById(R.id.offline_download).setOnClickListener(this);

		// The test row is only made visible and clickable when the application reports test mode,
		// so onClick never sees R.id.test otherwise.
		if (HipuApplication.getApplication().isTestEnabled()) {
			View testView = mView.findViewById(R.id.test);
			testView.setVisibility(View.VISIBLE);
			testView.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		displaySelectedFontSize();
		checkAccountStatus();

		asyncGetCacheSizeInfo();

		checkWeiboBindStatus();
		displayLoadImageSetting();
		updatePushSwitcherIcon();
		updateNightModeIcon();
	}

	private void checkAccountStatus() {
		final HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		TextView accountDetail = (TextView) mView.findViewById(R.id.account_setting);
		LinearLayout container = (LinearLayout) mView.findViewById(R.id.no_account_container);
		if (acc.username != null
				&& (acc.username.matches(Patterns.EMAIL_ADDRESS
						.toString()) || !acc.username.startsWith("HG_"))) {
			container.setVisibility(View.GONE);
			accountDetail.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.VISIBLE);
			accountDetail.setVisibility(View.GONE);
		}
	}

	/**
	 * Cached result of checkWeiboBindStatus; onBindWeibo reads it to choose between unbinding and
	 * opening the bind screen.
	 */
	boolean mbWeiboBinded = false;

	private void checkWeiboBindStatus() {
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		// Third-party id 0 is the same slot unbound in onBindWeibo and removed in mApiListener, so
		// all three must agree on it.
		HipuAccount.ThirdPartyToken token = acc.getThirdPartyToken(0);
		if (token != null) {
			mbWeiboBinded = true;
		} else {
			mbWeiboBinded = false;
		}
		updateWeiboSwitcherIcon(mbWeiboBinded);
	}

	private void updateWeiboSwitcherIcon(boolean on) {
		ImageView switcher = (ImageView) mView.findViewById(R.id.toggleWeibo);
		if (on) {
			switcher.setImageResource(R.drawable.sync_on);
		} else {
			switcher.setImageResource(R.drawable.sync_off);
		}
	}

	private void updatePushSwitcherIcon() {
		ImageView switcher = (ImageView) mView.findViewById(R.id.togglePush);
		if (GlobalDataCache.getInstance().mEnablePush) {
			switcher.setImageResource(R.drawable.sync_on);
		} else {
			switcher.setImageResource(R.drawable.sync_off);
		}
	}

	public void onLogin(View v) {
		Intent i = new Intent(this.mActivity, LoginActivity.class);

		startActivity(i);
	}

	public void onRegister(View v) {
		Intent i = new Intent(this.mActivity, RegisterActivity.class);
		i.putExtra("from", "Settings");
		startActivity(i);
	}

	public void onClearCache(View v) {
		asyncClearCacheFiles();
	}

	/**
	 * Tells onItemClick which setting the shared dialog was opened for, since both list views
	 * report clicks to this fragment.
	 */
	enum DialogType {
		FONT_SIZE_SETTING, IMAGE_LOAD_SETTING
	}

	DialogType mDlgType = DialogType.FONT_SIZE_SETTING;

	public void onFontSize(View v) {
		mDlgType = DialogType.FONT_SIZE_SETTING;
		FontSizeSelectListView view = new FontSizeSelectListView(this.mActivity);
		view.setOnItemClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
		mDlg = builder
				.setView(view)
				.setNeutralButton(R.string.cancel, null).create();

		mDlg.show();
	}

	/**
	 * The tapped position is stored directly as the setting value, so the order of items in each
	 * list view must match the numeric font sizes and image-loading modes. The font size is
	 * persisted through saveAccount and reported only when it changes; the image-loading mode is
	 * only written to the GlobalDataCache field.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (mDlg.isShowing()) {
			mDlg.dismiss();
			mDlg = null;
		}
		if (mDlgType == DialogType.FONT_SIZE_SETTING) {
			final HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
			int oldSize = acc.fontSize;
			if (oldSize != pos) {
				acc.fontSize = pos;
				acc.saveAccount();
				displaySelectedFontSize();
				ReportClickEvent report = new ReportClickEvent();
				report.reportFontSize(acc.fontSize);
			}
		} else {
			int old = GlobalDataCache.getInstance().mLoadingImage;
			if (old != pos) {
				GlobalDataCache.getInstance().mLoadingImage = pos;
				displayLoadImageSetting();
			}
		}
	}

	/**
	 * Shows the chosen size name in a text size that previews it, from 15 for small up to 21 for
	 * super large; an unknown value leaves the hint as it was.
	 */
	private void displaySelectedFontSize() {
		TextView v = (TextView) mView.findViewById(R.id.text_size_hint);
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();

		switch (acc.fontSize) {
		case HipuConstants.FONT_SIZE_SMALL:
			// small font
			v.setText(R.string.font_small);
			v.setTextSize(15.0f);
			break;
		case HipuConstants.FONT_SIZE_MIDDLE:
			// medium font
			v.setText(R.string.font_middle);
			v.setTextSize(17.0f);
			break;
		case HipuConstants.FONT_SIZE_LARGE:
			// large font
			v.setText(R.string.font_large);
			v.setTextSize(19.0f);
			break;
		case HipuConstants.FONT_SIZE_SUPER_LARGE:
			// super large font
			v.setText(R.string.font_super_large);
			v.setTextSize(21.0f);
			break;
		default:
			break;
		}
	}

	public void onFavorites(View v) {
		Intent i = new Intent(this.mActivity, FavoriteNewsListActivity.class);
		startActivity(i);
		ReportClickEvent report = new ReportClickEvent();
		report.reportListFavorites();
	}

	public void onShowRecommends(View v) {
		Intent i = new Intent(this.mActivity, RecommendNewsListActivity.class);
		startActivity(i);
		ReportClickEvent report = new ReportClickEvent();
		report.reportClick("viewRecommendList", "settings");
	}

	public void onShowAccount(View v) {
		Intent i = new Intent(this.mActivity, AccountDetailActivity.class);
		// The result goes back to the hosting activity with its SIGN_OFF request code, so this
		// fragment's onActivityResult is not called for it.
		mActivity.startActivityForResult(i, HomeScreenActivity.SIGN_OFF);
	}

	/**
	 * Handles the result of the unbind call started in onBindWeibo. Both the transport result and
	 * the API result must succeed before the local token is removed, saved and the switch redrawn;
	 * either way the outcome is reported.
	 */
	BaseTaskListener mApiListener = new BaseTaskListener() {

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			if (task instanceof UnbindThirdPartyApi) {
				UnbindThirdPartyApi api = (UnbindThirdPartyApi) task;
				boolean succ = true;
				if (api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
					Toast.makeText(mActivity, R.string.operation_succ, Toast.LENGTH_SHORT).show();
					HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
					acc.removeThirdPartyToken(0);
					acc.saveAccount();
					checkWeiboBindStatus();
				} else {
					Toast.makeText(mActivity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
					succ = false;
				}
				ReportClickEvent report = new ReportClickEvent();
				report.reportUnBindThirdParty(succ, "Sina");
			}
		}

		@Override
		public void onCancel() {
		}

	};

	/**
	 * Binding happens in a separate activity, and onResume refreshes mbWeiboBinded when the user
	 * returns; unbinding is done here through the API and mApiListener.
	 */
	public void onBindWeibo(View v) {
		if (mbWeiboBinded) {
			UnbindThirdPartyApi api = new UnbindThirdPartyApi(mApiListener);
			api.setThirdPartyId(0);
			api.dispatch();
		} else {
			Intent i = new Intent(this.mActivity, BindWeiboActivity.class);
			i.putExtra("from", "Settings");
			startActivity(i);
		}
	}

	public void onFeedback(View v) {
		Intent i = new Intent(this.mActivity, FeedbackActivity.class);
		startActivity(i);
	}

	public void onAbout(View v) {
		Intent i = new Intent(this.mActivity, AboutActivity.class);
		startActivity(i);
	}

	public void onLaunchTest(View v) {
		Intent i = new Intent(this.mActivity, MainTestActivity.class);
		startActivity(i);
	}

	/**
	 * Operation codes passed to CacheTasks.execute to pick what doInBackground does.
	 */
	private static final int cache_size = 1;
	private static final int clear_cache = 2;

	/**
	 * Reuses the stored size unless none has been measured yet or RefreshControlUtil asks for a
	 * new calculation. A cache under 1 MB rounds to 0, so in that case it is measured again on
	 * every resume.
	 */
	private void asyncGetCacheSizeInfo() {
		TextView v = (TextView) mView.findViewById(R.id.cache_size);

		if (mCacheSize <= 0 || RefreshControlUtil.checkNeedCalculateCacheSize()) {
			// start caculating the cache size if cache has not been caculated
			// or needs to be caculated again
			mView.findViewById(R.id.clear_progress_bar)
					.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
			CacheTasks task = new CacheTasks();
			task.execute(cache_size);
		} else {
			// cache size has been caculated, display the caculated value.
			v.setText(String.format("%dM", mCacheSize));
		}

	}

	/**
	 * Runs either the size calculation or the cache deletion off the UI thread, chosen by the
	 * first integer parameter. Both paths leave their result in mCacheSize rather than in the
	 * returned value, and the post-execute step shows that field.
	 */
	class CacheTasks extends AsyncTask<Integer, Void, Long> {

		@Override
		protected void onPreExecute() {
			TextView v = (TextView) mView.findViewById(R.id.cache_size);
			ProgressBar progress = (ProgressBar) mView
					.findViewById(R.id.clear_progress_bar);
			v.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Long doInBackground(Integer... params) {
			long size = 0;
			int operation_type = params[0];
			if (operation_type == cache_size) {
				size = getCacheSize();
			} else if (operation_type == clear_cache) {
				clearCacheFiles();
			}

			// The clear path returns 0 because size is never set on it.
			return size;
		}

		@Override
		protected void onPostExecute(Long size) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the update at
			// once. The null checks guard the lookups in case a view is missing from
			// the layout.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TextView v = (TextView) mView.findViewById(R.id.cache_size);
					ProgressBar progress = (ProgressBar) mView
							.findViewById(R.id.clear_progress_bar);
					if (progress != null) {
						progress.setVisibility(View.GONE);
					}

					if (v != null) {
						v.setVisibility(View.VISIBLE);
						v.setText(String.format("%dM", mCacheSize));
					}
				}
			});

		}
	}

	/**
	 * After clearing, clearCacheFiles sets mCacheSize to 0, so the row shows "0M" until the next
	 * measurement.
	 */
	private void asyncClearCacheFiles() {
		CacheTasks task = new CacheTasks();
		task.execute(clear_cache);
	}

	/**
	 * Sums the internal and external cache base directories and truncates to whole megabytes; for
	 * example 5,767,168 bytes plus 1,048,576 bytes gives 6,815,744, which divides to 6 and shows
	 * as "6M". It also records the calculation time through RefreshControlUtil.
	 */
	private long getCacheSize() {
		String inCachePath = StorageUtil.getInternalCacheBasePath();
		String outCachePath = StorageUtil.getExternalCacheBasePath();

		long totalSize = StorageUtil.dirSize(new File(inCachePath));
		File out_file = new File(outCachePath);

		totalSize += StorageUtil.dirSize(out_file);
		mCacheSize = totalSize / (1024 * 1024);

		RefreshControlUtil.saveCalculateCacheTime();

		return mCacheSize;
	}

	/**
	 * Only the "users" subtree of the internal cache is removed, while the whole external cache
	 * base is deleted. Each directory is recreated right after deletion, along with the image
	 * cache path inside it, so later code that writes there finds the folders present.
	 */
	private void clearCacheFiles() {
		String inCachePath = StorageUtil.getInternalCacheBasePath() + "/users";
		String outCachePath = StorageUtil.getExternalCacheBasePath();

		File in_file = new File(inCachePath);
		StorageUtil.deleteRecursive(in_file);
		in_file.mkdirs();
		File out_file = new File(outCachePath);
		StorageUtil.deleteRecursive(out_file);
		out_file.mkdirs();
		new File(StorageUtil.getImageCachePath()).mkdirs();

		RefreshControlUtil.saveCalculateCacheTime();
		mCacheSize = 0;
	}

	/**
	 * Dispatches by view id to the handler for that row; ids not listed here are ignored.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();

		if (id == R.id.btn_login) {
			onLogin(v);
		} else if (id == R.id.btn_register) {
			onRegister(v);
		} else if (id == R.id.favorites) {
			onFavorites(v);
		} else if (id == R.id.toggleWeibo) {
			onBindWeibo(v);
		} else if (id == R.id.clear_cache_container) {
			onClearCache(v);
		} else if (id == R.id.btnFontSize) {
			onFontSize(v);
		} else if (id == R.id.feedback) {
			onFeedback(v);
		} else if (id == R.id.update_check) {
			onUpdateCheck(v);
		} else if (id == R.id.about) {
			onAbout(v);
		} else if (id == R.id.test) {
			onLaunchTest(v);
		} else if (id == R.id.account_setting) {
			onShowAccount(v);
		} else if (id == R.id.recommends) {
			onShowRecommends(v);
		} else if (id == R.id.btnLoadImage) {
			onSetImageLoading(v);
		} else if (id == R.id.togglePush) {
			onSetPushNotification(v);
		} else if (id == R.id.toggleNightMode) {
			onToggleNightMode(v);
		} else if (id == R.id.offline_download) {
			onOfflineDownload();
		}
	}

	/**
	 * Restores the arrow in place of the spinner once the update check reports it has finished.
	 */
	CheckAvailableUpdateUtil.OnCheckFinishedListener mUpdateCheckListener = new CheckAvailableUpdateUtil.OnCheckFinishedListener() {
		@Override
		public void onCheckFinished() {
			showCheckUpdateProgress(false);
		}

		@Override
		public void onAllEnd() {
		}
	};

	/**
	 * Shows the spinner before the check starts; mUpdateCheckListener hides it when
	 * CheckAvailableUpdateUtil calls back.
	 */
	public void onUpdateCheck(View v) {
		showCheckUpdateProgress(true);
		CheckAvailableUpdateUtil util = new CheckAvailableUpdateUtil(
				mActivity, mUpdateCheckListener);
		util.checkUpdate();
	}

	private void showCheckUpdateProgress(boolean on) {
		ProgressBar progress = (ProgressBar) mView
				.findViewById(R.id.check_update_progress);
		ImageView arrow = (ImageView) mView
				.findViewById(R.id.check_update_arrow);
		if (on) {
			progress.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mode 0 means no images and 2 means Wi-Fi only; any other value, including 1, is shown as
	 * always loading.
	 */
	private void displayLoadImageSetting() {
		TextView v = (TextView) mView.findViewById(R.id.image_setting);
		switch (GlobalDataCache.getInstance().mLoadingImage) {
		case 0:
			v.setText(R.string.load_no_image);
			break;
		case 2:
			v.setText(R.string.load_image_wifi);
			break;
		default:
			v.setText(R.string.load_image_always);
			break;
		}
	}

	public void onSetImageLoading(View v) {
		mDlgType = DialogType.IMAGE_LOAD_SETTING;
		ImageLoadSelectListView view = new ImageLoadSelectListView(
				this.mActivity);
		view.setOnItemClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
		mDlg = builder
				.setView(view)
				.setNeutralButton(R.string.cancel, null).create();

		mDlg.show();
	}

	/**
	 * The local flag is flipped and the icon redrawn before the server call, and the API gets a
	 * null listener, so the local setting stays changed whatever the server replies.
	 */
	public void onSetPushNotification(View v) {
		GlobalDataCache.getInstance().mEnablePush = !GlobalDataCache
				.getInstance().mEnablePush;
		updatePushSwitcherIcon();
		// update server
		EnablePushApi api = new EnablePushApi(null);
		api.setParam(GlobalDataCache.getInstance().mEnablePush);
		api.dispatch();
	}

	/**
	 * The previous value decides the brightness: switching night mode on dims the window to 0.1,
	 * switching it off restores the default brightness kept by the application. The new attributes
	 * only take effect once they are written back to the window.
	 */
	private void onToggleNightMode(View v) {
		boolean old = HipuApplication.getApplication().mNightMode;
		HipuApplication.getApplication().mNightMode = !old;
		updateNightModeIcon();
		// Handle brightness
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		if (!old) {
			lp.screenBrightness = 0.1f;
		} else {
			lp.screenBrightness = HipuApplication.getApplication().mDefaultBrightness;
		}
		mActivity.getWindow().setAttributes(lp);
	}

	private void updateNightModeIcon() {
		ImageView v = (ImageView) mView.findViewById(R.id.toggleNightMode);
		if (HipuApplication.getApplication().mNightMode) {
			v.setImageResource(R.drawable.sync_on);
		} else {
			v.setImageResource(R.drawable.sync_off);
		}
	}

	private void onOfflineDownload() {
		Intent i = new Intent(mActivity, OfflineDownloadActivity.class);
		mActivity.startActivity(i);
	}
}
