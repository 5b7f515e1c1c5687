/*
 * Shows a pull-to-refresh list of news items taken from a data source that is chosen by a source
 * type and a bundle, and lets the user open, like or delete entries. setParams must run first: it
 * builds the data source and registers this view as its fetch listener. onFetchComplete then ends
 * the refresh indicator, refreshes the adapter and reports an empty or non-empty result through
 * NewsListStatusListener. Pulling the list fetches the first page, and scrolling near the end
 * fetches the next page. The adapter reads the data source's list directly, so ListView positions
 * are shifted by one for the header row whenever a click is mapped to an item.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.doc.DeleteDocApi;
import com.jalrelia.client.api.doc.LikeDocApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.content.NewsActivity;
import com.jalrelia.client.ui.lists.ContentListActivity;
import com.jalrelia.client.ui.newslist.NewsBaseDataSource;
import com.jalrelia.client.ui.newslist.NewsDataSourceFactory;
import com.jalrelia.client.ui.newslist.TopicNewsListActivity;
import com.jalrelia.client.util.CustomizedToastUtil;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.TimeUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListView extends PullToRefreshListView implements NewsBaseDataSource.OnFetchCompleteListener {
	
	/**
	 * Callback for the host screen: showLoadingAnimation toggles a spinner, and onShowResult(true)
	 * means the fetched list came back empty.
	 */
	public interface NewsListStatusListener {
		public void onShowResult(boolean noResult);
		public void showLoadingAnimation(boolean toShow);
	}
	
	private static final String LOG_TAG = NewsListView.class.getName();
	private static final int NEWS_FETCH_COUNT = 50;
	private NewsListStatusListener mStatusListener = null;
	
	// basic parameters used in this class
	private String mKeyword = null;
	private String mSourcename = null;
	private Bundle mParams = null;
	private int mSourceType = 0;
	private NewsBaseDataSource mDataSource = null;
	
	private NewsListAdapter mAdapter;
	private String mChannelId; // used for report
	/**
	 * Tasks are held weakly so this view never keeps a finished task alive; onStop walks this list
	 * to detach listeners.
	 */
	private LinkedList<Reference<BaseTask>> mOngoingTaskList = new LinkedList<Reference<BaseTask>>();
	
	
	public NewsListView(Context context) {
		super(context);
		init();
	}
	
	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public NewsListView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public NewsListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init();
	}	
	
	public void setStatusListener(NewsListStatusListener l){
		mStatusListener = l;
	}
	
	/**
	 * Reads the display density before any popup is built, because the long-press popup is 60 dp
	 * high: density 2.0 gives 120 px. The adapter is attached before a data source exists, so
	 * getCount returns 0 until setParams is called.
	 */
	private void init(){
		// set adapter
		ListView actualListView = getRefreshableView();
		DisplayMetrics metrics = HipuApplication.getApplication().getDisplayMetrics();
		mDisplayDensity = metrics.density;
		
		mAdapter = new NewsListAdapter(getContext());
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(mClickedListener);
		actualListView.setOnItemLongClickListener(mItemLongclickListener);
		
		// when user pulls the list to refresh
		initPullToRefresh();
	}
	
	private void initPullToRefresh() {
		// user pulls to refresh
		setOnRefreshListener(new OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the current date and time, abbreviated.
				String label = DateUtils.formatDateTime(
	                    getContext(),
	                    System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				
	            // Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// try to refresh list from the beginning
				if(mDataSource == null || !mDataSource.fetchNewsList(0, NewsBaseDataSource.NEWS_FETCH_COUNT)){
					// not successful, refresh complete
					 // delay to make the view more real.
					 postDelayed(new Runnable() {
						@Override
						public void run() {
							onRefreshComplete();
						}
					}, 600);
					 
				}
			}
		});
		
		// user scrolls the list and can read more
		setOnScrollListener(new OnScrollListener(){
			// Latest scroll state, kept so that prefetching is skipped while the user's finger is
			// dragging the list.
			int mState = OnScrollListener.SCROLL_STATE_IDLE;
			public void onScroll(AbsListView view, int firstVisibleItem,  
	                    int visibleItemCount, int totalItemCount){
				if(mDataSource == null) return;
				LinkedList<News> list = mDataSource.getNewsList();
				// Prefetch rule: the list must hold at least 30 items and the last visible row
				// must fall within 20 of its end. With 50 items, first visible 28 and 3 visible,
				// 31 > 30, so fetchNextPage is called unless the source reports no more records.
				if(mState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					// ignore while the user is dragging the list.
					if(list != null && list.size() >= 30 &&
							firstVisibleItem + visibleItemCount > list.size() - 20){
						if(mDataSource.isNoMoreRecords()){
							
							// do nothing
						}else{
							// need aync task
							mDataSource.fetchNextPage();
						}
					}
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState){
				mState = scrollState;
			}
		});
	}
	
	/**
	 * Each call replaces the data source and registers this view as its fetch listener. The
	 * spinner is requested only when the new source's list is empty. If the factory returns null,
	 * the view stays empty and the failure is only logged.
	 */
	public void setParams(int sourceType, Bundle params){
		 
		mSourceType = sourceType;
		mParams = params;
		mDataSource = NewsDataSourceFactory.getDataSource(sourceType, params);
		if(mDataSource != null){
			mDataSource.init(this, null);
			
			if(mDataSource.isNewsListEmpty()){
				if(mStatusListener != null){
					mStatusListener.showLoadingAnimation(true);
				}
			}
		}else{
			Log.e(LOG_TAG, "get correct data source failed. Close News ListView.");
		}
	}
	
	public void onShowPicture(View v){
		Toast.makeText(v.getContext(), "Under construction", Toast.LENGTH_LONG).show();
	}
	
	public void updateViews(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The refresh header is shown only when a fetch actually started; the adapter is updated later
	 * in onFetchComplete, not here.
	 */
	public void refreshData(){
		Log.e(LOG_TAG, "** NewsListView refreshData called");
		if( mDataSource != null && mDataSource.fetchNewsList(0, NewsBaseDataSource.NEWS_FETCH_COUNT)){
			
			// pop up a refresh view
			setRefreshing();
			// When the new data fetching completes, 
			// it will call onFetchComplete and then call mAdapter.notifyDataSetChanged()
		}
	}
	
	/**
	 * Same as refreshData, except the data source's recorded last refresh time is cleared first.
	 */
	public void refreshDataNow(){
		if(mDataSource != null){
			mDataSource.clearLastRefreshTime();
		}
		refreshData();
	}
	
	protected void addTaskToList(BaseTask t){
		mOngoingTaskList.add(new WeakReference<BaseTask>(t));
	}
	
	/**
	 * Matches tasks by hashCode rather than identity. Entries whose task has already been
	 * collected are left in place.
	 */
	protected void removeTaskFromList(BaseTask t){
		for(int i=0;i<mOngoingTaskList.size();i++){
			Reference<BaseTask> ref = mOngoingTaskList.get(i);
			if(ref.get() != null){ // weak reference, could be null
				if(ref.get().hashCode() == t.hashCode()){
					mOngoingTaskList.remove(i);
				}
			}
		}
	}
	
	/**
	 * Only detaches listeners. Tasks are not cancelled and the list is not cleared, so a later
	 * result no longer reaches this view.
	 */
	public void onStop(){
		for(Reference<BaseTask> r : mOngoingTaskList){
			BaseTask t = r.get();
			if( t!= null){
				// detach the listener from tasks still running
				t.setListener(null);
			}
		}
	}
	
	/**
	 * Listener given to LikeDocApi here; delete requests are created without a listener. On
	 * failure a network error shows a toast, and a failed like is rolled back.
	 */
	BaseTaskListener mApiListener = new BaseTaskListener(){
		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			removeTaskFromList(task);
			// The spinner is hidden whether the task succeeded or not.
			if(mStatusListener != null){
				mStatusListener.showLoadingAnimation(false);
			}
			if(!task.getResult().isSuccessful()){
				int err = task.getResult().getErrorCode();
				if( err == TaskConstants.NETWORK_ERROR || err == TaskConstants.NETWORK_NOT_AVAILABLE){
					Toast.makeText(getContext(), R.string.communication_error, Toast.LENGTH_LONG).show();
				}
				
				if(task instanceof LikeDocApi){
					// if go here, this means the like request failed and call back, which
					// means the like/dislike is failed, the like/dislike should be reverted
					revertLikeOperation((LikeDocApi)task);
				}
			}
		}

		@Override
		public void onCancel() {
			
		}
		
	};
	
	
	/**
	 * Popup and its content view are created on the first long press and reused for every later
	 * one.
	 */
	PopupWindow mPopupWindow = null;
	View mPopupContentView = null;
	float mDisplayDensity = 1.0f;
	
	OnClickListener mPopupWindowListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag holds the ListView position set by the long-press handler, where the
			// pull-to-refresh header takes position 0, so a tag of 3 maps to list index 2.
			int position = ((Integer)v.getTag()).intValue() - 1; // this is list view position
			News article = null;
			LinkedList<News> list = mDataSource.getNewsList();
			if (list.size() > position && position >= 0) {
				article = list.get(position);
			}
			
			if(v.getId() == R.id.txtDeleteNews){
				DeleteDocApi delApi = new DeleteDocApi(null);
				// The delete datatype is derived from the source type: 5 sends 1, 3 sends 3, and
				// any other type sends 0.
				int datatype = 0;
				if(mSourceType == 5){
					datatype = 1;
				}else if( mSourceType == 3){
					datatype = 3;
				}
				delApi.setParams(article.docid, mChannelId, datatype, -1, false, null);

				delApi.dispatch();
				
				ReportClickEvent report = new ReportClickEvent();
				report.reportDeleteDoc(article.docid, mChannelId,
						"newsListView");

				// The item is removed locally right after the request is dispatched, without
				// waiting for a result; the notify below redraws the list.
				list.remove(position);
				CustomizedToastUtil.showRecommendDeletePrompt(v.getContext(), false);
			}else{ // like
				// Optimistic update: the like state and count flip at once, before the request
				// returns, and revertLikeOperation undoes the flip if mApiListener sees a failure.
				// The same request is sent for like and dislike; which one it is depends only on
				// the local isLike flag.
				LikeDocApi likeApi = new LikeDocApi(mApiListener); 
				likeApi.setParams(article.docid, mChannelId);
				likeApi.dispatch();
				
				ReportClickEvent report = new ReportClickEvent();
				// check if the article status( already "like"d )
				if( article.isLike ){
					// it's click to dislike
					article.isLike = false;
					article.likeCount--;
					
					report.reportDislikeDoc(article.docid, mChannelId,
							"newsListView");
				}else{
					article.isLike = true;
					article.likeCount++;
					
					report.reportLikeDoc(article.docid, mChannelId,
							"newsListView");
					// it's like
					CustomizedToastUtil.showRecommendDeletePrompt(v.getContext(), true);
				}
			}
			
			// Both branches end here: the popup closes and the list redraws with the changed item.
			mPopupWindow.dismiss();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	/**
	 * Builds the popup on first use, sized to the visible window width and 60 dp high. The row
	 * tags are reset on every press, so the shared click listener knows which row was chosen.
	 */
	AdapterView.OnItemLongClickListener mItemLongclickListener = new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
				if(mPopupWindow == null){
					LayoutInflater inflater = (LayoutInflater)
		                    		view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mPopupContentView = inflater.inflate(R.layout.news_item_popup_window_layout, null);
					final Rect frame = new Rect();  
		            view.getWindowVisibleDisplayFrame(frame);
		            int height = (int)(60 * mDisplayDensity);
					mPopupWindow = new PopupWindow(mPopupContentView, frame.width(), height);
					mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_default));
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setFocusable(true);
				}
				
				TextView txtDelete = (TextView)mPopupContentView.findViewById(R.id.txtDeleteNews);
				TextView txtRecommend = (TextView)mPopupContentView.findViewById(R.id.txtLikeNews);
				txtDelete.setTag(position);
				txtRecommend.setTag(position);
				txtDelete.setOnClickListener(mPopupWindowListener);
				txtRecommend.setOnClickListener(mPopupWindowListener);
				
				LinkedList<News> list = mDataSource.getNewsList();
				if(list != null){
					// mark the like option if the article is already liked.
					News article = list.get(position - 1);
					// Switches the like option to its liked drawable when the article is already
					// liked.
					if(article.isLike){
						txtRecommend.setCompoundDrawablesWithIntrinsicBounds (
								R.drawable.selector_list_news_like, 0, 0, 0);
					}
					// The popup is shown only when the data source has a list; returning true
					// consumes the long press so no item click follows it.
					mPopupWindow.showAsDropDown(view);
				}
			return true;
		}
		
	};
	
	AdapterView.OnItemClickListener mClickedListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position minus one skips the header. A topicId below 1 marks a plain article that
			// opens NewsActivity; otherwise the topic list screen opens with the whole item.
			News item = (News)mAdapter.getItem(position - 1);// need to take care of header view and footer view
			if(item.topicId < 1){
				Intent i = new Intent(NewsListView.this.getContext(), NewsActivity.class);
				// The docid is read from the row's view tag, which getView sets on normal rows.
				String docid = (String)view.getTag();
				i.putExtra("docid", docid);
				i.putExtra("index", position - 1);
				
				i.putExtra("source_type", mSourceType);
				i.putExtra("channelid", mChannelId);
				i.putExtra("keywords", mKeyword);
				i.putExtra("sourcename", mSourcename);
				i.putExtra("params", mParams);
				
				LinkedList<News> list = mDataSource.getNewsList();
				// The whole list is shared through GlobalDataCache, so the article screen can
				// reach neighbouring items starting from the "index" extra.
				GlobalDataCache.getInstance().mTempNewsList = list;
				
				// report this click event first
				ReportClickEvent report = new ReportClickEvent();
				
				// Collects the docids of the visible rows for the read report. The loop stops
				// before the last visible position and uses list index j - 1 because of the
				// header. With first 0 and last 5, len is 5: slot 0 stays null for the header, and
				// slots 1 to 4 get items 0 to 3.
				ListView listView = getRefreshableView();
				int startPos = listView.getFirstVisiblePosition();
				int endPos = listView.getLastVisiblePosition();
				int len = endPos - startPos;
				String[] docidList = null;
				
				if( len > 1 && list != null ){
					docidList = new String[len];
					for(int j = startPos; j < endPos; j++){
						News tmpItem = null;
						if( j - 1 >= 0 && j - 1 < list.size()){
							tmpItem = list.get(j - 1);
							docidList[j - startPos] = tmpItem.docid;
						}
					}
				}
				
				// Falls back to the item's own channel when this view has no channel id.
				String channelid = mChannelId;
				if (TextUtils.isEmpty(channelid) && item != null) {
					channelid = item.channelId;
				}
				
				report.reportReadDoc(docid, channelid, mKeyword,
						"docListView", 
						"newslistview", docidList);
				
				NewsListView.this.getContext().startActivity(i);
			}else{
				Intent i = new Intent(NewsListView.this.getContext(), TopicNewsListActivity.class);
				i.putExtra("news", item);
				i.putExtra("topicid", item.topicId);
				NewsListView.this.getContext().startActivity(i);
			}
		}
	};
	
	/**
	 * Opens the channel list for a tapped recommended-channel tile. Tiles with no Channel tag or
	 * an empty id do nothing.
	 */
	OnClickListener mRecommendChannelClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Channel c = (Channel)v.getTag();
			
			if(c != null && !TextUtils.isEmpty(c.id)){
				Intent i = new Intent(v.getContext(), ContentListActivity.class);
				i.putExtra("source_type", APIConstants.NEWS_SOURCE_CHANNEL);
				i.putExtra("channelid", c.id);
				i.putExtra("channelname", c.name);
				v.getContext().startActivity(i);
			}
			
		}
    	
    };
	
	/**
	 * Finds the first item with the request's docid and flips its like state back, moving the
	 * count by one. It flips whatever state the item holds now, so it relies on the item still
	 * carrying the optimistic value.
	 */
	private void revertLikeOperation(LikeDocApi api){
		// if like request is failed, the like/cancel like need to revert
		final String docid = api.getDocid();
		LinkedList<News> list = mDataSource.getNewsList();
		if(list != null){
			for(News item : list ){
				if(TextUtils.equals(item.docid, docid)){
					if(item.isLike ){
						item.isLike = false;
						item.likeCount--;
					}else{
						item.isLike = true;
						item.likeCount++;
					}
					
					break; //enough
				}
			}
			
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The adapter keeps no copy: it reads the data source's live list, so list changes appear
	 * after notifyDataSetChanged.
	 */
	class NewsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		
		public NewsListAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}
		
        @Override  
        public int getCount() {  
            // Zero when there is no data source or no list yet.
            return ((mDataSource != null && mDataSource.getNewsList() != null)
            		? mDataSource.getNewsList().size() : 0);  
        }  
  
        @Override  
        public Object getItem(int position) {  
        	LinkedList<News> list = mDataSource.getNewsList();
        	// Returns null for a position past the end of the list, so getView can skip the row.
        	return ((list == null ||  position >= list.size())?null:list.get(position));
        }  
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }  

        /**
         * Picks the layout per item. A topic card needs topicId above 0, more than one topic news
         * item and a cover image. Docid "recommend_channel" gives the channel row. Anything else
         * gets the normal row, and a null item yields no view.
         */
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            View view = null;
            News item = (News)getItem(position);
            if(item == null){
            	// nothing to show
            }else if (item.topicId > 0 && item.topicNewsList != null
            		&& item.topicNewsList.size() > 1 && item.topicCoverImage != null){
                view = getViewForTopic(position, convertView, parent, item);
            }else if (item.docid.equals("recommend_channel")) {
            	view = getRecommendChannelView(position, item,parent);			
			} else {
				class ViewHolder {
					ImageView img = null;
					TextView tvTitle = null;
					TextView tvSource = null;
					TextView tvComment = null;
					TextView tvLike = null;
					TextView tvDate = null;
					ImageView imgTopicTag = null;
				}
				ViewHolder viewHolder = null;
				// A recycled view is reused only when its id marks a normal row. The holder is
				// stored under a keyed tag so that the plain tag stays free for the docid.
				if( convertView != null && convertView.getId() == R.id.channel_news_normal_item){
					viewHolder = (ViewHolder)convertView.getTag(R.id.channel_news_normal_item);
				}else{
					convertView = mInflater.inflate(R.layout.news_item_layout,
							parent, false);
					viewHolder = new ViewHolder();
					viewHolder.img = (ImageView) convertView
							.findViewById(R.id.news_image);
					viewHolder.tvTitle = (TextView) convertView
							.findViewById(R.id.news_title);
					viewHolder.tvSource = (TextView) convertView
							.findViewById(R.id.news_source);
					viewHolder.tvComment = (TextView) convertView
							.findViewById(R.id.news_comment_count);
					viewHolder.tvLike = (TextView) convertView.findViewById(R.id.news_like_count);
					viewHolder.tvDate = (TextView) convertView
							.findViewById(R.id.news_time);
					viewHolder.imgTopicTag = (ImageView) convertView
							.findViewById(R.id.news_topic_icon);
					convertView.setTag(R.id.channel_news_normal_item, viewHolder);
				}

				view = convertView;
				// Falls back to reading the holder from the recycled view's keyed tag.
				if(viewHolder == null ) viewHolder = (ViewHolder)convertView.getTag(R.id.channel_news_normal_item);
				
				if (item != null) {
					if (item.topicId > 0) {
						viewHolder.imgTopicTag.setVisibility(View.VISIBLE);
					} else {
						viewHolder.imgTopicTag.setVisibility(View.GONE);
					}
					viewHolder.tvTitle.setText(item.title);
					// Read articles get a grey title (104) and unread ones a near-black title
					// (30), based on the visited list in GlobalDataCache.
					if (isDocAlreadyReaded(item.docid) ) {
						viewHolder.tvTitle
								.setTextColor(android.graphics.Color.rgb(104, 104,
										104));
					} else {
						viewHolder.tvTitle
								.setTextColor(android.graphics.Color.rgb(30, 30, 30));
					}
					viewHolder.tvSource.setText(item.source);
					// Counts below 1 are made INVISIBLE here so the row keeps its spacing; the
					// topic card uses GONE instead.
					if (item.commentCount < 1) {
						viewHolder.tvComment.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.tvComment.setVisibility(View.VISIBLE);
						viewHolder.tvComment.setText(String.valueOf(item.commentCount));
					}
					
					if( item.likeCount < 1 ){
						viewHolder.tvLike.setVisibility(View.INVISIBLE);
					}else{
						viewHolder.tvLike.setVisibility(View.VISIBLE);
						viewHolder.tvLike.setText(String.valueOf(item.likeCount));
						if(item.isLike){
							viewHolder.tvLike.setCompoundDrawablesWithIntrinsicBounds (
									R.drawable.like_on, 0, 0, 0);
						}else{
							viewHolder.tvLike.setCompoundDrawablesWithIntrinsicBounds (
									R.drawable.like, 0, 0, 0);
						}
					}
					if (item.image != null) {
						viewHolder.img.setVisibility(View.VISIBLE);
						ImageManager.getInstance().showImageForView(viewHolder.img,
								item.image, 3);
					} else {
						viewHolder.img.setVisibility(View.GONE);

						// give the GC clue that the view can be reclaimed
						ImageManager.getInstance().freeImageViewContent(viewHolder.img);
					}
					
					// The news time is converted using the server time offset held in
					// GlobalDataCache.
					viewHolder.tvDate.setText(TimeUtil.convertNewsTime(item.date, parent.getContext(),
							GlobalDataCache.getInstance().mServerTimeOffset));
				}
				// Row tag carries the docid that the item click handler puts into the intent.
				view.setTag(item.docid);
			}
			
            return view;  
        } 
        
        /**
         * Reuses the recycled view only when its id matches the topic layout, and looks up its
         * children on every call instead of using a holder. The comment count drives both the
         * count background strip and the comment text.
         */
        private View getViewForTopic(int position, View convertView, ViewGroup parent, News news){
			View view = convertView;
			if(view != null && view.getId() == R.id.news_topic_item){
				// use the recyclied view
			}else{
				view = mInflater.inflate(R.layout.news_topic_item, parent,
					false);
			}
			
			ImageView img = (ImageView)view.findViewById(R.id.image);
			TextView tvTitle = (TextView)view.findViewById(R.id.title);
			TextView tvComment = (TextView)view.findViewById(R.id.comment);
			TextView tvLike = (TextView)view.findViewById(R.id.like);
			View viewCounts = view.findViewById(R.id.topic_count_bgd);
			ImageManager.getInstance().showImageForView(img,
					news.topicCoverImage, 1);
			
			if(tvTitle != null)
			tvTitle.setText(news.title);
			
			if(news.commentCount < 1){
				viewCounts.setVisibility(View.GONE);
			}else{
				viewCounts.setVisibility(View.VISIBLE);
			}
			
			if(news.commentCount < 1){
				tvComment.setVisibility(View.GONE);
			}else{
				tvComment.setVisibility(View.VISIBLE);
				tvComment.setText(String.valueOf(news.commentCount));
			}
			
			if(news.likeCount < 1){
				tvLike.setVisibility(View.GONE);
			}else{
				tvLike.setVisibility(View.VISIBLE);
				tvLike.setText(String.valueOf(news.likeCount));
				if(news.isLike){
					tvLike.setCompoundDrawablesWithIntrinsicBounds (
							R.drawable.like_on, 0, 0, 0);
				}else{
					tvLike.setCompoundDrawablesWithIntrinsicBounds (
							R.drawable.like, 0, 0, 0);
				}
			}
			
			return view;
		}
        
        /**
         * Always inflates a fresh row. The item's channelName holds JSON with a "channels" array,
         * and at most the first three entries fill the three tiles, each tagged with a Channel for
         * the click listener. With two channels, tiles 0 and 1 are filled and tile 2 is hidden by
         * the trailing loop.
         */
        private View getRecommendChannelView(int position, News article,ViewGroup parent) {
			View v = mInflater.inflate(R.layout.recommend_channel_in_newslist_item,parent, false);
			View[] viewChannelContainer = new View[3];
			viewChannelContainer[0] = v.findViewById(R.id.recommend_channel_1);
			viewChannelContainer[0].setOnClickListener(mRecommendChannelClickListener);
			viewChannelContainer[1] = v.findViewById(R.id.recommend_channel_2);
			viewChannelContainer[1].setOnClickListener(mRecommendChannelClickListener);
			viewChannelContainer[2] = v.findViewById(R.id.recommend_channel_3);
			viewChannelContainer[2].setOnClickListener(mRecommendChannelClickListener);

			String title;
			String image;
			String channelId;
			String type;
			try {
				JSONObject json = new JSONObject(article.channelName);
				JSONArray channels = json.getJSONArray("channels");
				int i = 0;
				for (i = 0; i < channels.length() && i < 3; i++) {
					JSONObject channel = channels.getJSONObject(i);
					
					title = JsonUtil.readStringFromJson(channel, "name");
					image = JsonUtil.readStringFromJson(channel, "image");
					channelId = JsonUtil.readStringFromJson(channel, "id");
					type = JsonUtil.readStringFromJson(channel, "user_channel");
					
					TextView txtTitle = (TextView) viewChannelContainer[i]
							.findViewById(R.id.channelTitle);
					ImageView imgIcon = (ImageView) viewChannelContainer[i]
							.findViewById(R.id.channel_icon);
					
					txtTitle.setText(title);
					ImageManager.getInstance().showImageForView(
							imgIcon,
							image,
							3);
					
					Channel c = new Channel(channelId, title, type,null);
					
					viewChannelContainer[i].setTag(c);
				}
				
				for (; i < 3; i++) {
					viewChannelContainer[i].setVisibility(View.GONE);
				}
				

			} catch (JSONException e) {
				// The unreadable row is shown empty and dropped from the list once this layout
				// pass is over.
				post(new Runnable() {
					@Override
					public void run() {
						LinkedList<News> list = mDataSource.getNewsList();
						// Removes the row by object rather than index, so the removal still finds
						// it if positions shifted before the posted runnable runs.
						list.remove(article);
						mAdapter.notifyDataSetChanged();
					}
				});
				for (View container : viewChannelContainer) {
					container.setVisibility(View.GONE);
				}
			}

			return v;
		}
    }
	
	/**
	 * The target is stored with the header offset in a field read by the posted runnable. It
	 * scrolls only when the position lies outside the visible range, and setSelection is posted so
	 * it runs after pending layout.
	 */
	public void  showItem(int position){
		mPosition = position + 1;// offset by HeaderView
		ListView listView = getRefreshableView();
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if((position<first) || (position>last) ){
			listView.post( new Runnable(){
				@Override
				public void run(){
					getRefreshableView().setSelection(mPosition);
				}
			});
		}
	}
	
	private int mPosition = 0;
	

	/**
	 * Linear lookup in the global visited-doc list; a missing list counts as unread.
	 */
	private boolean isDocAlreadyReaded(String docid){
		boolean readed = false;
		ArrayList<String> list = GlobalDataCache.getInstance().mVisitedDocList;
		if(list != null){
			readed = list.contains(docid);
		}
		
		return readed;
	}
	
	public LinkedList<News> getNewsList() {
		return mDataSource != null ? mDataSource.getNewsList() : null;
	}

	/**
	 * The refresh indicator and spinner are always ended. An error toast appears only for a failed
	 * first page (startPos 0) with a positive string id, so failures on later pages stay silent.
	 * On success the adapter is refreshed and the host learns whether the list has at least one
	 * item.
	 */
	@Override
	public void onFetchComplete(int startPos, boolean success, int errStrId) {
		onRefreshComplete();
		if (mStatusListener != null) {
			mStatusListener.showLoadingAnimation(false);
		}
		if (startPos == 0 && !success && errStrId > 0) {
			Toast.makeText(getContext(), errStrId,	Toast.LENGTH_SHORT).show();
		}
		if (success) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		if(success){
			LinkedList<News> list = mDataSource.getNewsList();
			if (mStatusListener != null) {
				mStatusListener.showLoadingAnimation(false);
				if(list != null && list.size() >= 1){
					mStatusListener.onShowResult(false);
				}else{
					mStatusListener.onShowResult(true);
				}
			}
		}
	}
}
