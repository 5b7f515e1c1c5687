/*
 * Lists popular or recommended channels that the user has not yet booked, lets each row be toggled
 * for booking, and books every toggled channel in one request. onCreate reads the "from" extra
 * into mSourceType, then updateChannelList fills mAllChannelList from the matching GlobalDataCache
 * list, dropping channels whose name matches one of the user's channels. If that cache list is
 * empty, one GetChannelListApi is dispatched; mApiListener appends its results to the cache and
 * calls updateChannelList again. mSelectedFlagList runs parallel to mAllChannelList by index, and
 * onAddAll turns its set flags into a CreateChannelApi call.
 */
package com.jalrelia.client.ui.lists;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.CreateChannelApi;
import com.jalrelia.client.api.channel.GetChannelListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;

import java.util.Iterator;
import java.util.LinkedList;

public class AddMoreChannelListActivity extends HipuBaseActivity implements View.OnClickListener {
	
	private static final String LOG_TAG = AddMoreChannelListActivity.class.getName();
	
	/**
	 * Set in onCreate from the "from" extra; it picks both the cache list shown and the list type
	 * requested from the server.
	 */
	int mSourceType = APIConstants.API_POPULAR_CHANNEL_LIST;
	ListView mListView = null;
	TextView mTxtTitleView = null;
	/**
	 * Unbooked channels in display order; an index here is also the adapter row position and the
	 * index into mSelectedFlagList.
	 */
	LinkedList<Channel> mAllChannelList = new LinkedList<Channel>();
	/**
	 * Holds 1 where the row's book button is toggled on and 0 otherwise; updateChannelList
	 * replaces it with a new all-zero array.
	 */
	int[] mSelectedFlagList = null;
	GlobalDataCache gCache = null;
	/**
	 * Permits a single server fetch per activity instance; updateChannelList drops it to 0 when it
	 * dispatches.
	 */
	private int mRetryCount = 1;
	
	BaseAdapter mAdapter = new BaseAdapter(){

		@Override
		public int getCount() {
			return mAllChannelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllChannelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is reset on each bind rather than only when
			// inflated.
			if(convertView == null){
				LayoutInflater inflator = LayoutInflater.from(parent.getContext());
				convertView = inflator.inflate(R.layout.add_more_channel_list_item, parent, false);
			}
			
			ImageView img = (ImageView)convertView.findViewById(R.id.image);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.title);
			TextView txtKeywords = (TextView)convertView.findViewById(R.id.keywords);
			Button btnBook = (Button)convertView.findViewById(R.id.btnBook);
			ImageView imgBookedFlag = (ImageView)convertView.findViewById(R.id.imgBookedFlag);
			
			final Channel c = (Channel)getItem(position);
			if(null != c){
				ImageManager.getInstance().showImageForView(img, c.image, 4);
				txtTitle.setText(c.name);
				// Joins keyword display strings with commas and trims the trailing one, e.g.
				// "a","b" gives "a,b," then "a,b"; an empty keyword list gives "".
				StringBuilder b = new StringBuilder();
				for(int i=0; i<c.keywords.size(); i++){
					b.append(c.keywords.get(i).display);
					b.append(",");
				}
				String txt = b.toString();
				if(txt.endsWith(",")){
					txt = txt.substring(0, txt.length()-1);
				}
				
				txtKeywords.setText(txt);
				
				// Text and background follow the flag so a recycled row never keeps another row's
				// selection look.
				if(mSelectedFlagList != null && mSelectedFlagList[position] == 1){
					btnBook.setText(R.string.cancel);
					btnBook.setBackgroundResource(R.drawable.btn_cancel_add);
				}
				else{
					btnBook.setText(R.string.book);
					btnBook.setBackgroundResource(R.drawable.btn_add);
				}
				
				// The position tag lets the shared onClick know which flag to flip.
				btnBook.setTag(Integer.valueOf(position));
				btnBook.setOnClickListener(AddMoreChannelListActivity.this);
				
				// A channel booked after the list was built is shown as booked, and its flag is
				// cleared so onAddAll cannot send it.
				if(channelBooked(c.name)){
					btnBook.setVisibility(View.GONE);
					imgBookedFlag.setVisibility(View.VISIBLE);
					mSelectedFlagList[position] = 0;
				}
				else{
					btnBook.setVisibility(View.VISIBLE);
					imgBookedFlag.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
	};
	
	BaseTaskListener mApiListener = new BaseTaskListener(){
		
		@Override
		public void onCancel() {
			
		}

		@Override
		public void onAllFinish(BaseTask task) {
			// remove task from UI task list
			removeTaskFromList(task);
			// On a successful create, marks the cache as changed; both the task result and the API
			// result must succeed.
			if (task instanceof CreateChannelApi) {
				CreateChannelApi api = (CreateChannelApi)task;
				if(api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()){
					gCache.mHasChannelChange = true;
					gCache.mPopularNewsChanged = true;
				}
			}
			else if(task instanceof GetChannelListApi){
				GetChannelListApi api = (GetChannelListApi)task;
				// Error code 0 counts as success; results are appended to the cache list for the
				// current type and the screen is rebuilt from it.
				if(api.getAPIResult().getErrorCode() == 0){
					LinkedList<Channel> channelList = api.getResultList();
					if(channelList != null){
						if(mSourceType == APIConstants.API_POPULAR_CHANNEL_LIST){
							gCache.mPopularChannelList.addAll(channelList);
							mTxtTitleView.setText(R.string.hot_channels);
						}
						else{
							gCache.mRecommendChannelList.addAll(channelList);
							mTxtTitleView.setText(R.string.guess_you_like);
						}
						updateChannelList();
					}
				}
			}
		}
		
		@Override
		public void onChildTaskFinish(BaseTask childTask) {
			
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gCache = GlobalDataCache.getInstance();
        // Any value other than the recommend type falls into the popular branches of
        // updateChannelList.
        mSourceType = getIntent().getIntExtra("from", APIConstants.API_POPULAR_CHANNEL_LIST);
       	setContentView(R.layout.add_more_channel_list_layout);
        
        mListView = (ListView)findViewById(R.id.listview);
        mTxtTitleView = (TextView)findViewById(R.id.title);
        // set adapter for the channel list
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// Tapping the row itself, not its button, opens the channel's content list and
				// reports the click.
				Intent i = new Intent(AddMoreChannelListActivity.this, ContentListActivity.class);
				
				i.putExtra("channelid", mAllChannelList.get(position).id);
				i.putExtra("channelname", mAllChannelList.get(position).name);
				i.putExtra("source_type" ,  APIConstants.NEWS_SOURCE_CHANNEL);
	            startActivity(i);
	            ReportClickEvent report = new ReportClickEvent();
	    		report.reportListChannelNews(mAllChannelList.get(position).id, "recommendMoreChannelView");
			}
		});
        
        // Update channel list.
        updateChannelList();
        
        ReportClickEvent report = new ReportClickEvent();
        if (mSourceType == APIConstants.API_RECOMMEND_CHANNEL_LIST )
        	report.reportClickRecommendMore("recommend");
        else
        	report.reportClickRecommendMore("popular");
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Redraws so getView's channelBooked check can hide channels that were booked while this
		// screen was in the background.
		if(gCache.mHasChannelChange && mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
    
    /**
     * Builds mAllChannelList from the cache and may start the one allowed fetch. The fetch result
     * arrives later through mApiListener, which calls this method again.
     */
    private void updateChannelList(){
    	LinkedList<Channel> originalList = null;
    	if(mSourceType == APIConstants.API_POPULAR_CHANNEL_LIST){
	        originalList = gCache.mPopularChannelList;
	        // A missing cache list is replaced by an empty one stored back in the cache, so the
	        // listener's addAll has a target.
	        if(originalList == null){
	        	gCache.mPopularChannelList = new LinkedList<Channel>();
	        	originalList = gCache.mPopularChannelList;
	        }
	        mTxtTitleView.setText(R.string.hot_channels);
    	}
    	else{
    		originalList = gCache.mRecommendChannelList;
	        if(originalList == null){
	        	gCache.mRecommendChannelList = new LinkedList<Channel>();
	        	originalList = gCache.mRecommendChannelList;
	        }
	        mTxtTitleView.setText(R.string.guess_you_like);
    	}
        
        // check if we need get the data first. if there is no channel cache for popular or recommend.
    	// get from server.
        if(originalList.size() < 1 && mRetryCount > 0){
        	mRetryCount = 0;
        	GetChannelListApi api = new GetChannelListApi(mApiListener, mSourceType);
        	api.dispatch();
        	addTaskToList(api);
        }
        
        // get booked channel list.
        LinkedList<Channel> channels = gCache.getDefaultUserData().getUserChannels();
        if(channels == null)
        	channels = new LinkedList<Channel>();
        
        // check if channel was already booked.
        for(Channel c:originalList){
        	boolean bBookedFlag = false;
        	Channel b;
        	for(Iterator<Channel> it = channels.iterator(); it.hasNext();){
        		b = it.next();
        		if(c.name.equals(b.name)){
        			bBookedFlag = true;
        			break;
        		}
        	}
        	if(!bBookedFlag){
        		mAllChannelList.add(c);
        	}
        }
        
        // The new array follows mAllChannelList's size, which resets every selection.
        mSelectedFlagList = new int[mAllChannelList.size()];
        // Notify data changed.
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns false for a null or empty title, and skips user channels that have no name.
     */
    private boolean channelBooked(String title){
    	boolean bHit = false;
    	if(!TextUtils.isEmpty(title)){
	        LinkedList<Channel> channels = gCache.getDefaultUserData().getUserChannels();
	        if(channels == null)
	        	channels = new LinkedList<Channel>();
	        for(Channel c : channels){
	        	if(null != c.name && c.name.equals(title)){
	        		bHit = true;
	        		break;
	        	}
	        }
    	}
    	return bHit;
    }
    
    // Handle back
    public void onBack(View v){
		finish();
	}
	
	// Add all
	public void onAddAll(View v){
		// Books all toggled channels unless that would exceed the user limit. For example, with a
		// limit of 20, 18 existing plus 4 selected gives an exceedCount of 2, and the alert is
		// shown.
		int existChanCount = gCache.getDefaultUserData().getChannelsCount();
		int selectedChanCount = 0;
		for (int i = 0; i < mAllChannelList.size(); i++) {
			if(mSelectedFlagList[i] == 1)
				selectedChanCount++;
		}
		
		int exceedCount = existChanCount + selectedChanCount - HipuConstants.USER_MAX_CHANNEL_COUNT;
		
		if(exceedCount > 0){
			alertLimitReached(exceedCount);
		}
		else if(selectedChanCount < 1){
			// nothing picked: nothing to book
			finish();
		}
		else{
			// Channel ids are collected in list order; j fills exactly selectedChanCount slots.
			int j = 0;
			String []channels = new String[selectedChanCount];
			for(int i=0; i < mAllChannelList.size(); i++){
				if(mSelectedFlagList[i] == 1){
					channels[j++]=mAllChannelList.get(i).id;
				}
			}
			
			CreateChannelApi api = new CreateChannelApi(mApiListener);
	    	api.createWithExistChannel(channels);
	    	api.dispatch();
	    	addTaskToList(api);
	    	// The change flag is set before the request finishes; the listener sets it again on
	    	// success.
	    	gCache.mHasChannelChange = true;
	    	ReportClickEvent report = new ReportClickEvent();
			report.reportBookMultiChannel(channels,
					null,
					"recommendMoreChannelView");
	    	finish();
		}
		
	}
	
	/**
	 * Shows the limit and the excess count, with only a cancel button.
	 */
	private void alertLimitReached(int exceedCount) {
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.channel_limitation, HipuConstants.USER_MAX_CHANNEL_COUNT, exceedCount))
		.setTitle(R.string.create_channel_failed)
		.setCancelable(true)
		.setNegativeButton(R.string.cancel, null)
		.create().show();
	}

	@Override
	public void onClick(View v) {
		// Flips the tapped row's flag and restyles the button directly, without notifying the
		// adapter.
		Integer pos = (Integer)v.getTag();
		if(mSelectedFlagList != null){
			if(mSelectedFlagList[pos.intValue()] == 1){
				mSelectedFlagList[pos.intValue()] = 0;
				((Button)v).setText(R.string.book);
				v.setBackgroundResource(R.drawable.btn_add);
			}
			else{
				mSelectedFlagList[pos.intValue()] = 1;
				((Button)v).setText(R.string.cancel);
				v.setBackgroundResource(R.drawable.btn_cancel_add);
			}
		}
	}
	
}
