/*
 * Shows up to 20 channels of one source type in a horizontal list, backed by a list shared through
 * the global data cache so that views of the same type see the same entries. setDataSource must
 * run first: it picks or creates the shared list, requests channels from the server when the list
 * is empty, and installs the adapter. It also installs a click handler that opens the channel's
 * content list and reports the click. onDestroy sets a flag that stops row building and refreshes
 * once the host has closed.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.GetChannelListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.lists.ContentListActivity;

import java.util.LinkedList;

public class RecommendChannelHorizontalView extends HorizontalListView {
	
    private static final String LOG_TAG = RecommendChannelHorizontalView.class.getName();
    private volatile boolean mIsContainerClosed = false;

	private int mSourceType = APIConstants.API_POPULAR_CHANNEL_LIST;
	LinkedList<Channel> mChannelList = null;
    ProgressBar mProgress  = null;
    /**
     * Allows three requests in all: the first one plus two retries through fetchAgain, which stops
     * once the count reaches 0.
     */
    private int mRetryCount = 3;
	
	BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return (mChannelList.size() < 20) ? mChannelList.size() : 20;
		}

		public Object getItem(int position) {
			return  position >= mChannelList.size() ? null : mChannelList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// After onDestroy, no row is built.
			if (mIsContainerClosed)
				return null;
			
			
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_channel_list_item, parent,
						false);
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.imageView);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView keywords = (TextView) convertView.findViewById(R.id.keywords);

			Channel c = mChannelList.get(position);
			if (c != null) {
				ImageManager.getInstance().showImageForView(img, c.image, 4);
				title.setText(c.name);
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < c.keywords.size(); i++) {
					b.append(c.keywords.get(i).display);
					b.append(",");
				}
				String txt = b.toString();
				// Keywords ["a","b"] build "a,b,", and the trailing comma is then cut to give
				// "a,b".
				if (txt.endsWith(","))
					txt = txt.substring(0, txt.length() - 1);
				keywords.setText(txt);
			}
			// The click handler sends this channel id tag as "channelid".
			convertView.setTag(c.id);

			return convertView;
		}
	};

	BaseTaskListener mApiListener = new BaseTaskListener() {
		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			// Only a transport failure can show the toast; a request that arrives but reports
			// failure in its API result retries silently.
			if (!task.getResult().isSuccessful()) {
				// The communication toast only appears once the retries are exhausted: fetchAgain
				// below uses up the last one.
				if (mRetryCount == 1)
					Toast.makeText(getContext(), R.string.communication_error, Toast.LENGTH_SHORT).show();
			}

			if(task instanceof GetChannelListApi){
				GetChannelListApi api = (GetChannelListApi) task;
				if (!api.getResult().isSuccessful()) {
					
					fetchAgain();
					return;
				}
				
				if (!api.getAPIResult().isSuccessful()) {
					fetchAgain();
					return;
				}
				
				if(mProgress != null)
					mProgress.setVisibility(View.GONE);
				
				LinkedList<Channel> list = api.getResultList();
				if (list != null) {
					// Results are appended to the shared cache list itself, so other views on this
					// source type also keep them.
					mChannelList.addAll(list);
				}
				if(mChannelList.size() > 0 && !mIsContainerClosed)
					mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCancel() {
		}

	};

	public RecommendChannelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataSource(int sourceType, ProgressBar v) {
		mProgress = v;
		// An unknown type returns early, keeping the progress bar but leaving the list and the
		// adapter unset.
		if (sourceType != APIConstants.API_POPULAR_CHANNEL_LIST && sourceType != APIConstants.API_RECOMMEND_CHANNEL_LIST
				&& sourceType != APIConstants.API_EXPLORE_CHANNEL_LIST)
			return;

		mSourceType = sourceType;

		initData();

	}

	/**
	 * Each entry is inserted at the front, so [A, B, C] ends up as C, B, A ahead of the existing
	 * channels. setDataSource must have run first so that the list exists.
	 */
	public void setData(LinkedList<Channel> list) {
		if (list != null) {
			for (Channel c : list) {
				mChannelList.add(0, c);
			}
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}

	}

	private void initData() {
		GlobalDataCache globalData = GlobalDataCache.getInstance();
		if (mSourceType == APIConstants.API_RECOMMEND_CHANNEL_LIST) {
			if (globalData.mRecommendChannelList == null) {
				globalData.mRecommendChannelList = new LinkedList<Channel>();
			}
			mChannelList = globalData.mRecommendChannelList;
		} else if (mSourceType == APIConstants.API_EXPLORE_CHANNEL_LIST) {
			if (globalData.mExploreChannelList == null) {
				globalData.mExploreChannelList = new LinkedList<Channel>();
			}
			mChannelList = globalData.mExploreChannelList;
		} else {
			if (globalData.mPopularChannelList == null) {
				globalData.mPopularChannelList = new LinkedList<Channel>();
			}
			mChannelList = globalData.mPopularChannelList;
		}

		// A non-empty cached list is shown at once without a request; only an empty list triggers
		// a fetch, with the progress bar visible.
		if (mChannelList.size() < 1) {
			if(mProgress != null)
				mProgress.setVisibility(View.VISIBLE);
			GetChannelListApi api = new GetChannelListApi(mApiListener, mSourceType);
			api.dispatch();
		}

		setAdapter(mAdapter);
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(parent.getContext(), ContentListActivity.class);
				i.putExtra("channelid", (String)(view.getTag()));
		        i.putExtra("source_type", APIConstants.NEWS_SOURCE_CHANNEL);
		        i.putExtra("channelname", mChannelList.get(position).name);
				parent.getContext().startActivity(i);
				ReportClickEvent report = new ReportClickEvent();
                report.reportListChannelNews((String)(view.getTag()), "recommendChannelView");
			}
		});
	}
	
    /**
     * A count going 3 → 2 or 2 → 1 dispatches a new request; going 1 → 0 gives up and hides the
     * progress bar.
     */
    private void fetchAgain(){
    	mRetryCount--;
    	if(mRetryCount > 0){
    		GetChannelListApi api = new GetChannelListApi(mApiListener, mSourceType);
    		api.dispatch();
    	}
    	else{
    		if(mProgress != null)
    			mProgress.setVisibility(View.GONE);
    	}
    }
    
    public void onDestroy(){
    	mIsContainerClosed = true;
    }
}
