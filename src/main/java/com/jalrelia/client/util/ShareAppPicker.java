/*
 * Builds one list of targets in onCreate and shows it in a grid through an adapter over that list.
 * The list holds the favorite entry, the report entry when enabled, then every activity that
 * accepts ACTION_SEND text/plain. A tap returns that entry's package and activity names and closes
 * the screen. Because the list order fixes grid positions, the app's own entries always come
 * first, and position is the only link between a cell and its entry.
 */
package com.jalrelia.client.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick where an article goes: the app's own favorite toggle, the internal report
 * (only when reporting is enabled), or any app that takes ACTION_SEND text. Answers RESULT_OK
 * with the String extras "package" and "activity"; the app's own entries use this package with
 * the activity names "hipu_favorite" and "hipu_report".
 */
public class ShareAppPicker extends Activity implements AdapterView.OnItemClickListener {
	private static final String HIPU_PACKAGE = "com.jalrelia.client";

	/**
	 * One grid cell: the two names handed back to the caller, plus the label and icon it shows.
	 */
	private static class AppItem {
		String packageName;
		String activityName;
		CharSequence label;
		Drawable icon;

		AppItem(String packageName, String activityName, CharSequence label, Drawable icon) {
			this.packageName = packageName;
			this.activityName = activityName;
			this.label = label;
			this.icon = icon;
		}
	}

	/**
	 * Filled only in onCreate, before the adapter is attached; the adapter and the click handler
	 * both index it by grid position.
	 */
	private List<AppItem> mItems = new ArrayList<AppItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_app_picker_layout);

		// An absent extra counts as false; the flag only picks the favorite entry's label,
		// title_favorite when already favorited and option_favorite otherwise.
		boolean favorited = getIntent().getBooleanExtra("favoritedDoc", false);
		Drawable appIcon = getResources().getDrawable(R.drawable.ic_launcher);
		mItems.add(new AppItem(HIPU_PACKAGE, "hipu_favorite",
				getString(favorited ? R.string.title_favorite : R.string.option_favorite), appIcon));
		if (HipuApplication.getApplication().isReportEnabled()) {
			mItems.add(new AppItem(HIPU_PACKAGE, "hipu_report", getString(R.string.option_report), appIcon));
		}

		PackageManager pm = getPackageManager();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// With flags 0 every matching activity is listed, so an app with two send activities shows
		// up twice, once per activity.
		List<ResolveInfo> apps = pm.queryIntentActivities(send, 0);
		for (ResolveInfo ri : apps) {
			// The activity's class name travels with the package, so the caller can address that
			// exact component rather than the app as a whole.
			mItems.add(new AppItem(ri.activityInfo.packageName, ri.activityInfo.name,
					ri.loadLabel(pm), ri.loadIcon(pm)));
		}

		GridView grid = (GridView) findViewById(R.id.gridView1);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
	}

	/**
	 * As a field initializer it exists before onCreate calls setAdapter. getView reuses a recycled
	 * convertView and inflates share_app_item only when none is given.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position is the id; that holds only because the list no longer changes after
			// onCreate.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_app_item, parent, false);
			}
			AppItem item = mItems.get(position);
			((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(item.icon);
			((TextView) convertView.findViewById(R.id.appName)).setText(item.label);
			return convertView;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppItem item = mItems.get(position);
		Intent data = new Intent();
		data.putExtra("package", item.packageName);
		data.putExtra("activity", item.activityName);
		// Leaving with Back instead skips this, so the caller gets Activity's default
		// RESULT_CANCELED with no data.
		setResult(RESULT_OK, data);
		finish();
	}
}
