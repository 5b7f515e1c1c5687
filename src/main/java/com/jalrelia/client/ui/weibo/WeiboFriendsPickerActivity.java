/*
 * Shows the user's Weibo friends in a letter-sectioned list with a side letter bar, and returns
 * the chosen friend as an "@name " mention. onCreate starts a WeiboFriendsListAsyncTask that reads
 * the cache first. onFetchComplete stores the result in mFriendsList and redraws the adapter,
 * while the refresh button starts a new task that skips the cache. Touching a letter on the side
 * bar shows a centered overlay for one second and jumps to the first friend whose py starts with
 * that letter. Tapping a row finishes with RESULT_OK and the mention in the "at" extra; backing
 * out detaches the task's listener and finishes with RESULT_CANCELED.
 */
package com.jalrelia.client.ui.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.ui.widgets.ListViewSideBar;

import java.util.ArrayList;

/**
 * 微博好友列表选择界面
 */
public class WeiboFriendsPickerActivity extends Activity implements
		ListViewSideBar.OnTouchingLetterChangedListener,WeiboFriendsListAsyncTask.FetchFriendsCompleteListener,AdapterView.OnItemClickListener
{
	private static final String LOG_TAG = WeiboFriendsPickerActivity.class.getName(); 

	/**
	 * Null until the first fetch completes. getCount, alphaIndexer, getView and onItemClick all
	 * read it and rely on its pinyin-sorted order.
	 */
	private ArrayList<WeiboFriendInfo> mFriendsList = null;
	private ListView mListView;
	private ProgressBar mProgress = null;
	private TextView mOverlay;
	private WeiboFriendsListAdapter mAdapter;
	private ListViewSideBar mSideBar;

	/**
	 * The most recently started fetch task; it is the only one detached in onBackPressed.
	 */
	WeiboFriendsListAsyncTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_friends_picker_layout);
		mListView = (ListView) findViewById(R.id.listview);
		mSideBar = (ListViewSideBar) findViewById(R.id.sideBar);
		mOverlay = (TextView) findViewById(R.id.tvLetter);
		mProgress= (ProgressBar)findViewById(R.id.progressbar);
		
		mListView.setTextFilterEnabled(true);
		
		mOverlay.setVisibility(View.INVISIBLE);
		// The task starts before mAdapter is created. onFetchComplete, which uses mAdapter, runs
		// later on the UI thread, after onCreate has returned.
		getWeiboFriendsList(false);
		mAdapter = new WeiboFriendsListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        //设置字母变化监听器
        mSideBar.setOnTouchingLetterChangedListener(this);
	}

	public void onRefresh(View v)
	{
	    // Forces a server fetch and shows the progress bar until onFetchComplete hides it.
	    getWeiboFriendsList(true); 
	}
	public void onBack(View v)
	{
	    onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		if(mTask != null)
		{
			// Detaching the listener stops a still-running task from calling onFetchComplete on an
			// activity that is finishing.
			mTask.setFetchFriendsCompleteListener(null);
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void getWeiboFriendsList(boolean refresh)
	{
		if(refresh)
		{
		    // Only a refresh shows the progress bar; the first, cache-backed load does not.
		    mProgress.setVisibility(View.VISIBLE);
		}
        // An AsyncTask instance can execute only once, so every load creates a new task and
        // replaces mTask.
        mTask = new WeiboFriendsListAsyncTask(refresh,this);
        mTask.execute();
	}

	@Override
	public void onFetchComplete(ArrayList<WeiboFriendInfo> result)
	{
		mProgress.setVisibility(View.GONE);
        mFriendsList = result;
        // A null result makes getCount return 0, so the list shows empty.
        mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onTouchingLetterChanged(String s)
	{
		Log.i(LOG_TAG,"index:"+s);
		//根据触摸的索引显示提示框(就是屏幕中间的那个字母)
		mOverlay.setText(s);
		mOverlay.setVisibility(View.VISIBLE);
		// Removing the pending hide before posting it again restarts the one-second timer, so the
		// overlay stays visible while the finger moves across letters.
		mHandler.removeCallbacks(mHideOverlay);
		//以后又延迟线程的情况下，安排新的动作稍后执行。
		mHandler.postDelayed(mHideOverlay, 1000);
		//让列表滚动到相应索引的位置
		if(alphaIndexer(s) >= 0)
		{
			// alphaIndexer returns -1 when no friend matches. For example, with py values starting
			// "a", "b" and "d", touching "c" leaves the list where it is.
			int position = alphaIndexer(s);
			mListView.setSelection(position);
		}
	}
	
	/**
	 * Created on the activity's thread, so mHideOverlay runs on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
	};
	private HideOverlayRunnable mHideOverlay = new HideOverlayRunnable();
	//隐藏屏幕中间的字母提示框
	private class HideOverlayRunnable implements Runnable
	{
		@Override
		public void run()
		{
			mOverlay.setVisibility(View.GONE);
		}
	}
	 /**
	   * 根据字母定位展示哪个数据
	    */
	   public int alphaIndexer(String s)
	   {
		   // Scans from the top and returns the first friend whose py starts with s. Because the
		   // list is sorted, that friend is the head of the letter's section. Returns -1 when the
		   // list is null or nothing matches.
		   int position = -1;
		   if (mFriendsList == null)
		   {
			   return position;
		   }
		   for (int i = 0; i < mFriendsList.size(); i++)
		   {
			   if (mFriendsList.get(i).py.startsWith(s))
			   {
				   position = i;
				   break;
			   }
		   }
		   return position;
	   }
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	 {
		// getView stores the screen name as the row's plain tag. The ViewHolder uses the keyed tag
		// R.id.tv_nick, so both fit on the same view.
		String screenName = (String) view.getTag();
	    // Falls back to userName when the tag is empty. A screen name "Alice" gives "@Alice ",
	    // whose trailing space separates the mention from text typed after it.
	    String at_user = TextUtils.isEmpty(screenName) ? "@" + mFriendsList.get(position).userName + " " : "@" + screenName + " ";
		Intent i = new Intent();
		i.putExtra("at", at_user);
		setResult(RESULT_OK, i);
		finish();
	 }

	public class WeiboFriendsListAdapter extends BaseAdapter
	{
		

		@Override
		public int getCount()
		{
			// getItem and getItemId return placeholders; rows are built from mFriendsList by
			// position.
			return mFriendsList == null ? 0 : mFriendsList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ViewHolder holder;
			if (view == null)
			{
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weibo_friends_list_item, parent, false);
				holder = new ViewHolder();
				view.setTag(R.id.tv_nick, holder);
				holder.tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);
				holder.tv_nick = (TextView) view.findViewById(R.id.tv_nick);
				holder.img_avatar = (ImageView)view.findViewById(R.id.friend_avatar);
			}
			else
			{
				// The holder is read back with the same key it was stored under at 425.
				holder = (ViewHolder) convertView.getTag(R.id.tv_nick);
			}

			// 当前的item需要展示的obj  
	        //获取分类首字母
			WeiboFriendInfo friend = mFriendsList.get(position);
			// The first character of py is the row's section letter.
			String catalog = friend.py.substring(0, 1);
			// A header shows on the first row and wherever the letter differs from the previous
			// row's. For py "an", "ao", "bo", headers appear at positions 0 and 2 only.
			if (position == 0)
			{
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);
			} 
			else
			{

				// 上一条的分类建首字母
				String lastCatalog = mFriendsList.get(position-1).py.substring(0, 1);
				// 判断上一条的分类索引字母和这一条的不同，就显示标明
				if (catalog.equals(lastCatalog))
				{
					holder.tv_catalog.setVisibility(View.GONE);
				} 
				else
				{
					holder.tv_catalog.setVisibility(View.VISIBLE);
					holder.tv_catalog.setText(catalog);
				}
			}
			holder.tv_nick.setText(friend.screenName);
			ImageManager.getInstance().showImageForWeiboComment(holder.img_avatar, friend.imgUrl);

			// Overwritten on every bind, so onItemClick reads the name of the friend currently
			// shown in a recycled view.
			view.setTag(friend.screenName);
			return view;
		}

		class ViewHolder
		{
			ImageView img_avatar;
			TextView tv_nick;
			TextView tv_catalog;
		}
	}
}
