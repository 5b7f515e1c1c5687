/*
 * Screen listing the user's favorites through a NewsListView set to the favorite source. It shows
 * a progress view and an empty-list prompt as the list view reports status. The global
 * mFavoriteNewsChanged flag is cleared on creation; if it is raised again by the time the screen
 * resumes, the list is reloaded.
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

public class FavoriteNewsListActivity extends HipuBaseActivity implements
		NewsListView.NewsListStatusListener {

	NewsListView mListview = null;
	View	mProgress = null;
	TextView	mEmptyPrompt = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Cleared before the list is set up, so the first onResume after creation does not reload
		// what setParams starts.
		GlobalDataCache.getInstance().mFavoriteNewsChanged = false;
				
		setContentView(R.layout.favorite_list_layout);
		mListview = (NewsListView) this.findViewById(R.id.listview);
		mProgress = this.findViewById(R.id.progress);
		mEmptyPrompt = (TextView) findViewById(R.id.no_favorite_promt);
		
		mListview.setParams(APIConstants.NEWS_SOURCE_FAVORITE, null);
		mListview.setStatusListener(this);

	}
	
	@Override
	public void onStop(){
		
		super.onStop();
		mListview.onStop();
		
	}
	
	@Override
	public void onResume(){
		
		super.onResume();
		
		// Cleared before refreshing, so each raised flag causes one reload.
		if ( GlobalDataCache.getInstance().mFavoriteNewsChanged==true ){
			GlobalDataCache.getInstance().mFavoriteNewsChanged = false;
			mListview.refreshData();
		}
		
	}

	public void onBack(View v) {

		this.finish();

	}

	@Override
	public void showLoadingAnimation(boolean on) {
		
		if ( mProgress != null )
			mProgress.setVisibility(on?View.VISIBLE:View.GONE);
			
	}

	@Override
	public void onShowResult(boolean noResult) {
		
		// noResult true shows the prompt; false hides it.
		if ( mEmptyPrompt != null )
			mEmptyPrompt.setVisibility(noResult?View.VISIBLE:View.GONE);
		
	}

}
