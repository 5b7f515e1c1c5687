/*
 * Shows a paged, pull-to-refresh list of Weibo posts for a channel, a keyword or a source, chosen
 * by the source_type argument. loadData creates a WeiboListApi, queries it with an offset and a
 * page size of QUERY_COUNT, and dispatches it. mApiListener receives the result and replaces the
 * list when mPos is 0 or appends to it otherwise. Pulling down, or calling refreshData, reloads
 * from offset 0. Reaching the last item loads the next page from the current list size, unless a
 * request is running or the last page came back short. Each row shows the user, comment count,
 * time, text, any t.cn short link split into its own clickable view, and an image that opens
 * EnlargeImageViewActivity.
 */
package com.jalrelia.client.ui.weibo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.thirdparty.WeiboListApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.Weibo;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseFragmentActivity;
import com.jalrelia.client.ui.content.EnlargeImageViewActivity;
import com.jalrelia.client.ui.widgets.WeiboTextView;
import com.jalrelia.client.util.TimeUtil;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboListFragment extends Fragment implements WeiboTextView.OnImageClickedListener
{
	private static final String TINYURL_REGEX = "http://t\\.cn/[a-zA-Z0-9]{3,10}";
	private static final String LOG_TAG = WeiboListFragment.class.getName();
	private static final Pattern tinyUrlPattern = Pattern.compile(TINYURL_REGEX);

	PullToRefreshListView mP2RListView = null;
	ListView mListView = null;
	
	String mChannelId = null;
	String mKeyword = null;
    String mSourceName = null;
    int mSourceType = 0;
    
	/**
	 * An offset of 0 makes the response replace the list; any other value makes it append.
	 */
	int mPos = 0; //读取下一页用到的位置参数
	/**
	 * Page size sent with every query. A response with fewer items than this ends paging.
	 */
	int QUERY_COUNT = 30;
	boolean mbHasMoreData = true;
	boolean mbLoading = false; // a page request is under way
	
	private HipuBaseFragmentActivity mActivity = null;
	LinkedList<Weibo> mWeiboList = new LinkedList<Weibo>();
	View mLoadingAnimation = null;
	
	BaseAdapter mAdapter = new BaseAdapter(){

		@Override
		public int getCount()
		{
			// Adds one trailing row while more data is expected. For example, 30 posts give 31
			// rows, with the extra row at index 30. An empty list gets no extra row.
			int count = mWeiboList.size();
			if(mbHasMoreData && count > 0)
			{
				count ++;
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// The trailing row has no data behind it, so null stands for it.
			if(mbHasMoreData && position == mWeiboList.size())
			{
				//loading view
				return null;
			}
			return mWeiboList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null || convertView.getId() != R.layout.weibo_item)
			{
                LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.weibo_item, parent, false);
			}
			
			if(mbHasMoreData && position == mWeiboList.size())
			{
				// The trailing row is returned as a bare weibo_item before any field is filled.
				return convertView;
			}
			TextView txtUsername = (TextView)convertView.findViewById(R.id.username);
			TextView txtCount = (TextView)convertView.findViewById(R.id.comment_count);
			
			TextView txtTime = (TextView)convertView.findViewById(R.id.time);
			WeiboTextView txtWeibo = (WeiboTextView)convertView.findViewById(R.id.weibo);
			
			txtWeibo.setOnImageClickedListener(WeiboListFragment.this);

			Weibo item = (Weibo) getItem(position);
			if(item == null)
			{
				return null;
			}
			txtUsername.setText(item.uname);
			txtCount.setText(String.valueOf(item.comments_count));
			
			txtTime.setText(TimeUtil.convertWeiboTime(item.createTime, parent.getContext(), GlobalDataCache.getInstance().mServerTimeOffset));
			
			TextView txtShortUrl = (TextView)convertView.findViewById(R.id.url_link);
			
			String content = item.text;
			
			Matcher matcher = tinyUrlPattern.matcher(content);
			if (matcher.find()) 
			{
				String shortUrl = matcher.group();
				if(matcher.end() == content.length())
				{
					content = content.substring(0, matcher.start());
				}
				txtShortUrl.setText(shortUrl);
				txtShortUrl.setOnClickListener(mLinkListener);
				txtShortUrl.setVisibility(View.VISIBLE);
			}
			else
			{
				// Reset because convertView may be recycled from a row that had a link.
				txtShortUrl.setText(null);
				txtShortUrl.setVisibility(View.GONE);
			}

			txtWeibo.setText(content);
			
			if(item.pic_large != null && item.pic_large.length() > 1)
			{
				txtWeibo.setImageUrl(item.pic_large);
			}
			else
			{
				txtWeibo.setTag(null);
			}
			ImageManager.getInstance().showImageForWeiboView(txtWeibo, item.pic_small);

			return convertView;
		}

	};
	
	View.OnClickListener mLinkListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			if(v instanceof TextView)
			{
				TextView txtV = (TextView)v;
				String url = txtV.getText().toString();
				// Only t.cn links are opened, through an ACTION_VIEW browsable intent handled by
				// whichever app accepts the URL.
				if(url.contains("http://t.cn"))
				{
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
				    i.addCategory(Intent.CATEGORY_BROWSABLE);
				    i.setData(Uri.parse(url));
				    startActivity(i);
				}
			}
		}
	};
	
	BaseTaskListener mApiListener = new BaseTaskListener()
	{
		@Override
		public void onChildTaskFinish(BaseTask childTask)
		{

		}

		@Override
		public void onCancel()
		{
		}

		@Override
		public void onAllFinish(BaseTask task)
		{
			if(mLoadingAnimation != null)
			{
				// The loading animation is hidden on the first response of any task, whether or
				// not it succeeded.
				mLoadingAnimation.setVisibility(View.GONE);
			}
			
			if (!task.getResult().isSuccessful())
			{
				int err = task.getResult().getErrorCode();
				// Only network failures get a toast; other errors pass silently.
				if (err == TaskConstants.NETWORK_NOT_AVAILABLE || err == TaskConstants.NETWORK_ERROR)
				{
					Toast.makeText(getActivity(), R.string.network_error,Toast.LENGTH_LONG).show();
				}
			}
			
			if(task instanceof WeiboListApi)
			{	
				// Clearing mbLoading lets loadMoreData request the next page. onRefreshComplete
				// ends the pull-to-refresh spinner.
				mbLoading = false;
				mP2RListView.onRefreshComplete();
				WeiboListApi api = (WeiboListApi)task;
				if (api.getAPIResult().getErrorCode() == 0)
				{
					LinkedList<Weibo> list = api.getResultList();
					// a full page means more may follow; the first page sets this afresh
					mbHasMoreData = list != null && list.size() >= QUERY_COUNT;
					
					// With QUERY_COUNT 30, a 30-item page keeps paging and a 12-item page stops
					// it. A null list leaves the rows as they were but stops paging.
					if(list != null)
					{
						// mPos 0 marks a fresh load, so old rows are dropped only once the new
						// first page has arrived.
						if(mPos == 0)
						{
							mWeiboList.clear();
						}
						mWeiboList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

				}

			}
		}

	};
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.weibo_list_layout_fragment, container, false);

		// The host must be a HipuBaseFragmentActivity, and the fragment needs arguments carrying
		// these keys.
		mActivity = (HipuBaseFragmentActivity)getActivity();
		Bundle b = getArguments();
		mKeyword = b.getString("keywords");
		mChannelId = b.getString("channelid");
	    mSourceName = b.getString("sourcename");
	    // source_type selects which of the three values loadData sends; the other two may be null.
	    mSourceType = b.getInt("source_type");	
        	
		mP2RListView = (PullToRefreshListView)v.findViewById(R.id.listview);
		mListView = mP2RListView.getRefreshableView();
		// The adapter goes on the inner ListView, not on the pull-to-refresh wrapper.
		mListView.setAdapter(mAdapter);
		mLoadingAnimation = v.findViewById(R.id.loadingAnimation);

		initPullToRefresh();
		
		loadWeiboData();
		return v;
	}
	
	private void initPullToRefresh()
	{
		mP2RListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Labels the pull header with the current date and time as the last update.
				String label = DateUtils.formatDateTime(HipuApplication.getApplication().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadWeiboData();
			}
		});

		// Add an end-of-list listener
		mP2RListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible()
			{
				loadMoreData();
			}
		});
	}
	
	public void refreshData()
	{
		// Scrolls to the top before reloading so the replaced first page is in view.
		mListView.setSelection(0);
		loadWeiboData();
	}
	
	private void loadWeiboData()
	{
		mPos = 0;
		loadData(mPos,QUERY_COUNT);
	}
	
	private void loadMoreData()
	{
		// onLastItemVisible can fire repeatedly, so this blocks a second page request while one is
		// pending, and any request after a short page.
		if(mbLoading || !mbHasMoreData)
		{
			return;
		}
		// The next offset is the number of posts held; after one full page, mPos is 30.
		mPos = mWeiboList.size();
		loadData(mPos,QUERY_COUNT);
	}
	
	private void loadData(int pos, int count)
	{
		// Set here and cleared in onAllFinish when a WeiboListApi finishes. Only loadMoreData
		// checks it.
		mbLoading = true;
		WeiboListApi api = new WeiboListApi(mApiListener);
		switch(mSourceType)
		{
			case APIConstants.NEWS_SOURCE_CHANNEL:
				api.queryWithChannelId(mChannelId, pos,count);
				break;
			case APIConstants.NEWS_SOURCE_KEYWORD:
				api.queryWithKeywords(mKeyword, pos,count);	
				break;
			case APIConstants.NEWS_SOURCE_SOURCE:
				api.queryWithSource(mSourceName, pos,count);
				break;
		}
		// The result arrives later through mApiListener.onAllFinish.
		api.dispatch();
	}

	@Override
	public void onImageClicked(String url)
	{
		// Opens the clicked image full screen, marked as coming from Weibo.
		Intent i = new Intent(mActivity, EnlargeImageViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("source", EnlargeImageViewActivity.SOURCE_WEIBO);
		startActivity(i);
	}

}
