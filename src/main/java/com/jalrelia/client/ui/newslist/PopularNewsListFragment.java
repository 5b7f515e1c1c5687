/*
 * Shows the popular-news tab: a NewsListView bound to the popular source, plus a button that opens
 * the hot-words list. On resume it refreshes the list when the popular-news update check says one
 * is due. Otherwise it restores a scroll position saved in GlobalDataCache and redraws the list.
 * onStart also reloads when the shared mPopularNewsChanged flag is set. The list view reports
 * loading through showLoadingAnimation, and onStop is passed on to the list view.
 */
package com.jalrelia.client.ui.newslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.ui.HipuBaseFragmentActivity;
import com.jalrelia.client.ui.lists.HotWordsListActivity;
import com.jalrelia.client.ui.widgets.NewsListView;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.RefreshControlUtil;

/*
 * Popular News List.
 * 
 */
public class PopularNewsListFragment extends Fragment implements
		View.OnClickListener, NewsListView.NewsListStatusListener {

	private static final String LOG_TAG = PopularNewsListFragment.class
			.getName();

	private NewsListView mListview;
	private View mAnimationView;
	private HipuBaseFragmentActivity mActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The host must be a HipuBaseFragmentActivity or this cast throws; the reference is used
		// as the Intent context in onClick.
		mActivity = (HipuBaseFragmentActivity) getActivity();

		View root = inflater.inflate(R.layout.popular_news_list_layout,
				container, false);
		mAnimationView = root.findViewById(R.id.loadingAnimation);
		mListview = (NewsListView) root.findViewById(R.id.listView1);
		mListview.setStatusListener(this);
		mListview.setParams(APIConstants.NEWS_SOURCE_POPULAR, null);

		Button b = (Button) root.findViewById(R.id.hotwords);
		b.setOnClickListener(this);
		return root;
	}

	public void onResume() {
		super.onResume();

		Log.e(LOG_TAG, "** onResume called");

		if (RefreshControlUtil.checkNeedUpdatePopularNews()) {
			Log.e(LOG_TAG,
					"** refreshNewsList called in PopularNewsListFragment onResume");
			refreshNewsList();
		} else {
			if(mListview != null){
			int idx = GlobalDataCache.getInstance().mLastNewsListPosition;
			// A saved position of 0 or less, such as the reset value -1, means nothing to restore;
			// for example 12 scrolls to item 12 and then resets the value to -1, so the jump
			// happens only once.
			if (idx > 0) {
				setPosition(idx);
				GlobalDataCache.getInstance().mLastNewsListPosition = -1;
			}
			mListview.updateViews();
			}
		}
	}

	public void setPosition(int idx) {
		mListview.showItem(idx);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		if (GlobalDataCache.getInstance().mPopularNewsChanged) {
			// The flag is cleared before the reload, so each change causes one refresh.
			GlobalDataCache.getInstance().mPopularNewsChanged = false;
			mListview.refreshData();
		}
	}

	public void refreshNewsList() {
		mListview.refreshData();
	}

	@Override
	public void onShowResult(boolean bEmpty) {
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.hotwords) {
			Intent i = new Intent(mActivity, HotWordsListActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mListview.onStop();
	}

	@Override
	public void showLoadingAnimation(boolean bShow) {
		// Only visibility changes here; the list view decides when loading starts and ends.
		if (mAnimationView != null) {
			if (bShow) {
				mAnimationView.setVisibility(View.VISIBLE);
			} else {
				mAnimationView.setVisibility(View.GONE);
			}
		}
	}
}
