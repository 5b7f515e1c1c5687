/*
 * Screen listing recommended documents in a NewsListView bound to the recommend source, with a
 * loading animation and an empty-result prompt. It clears the shared mRecommendNewsChanged flag on
 * create. On each resume it reloads the list if the flag is set again, clearing it. The list
 * view's status callbacks toggle the loading view and the prompt, and onBack closes the screen.
 */
package com.jalrelia.client.ui.newslist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.widgets.NewsListView;

/*
 * Recommended News List.
 * 
 */
public class RecommendNewsListActivity extends HipuBaseActivity implements
		NewsListView.NewsListStatusListener {

	NewsListView mListview = null;
	View mLoadingAnimation = null;
	TextView mtxtEmptyPrompt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clearing the flag before the list is set up means the first onResume does not reload
		// because of a change made before this screen existed.
		GlobalDataCache.getInstance().mRecommendNewsChanged = false;
		setContentView(R.layout.recommend_list_layout);
		mListview = (NewsListView) findViewById(R.id.listview);
		mListview.setStatusListener(this);
		mListview.setParams(APIConstants.NEWS_SOURCE_RECOMMEND, null);
		mLoadingAnimation = findViewById(R.id.loadingAnimation);
		mtxtEmptyPrompt = (TextView) findViewById(R.id.error_info);
	}

	@Override
	public void onStop() {
		super.onStop();
		mListview.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (GlobalDataCache.getInstance().mRecommendNewsChanged) {
			GlobalDataCache.getInstance().mRecommendNewsChanged = false;
			mListview.refreshData();
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void showLoadingAnimation(boolean bShow) {
		if (mLoadingAnimation != null) {
			if (bShow) {
				mLoadingAnimation.setVisibility(View.VISIBLE);
				// Showing the loading view hides the prompt; hiding it leaves the prompt to
				// onShowResult.
				mtxtEmptyPrompt.setVisibility(View.GONE);
			} else {
				mLoadingAnimation.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onShowResult(boolean bEmpty) {
		if (mtxtEmptyPrompt != null) {
			// The prompt shows only when the list reports an empty result.
			if (!bEmpty) {
				mtxtEmptyPrompt.setVisibility(View.GONE);
			} else {
				mtxtEmptyPrompt.setVisibility(View.VISIBLE);
			}
		}
	}

}
