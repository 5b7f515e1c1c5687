/*
 * Fragment that hosts a NewsListView configured from its arguments and shows a loading view while
 * the list reports activity. On resume it scrolls to a position left in GlobalDataCache, then
 * clears it. refreshData and refreshDataNow pass straight through to the list view.
 */
package com.jalrelia.client.ui.newslist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.ui.HipuBaseFragmentActivity;
import com.jalrelia.client.ui.widgets.NewsListView;

import java.util.LinkedList;

public class NewsListFragment extends Fragment implements NewsListView.NewsListStatusListener {

	private static final String LOG_TAG = NewsListFragment.class.getName();

	private NewsListView mListview;
	private View		 mAnimationView = null;
	
	private HipuBaseFragmentActivity	mActivity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The host activity must be a HipuBaseFragmentActivity, or the cast throws.
		mActivity = (HipuBaseFragmentActivity) this.getActivity();	 

		View v = inflater.inflate(R.layout.news_list_fragment_layout,
				container, false);
		
		Bundle args = getArguments();
		
		// fall back to the channel source type when none is given
		int sourceType = args.getInt("source_type");
		if (sourceType == APIConstants.NEWS_SOURCE_UNKNOWN )
			sourceType = APIConstants.NEWS_SOURCE_CHANNEL;

		mAnimationView = v.findViewById(R.id.loadingAnimation);
		
		mListview = (NewsListView) v.findViewById(R.id.listView1);
		mListview.setStatusListener(this);
		// The whole arguments Bundle goes with the type.
		mListview.setParams(sourceType, args);

		return v;

	}

	public void refreshData() {

		mListview.refreshData();

	}

	/** After a saved channel edit: fetches at once, even within a minute of the last fetch. */
	public void refreshDataNow() {
		mListview.refreshDataNow();
	}
	
	@Override
	public void onResume(){
		
		super.onResume();

		int idx = GlobalDataCache.getInstance().mLastNewsListPosition;
		// Only a positive index is applied, and -1 is written back so later resumes do not scroll
		// again.
		if ( idx > 0 ){
			
			setPosition(idx);
			GlobalDataCache.getInstance().mLastNewsListPosition = -1;

		}

		// Runs on every resume, whether or not a position was restored.
		mListview.updateViews();
		
	}
	
	@Override
	public void onStop(){
		
		super.onStop();
		mListview.onStop();
		
	}

	public LinkedList<News> getNewsList(){
		// Returns null before onCreateView has run.
		return mListview!=null? mListview.getNewsList():null;
	}

	@Override
	public void onShowResult(boolean noResult) {
		
	}

	@Override
	public void showLoadingAnimation(boolean on) {
		
		if ( mAnimationView != null )
		{
			if ( on )
				mAnimationView.setVisibility(View.VISIBLE);
			else
				mAnimationView.setVisibility(View.GONE);
		}
		
	}
	
	public void setPosition( int index ){
		
		mListview.showItem(index);
		
	}

	
}
