/*
 * Shows two channel lists, recommended and popular, on one screen, each drawn from a list held in
 * GlobalDataCache. initData makes sure both cached lists exist, draws them, and calls the server
 * only for a list that is still empty. mApiListener then appends the server results to the cache
 * and redraws the matching container. Rows carry their Channel as the view tag, so onClick can
 * open the channel's content list. Search and Weibo binding come back through onActivityResult; a
 * bind result may put extra channels at the front of the recommended list.
 */
package com.jalrelia.client.ui.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.GetChannelListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.search.SearchChannelActivity;
import com.jalrelia.client.ui.weibo.BindWeiboActivity;

import java.util.LinkedList;

public class AddChannelsListActivity extends HipuBaseActivity implements View.OnClickListener{
	private static final String LOG_TAG = AddChannelsListActivity.class.getName();
	
	private Button mbtnBindWeibo = null;
	private LinearLayout mRecommendListContainer = null ;
	private LinearLayout mPopularListContainer = null;
	
	LinkedList<Channel> mRecommendChannelList = null;
	LinkedList<Channel> mPopularChannelList = null;
	
	ProgressBar mRecProgress = null;
	ProgressBar mPopularProgress = null;
	
	private static final int SEARCH_REQUEST_CODE = 100;
	private static final int BIND_WEIBO = 200;

	boolean mbSinaBinded = false;
	
	BaseTaskListener mApiListener = new BaseTaskListener(){
		@Override
		public void onAllFinish(BaseTask task) {
			// A failed task only adds a toast; the code below still runs, so the progress bar is
			// hidden on failure as well.
			if (task.getResult().isSuccessful() == false) {
				Toast.makeText(AddChannelsListActivity.this,
						R.string.communication_error, // like no internet, etc.
						Toast.LENGTH_SHORT).show();
			}
			
			if( task instanceof GetChannelListApi){
				
				
				GetChannelListApi api = (GetChannelListApi)task;
				// Any source type other than the popular list counts as the recommended list, both
				// here and in fetchChannelList.
				if( api.getSourceType() == APIConstants.API_POPULAR_CHANNEL_LIST ){
					mPopularProgress.setVisibility( View.GONE );
				}
				else{
					mRecProgress.setVisibility(View.GONE);
				}
					
				if (api.getResult().isSuccessful()) {
				
					if (api.getAPIResult().isSuccessful()) {
	
						LinkedList<Channel> list = api.getResultList();
						if( list!=null ){

							if( api.getSourceType() == APIConstants.API_POPULAR_CHANNEL_LIST ){
								// The results are appended to the global list so the next visit
								// finds it non-empty and skips the fetch; the field here refers to
								// the returned list itself.
								GlobalDataCache.getInstance().mPopularChannelList.addAll(list);
								mPopularChannelList = list;
								displayChannels(mPopularChannelList, mPopularListContainer);
							}else{
								GlobalDataCache.getInstance().mRecommendChannelList.addAll(list);
								// the cached list itself, so the Weibo channels put in front later stay in the cache
								mRecommendChannelList = GlobalDataCache.getInstance().mRecommendChannelList;
								displayChannels(mRecommendChannelList, mRecommendListContainer);
							}

						}
					}
				}
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_channels_view_layout);
		
		mbtnBindWeibo = (Button) findViewById(R.id.btnBindWeibo);
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		// A non-null third-party token at index 0 hides the bind button for the whole visit.
		if(  acc!=null && acc.getThirdPartyToken(0) != null  ){
			mbSinaBinded = true;
			mbtnBindWeibo.setVisibility(View.GONE);
		}
		
		mRecommendListContainer = (LinearLayout)findViewById(R.id.recommend_container);
		mPopularListContainer = (LinearLayout)findViewById(R.id.popular_container);
		mRecProgress = (ProgressBar) findViewById(R.id.recommend_progress);
		mPopularProgress  = (ProgressBar) findViewById(R.id.popular_progress);
		initData();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	public void onBack(View v){
		finish();
	}
	
	public void onShowMore(View v){
	}
	
	public void onSearch(View v){
		Intent i = new Intent(this, SearchChannelActivity.class);
		startActivityForResult(i, SEARCH_REQUEST_CODE);
	}
	
	public void onBindWeibo(View v) {
		Intent i = new Intent(this, BindWeiboActivity.class);
		i.putExtra("from", "RecommendChannelView");
		startActivityForResult(i, BIND_WEIBO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful search closes this screen as well.
		if( requestCode ==SEARCH_REQUEST_CODE && resultCode == RESULT_OK ){
			finish();
		}else if (BIND_WEIBO == requestCode && resultCode == RESULT_OK && data != null) {

			data.getStringExtra("token");
			data.getStringExtra("refreshToken");
			data.getStringExtra("uid");
			data.getLongExtra("expire", 0L);
		
			mbtnBindWeibo.setVisibility(View.GONE); // no need to show it any more
			
		}
		// This runs for every bind result, cancelled ones included, because only the account's
		// stored token decides whether binding took effect.
		if (BIND_WEIBO == requestCode) {
			HipuAccount acc = GlobalDataCache.getInstance()
					.getActiveAccount();
			if (acc != null
					&& acc.getThirdPartyToken(0) != null) {
				mbSinaBinded = true;
				mbtnBindWeibo.setVisibility(View.GONE);
				LinkedList<Channel> list = GlobalDataCache
						.getInstance().mHomeRecommendList;

				// add sina weibo channel if have
				if (list != null) {
					// Inserting at index 0 puts these channels ahead of the fetched ones, and the
					// list is redrawn from the start. When this field is the cached list, the
					// cache gets the channels too.
					mRecommendChannelList.addAll(0, list);
					displayChannels(mRecommendChannelList,
							mRecommendListContainer);
					
					// Cleared once used, so a second bind result cannot insert the same channels
					// again.
					GlobalDataCache.getInstance().mHomeRecommendList = null;
				}
			}
		}

	}
	
	public void onShowRecommend(View v){
		Intent i = new Intent(this, AddMoreChannelListActivity.class);
		i.putExtra("from", APIConstants.API_RECOMMEND_CHANNEL_LIST);
		startActivity(i);
	}
	
	public void onShowPopular(View v){
		Intent i = new Intent(this, AddMoreChannelListActivity.class);
		i.putExtra("from", APIConstants.API_POPULAR_CHANNEL_LIST);
		startActivity(i);
	}
	
	private void initData(){
		
		GlobalDataCache globalData = GlobalDataCache.getInstance(); 
		
		// Creating the list lazily means later code and mApiListener can append to it without a
		// null check.
		if (globalData.mRecommendChannelList == null) {
			globalData.mRecommendChannelList = new LinkedList<Channel>();
		}
		mRecommendChannelList = globalData.mRecommendChannelList;
		if (mRecommendChannelList != null) displayChannels(mRecommendChannelList, mRecommendListContainer);
		// A list that is already cached is only drawn and triggers no request; a cached list of 5
		// channels shows at once.
		if( mRecommendChannelList.size()<1 ) fetchChannelList( APIConstants.API_RECOMMEND_CHANNEL_LIST );
		
		
		if ( globalData.mPopularChannelList == null){
			globalData.mPopularChannelList = new LinkedList<Channel>();
		}
		mPopularChannelList = globalData.mPopularChannelList;
		if( mPopularChannelList != null ) displayChannels(mPopularChannelList, mPopularListContainer);
		if( mPopularChannelList.size()<1  ) fetchChannelList( APIConstants.API_POPULAR_CHANNEL_LIST );
	}
	
	/**
	 * Rebuilds the container from scratch on every call, so a redraw after new channels are added
	 * never leaves duplicate rows.
	 */
	private void displayChannels(LinkedList<Channel> list, LinearLayout listContainer ){
		if( list!=null ){
			LayoutInflater inflater = LayoutInflater.from(listContainer.getContext());
			
			listContainer.removeAllViews();
			int i;
			for( i=0; i<list.size(); ++i ){
				// At most 12 rows are shown; a list of 20 channels yields rows 0 through 11.
				if( i==12 ) break;
				Channel c = list.get(i);
				View v = inflater.inflate(R.layout.add_channel_list_item, listContainer, false);
				
				ImageView img = (ImageView)v.findViewById(R.id.imageView);
				TextView title = (TextView)v.findViewById(R.id.title);
				TextView keywords = (TextView)v.findViewById(R.id.keywords);
				
				// For a null entry, a row is still added and keeps the inflated layout's default
				// image and text; its null tag is ignored by onClick.
				if( c!=null ){

					ImageManager.getInstance().showImageForView(img, c.image, 4);
					title.setText(c.name);

					StringBuilder b = new StringBuilder();
					// Keywords are joined with commas and the trailing comma is dropped: ["a","b"]
					// becomes "a,b", and an empty keyword list gives "".
					for( int j=0; j<c.keywords.size(); ++j){
						b.append(c.keywords.get(j).display);
						b.append(",");
					}
					String txt = b.toString();
					if( txt.endsWith(",") ){
						txt = txt.substring(0, txt.length()-1);
					}
					keywords.setText( txt );
					
				}
				
				// set click listener
				v.setTag(c);
				// The activity itself handles clicks for every row and reads the channel back from
				// the row's tag.
				v.setOnClickListener(this);
				
				// Index i equals the current child count because the container was emptied above.
				listContainer.addView(v, i);
				
			}
		}
	}
	
	public void fetchChannelList(int type){
		GetChannelListApi api = new GetChannelListApi(mApiListener,type);
		api.dispatch();
		
		// The source type read back from the api chooses which progress bar to show; mApiListener
		// hides the same bar when the task finishes.
		if( api.getSourceType() == APIConstants.API_POPULAR_CHANNEL_LIST ){
			mPopularProgress.setVisibility( View.VISIBLE );
		}
		else{
			mRecProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Sends the channel id, the channel source type and the name to ContentListActivity, then
		// reports the click under this view's label.
		Channel c = (Channel)v.getTag();
		if( c!=null ){
			Intent i = new Intent( this, ContentListActivity.class );
			i.putExtra("channelid", c.id);
			i.putExtra("source_type", APIConstants.NEWS_SOURCE_CHANNEL);
			i.putExtra("channelname", c.name);
			startActivity(i);

			// report click news channel
			ReportClickEvent report = new ReportClickEvent();
			report.reportListChannelNews(c.id, "recommendChannelView");
		}
	}

}
