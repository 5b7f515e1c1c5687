/*
 * A fragment that shows the user's subscribed channels in a pull-to-refresh grid, with an "add
 * channel" tile first and one tile per channel after it. On creation it reads the active account
 * and its cached UserDataCache, and dispatches either a channel-list fetch or a hidden-account
 * creation. Every server call reports to the single mListener, which branches on the task type: it
 * merges fetched channels into the cache, removes deleted ones, or sets up a new account. An
 * edit-mode flag decides whether tapping a tile deletes that channel or opens it. The
 * GlobalDataCache change flags are checked on resume to refetch or redraw.
 */
package com.jalrelia.client.ui.lists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIErrorCode;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.channel.DeleteChannelApi;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseFragmentActivity;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.RefreshControlUtil;

import java.util.LinkedList;
import java.util.List;

public class UserChannelListFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = UserChannelListFragment.class.getName();
    PullToRefreshGridView mP2fGridView = null;
    private GridView mGrid = null;
    private UserChannelListAdapter mAdapter = null;
    private View mLoadingAnimation = null;
    private boolean mbEditMode = false;
    private String mDeleteChannelId = null;
    /**
     * Stays -1 while no account with a user id exists; onCreateView loads channels only when this
     * is above -1.
     */
    private int mUserId = -1;
    private UserDataCache mUserData;
    /**
     * Counts fetches made because the cache is empty or the session timed out, and both paths stop
     * at 4. It is only ever increased, so one fragment instance makes at most four such retries in
     * its lifetime.
     */
    private int mRetryTime = 0;
    /**
     * The list the adapter draws from; it is taken from mUserData.getUserChannels() and reassigned
     * after each successful fetch.
     */
    private LinkedList<Channel> mChannelList = null;
    private HipuBaseFragmentActivity mActivity = null;
    Button mBtnEdit = null;
    boolean mbGridViewInited = false;

    @Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container,
  			Bundle savedInstanceState) {
  		super.onCreateView(inflater, container, savedInstanceState);
  		mActivity = (HipuBaseFragmentActivity) getActivity();
  		View v = inflater.inflate(R.layout.user_channel_list_layout,
  				container, false);
  		mP2fGridView = (PullToRefreshGridView) v
  				.findViewById(R.id.grid_channels);
  		// The wrapped GridView gets the adapter and the click listener; the outer view handles
  		// only the pull gesture.
  		mGrid = mP2fGridView.getRefreshableView();
  		//set loading animation view
  		mLoadingAnimation = v.findViewById(R.id.loadingAnimation);
  		// init Pull2Fresh view.
  		initP2fView();
  		// Runs after mLoadingAnimation is looked up, because it may make that view visible when
  		// the cached list is empty.
  		getUserAndCache();

  		// read local cache and check channel timestamp.
  		if (mUserId > -1) {
  			Log.e(LOG_TAG, "user id > -1");
  			getUserChannelList();
  		}

  		mAdapter = new UserChannelListAdapter();
  		mGrid.setAdapter(mAdapter);
  		mGrid.setOnItemClickListener(mClickListener);

  		v.findViewById(R.id.button_recommend).setOnClickListener(this);
  		mBtnEdit = (Button) v.findViewById(R.id.button_edit);
  		mBtnEdit.setOnClickListener(this);

  		return v;
  	}
    
    /**
     * Picks the default user data and, if there is none, restores it from file once and reads it
     * again. With a user id and data present it takes the cached channels; otherwise it starts a
     * hidden-account creation, whose result reaches mListener.
     */
    private void getUserAndCache() {
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		mUserData = GlobalDataCache.getInstance().getDefaultUserData();

		if (mUserData == null) {
			Log.i(LOG_TAG, "userData null encountered, going to restore user data from cache file");
			GlobalDataCache.getInstance().restoreUserDataFromFile();
			mUserData = GlobalDataCache.getInstance().getDefaultUserData();
		}
		if (acc.userid != -1 && mUserData != null) {
			mUserId = acc.userid;
			mChannelList = mUserData.getUserChannels();
			if (mChannelList == null || mChannelList.size() < 1) {
				mLoadingAnimation.setVisibility(View.VISIBLE);
				Log.i(LOG_TAG, "channel list empty, show loading animation");
			} else {
				Log.i(LOG_TAG, "Channel List not empty");
			}
		} else {
			Log.w(LOG_TAG, "user data = null encounter");
			CreateHideAccountApi api = new CreateHideAccountApi(mListener);
			api.dispatch();
			// Registering the task with the activity pairs with removeTaskFromList in
			// mListener.onAllFinish.
			mActivity.addTaskToList(api);
		}
	}
    
    private void initP2fView() {
		mP2fGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						fetchChannelsFromServer();
					}
				});
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset so that a re-attached fragment starts in normal mode rather than delete mode.
        mbEditMode = false;   
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if (mbEditMode) {
            // Inside this branch mbEditMode is true, so the ternary always yields cancel_edit; the
            // else branch likewise always yields edit_channels, matching what onEditChannels sets.
            mBtnEdit.setText(mbEditMode ? getString(R.string.cancel_edit)
                    : getString(R.string.done));
            mBtnEdit.setBackgroundResource(R.drawable.selector_btn_blue_bgd);
        } else {
            mBtnEdit.setText(mbEditMode ? getString(R.string.cancel_edit)
                    : getString(R.string.edit_channels));
            mBtnEdit.setBackgroundResource(R.drawable.selector_btn_black_bgd);
        }
        
        // listen for action from elsewhere
        if (mAdapter != null && GlobalDataCache.getInstance().mHasChannelChange) {
            mAdapter.notifyDataSetChanged();
            //fetch channel from server
            fetchChannelsFromServer();
            GlobalDataCache.getInstance().mHasChannelChange = false;
            GlobalDataCache.getInstance().mHasChannelImageChanged= false;
        }else if( mAdapter != null && GlobalDataCache.getInstance().mHasChannelImageChanged )
        {
            mAdapter.notifyDataSetChanged();
            GlobalDataCache.getInstance().mHasChannelImageChanged= false;
        }
    }

    public void onEditChannels(View v) {
        // The redraw below is what shows or hides each tile's delete icon, since getView reads
        // this flag.
        mbEditMode = !mbEditMode;
        mBtnEdit.setText(mbEditMode ? getString(R.string.cancel_edit)
                : getString(R.string.edit_channels));
        mBtnEdit.setBackgroundResource(mbEditMode ? R.drawable.selector_btn_blue_bgd
                : R.drawable.selector_btn_black_bgd);
        mAdapter.notifyDataSetChanged();
    }

    public void onRecommendChannels(View v) {
        // Leaves edit mode before opening the add-channels screen, so the grid is in normal mode
        // on return.
        if (mbEditMode) {
            mbEditMode = false;
            mAdapter.notifyDataSetChanged();
        }
        Intent i = new Intent(mActivity, AddChannelsListActivity.class);
        startActivity(i);
        ReportClickEvent report = new ReportClickEvent();
        report.reportClickRecommend("recommend");
    }

    /**
     * With cached channels, a fetch happens only when RefreshControlUtil says the refresh interval
     * has passed. With no data or no channels it fetches every time, up to four calls; for example
     * mRetryTime 0 becomes 1 and fetches, and a fifth call with mRetryTime 4 does nothing.
     */
    private void getUserChannelList() {
        if (mUserData == null) {
            Log.e(LOG_TAG, "user data = null");
        }
        if (mUserData != null && mUserData.getChannelsCount() < 1) {
            Log.e(LOG_TAG, " channel count = 0");
        }
        if (mUserData != null && mUserData.getChannelsCount() >= 1) {
            if(RefreshControlUtil.checkNeedUpdateChannelList() )
            {
                Log.d(LOG_TAG, "fetch channel from server called because refresh time meet.");
                fetchChannelsFromServer();
            }
        } else {
            if (mRetryTime < 4) {
                mRetryTime++;
                Log.d(LOG_TAG, "fecth channel from server called");
                fetchChannelsFromServer();
            }
        }
    }

    /**
     * Grid position 0 is always the add tile, so channel i of mChannelList sits at position i + 1.
     */
    private class UserChannelListAdapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Channel c;
            ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The add tile is inflated fresh every time and convertView is ignored, so it never
            // carries a ViewHolder.
            if (position == 0) {
                convertView = inflater.inflate(R.layout.user_channel_list_item_add, parent, false);
            } else {
                // A recycled add tile has no holder under the channel_name tag, so it is replaced
                // by a fresh channel tile instead of being reused.
                if (convertView == null || convertView.getId() == R.id.add_new_channel) {
                    convertView = inflater.inflate(R.layout.user_channel_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.channel_name);
                    viewHolder.imgBackground = (ImageView) convertView
                            .findViewById(R.id.background_image);
                    viewHolder.imgDeleteFlag = (ImageView) convertView.findViewById(R.id.delete_icon);
                    // Records only the position the view was first built for; reused views keep
                    // the old value.
                    viewHolder.pos = position;
                    convertView.setTag(R.id.channel_name, viewHolder);
                }
                viewHolder = (ViewHolder) convertView.getTag(R.id.channel_name);
                if (viewHolder == null) {
                    Log.e(LOG_TAG, "strang error, get view tag from gridview item failed");
                    return convertView;
                }
                c = (Channel) getItem(position);
                if (c != null) {
                    viewHolder.tvTitle.setText(c.name);
                    if (mbEditMode) {
                        viewHolder.imgDeleteFlag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imgDeleteFlag.setVisibility(View.GONE);
                    }
                    viewHolder.imgBackground.setVisibility(View.VISIBLE);
                   // Called on every bind, including reused views, so a recycled tile gets the
                   // image of its new channel.
                   ImageManager.getInstance().showImageForView(viewHolder.imgBackground, c.image, 2);
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // One more than the channel count, for the add tile; with no list the grid shows only
            // the add tile, for example 3 channels give 4 tiles.
            int count = mChannelList == null ? 1 : mChannelList.size() + 1;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 and positions past the last channel return null; for example with 3
            // channels, positions 1 to 3 map to indexes 0 to 2.
            if (position == 0 || position >= (mChannelList.size() + 1)) {
                return null;
            } else {
                return mChannelList.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            // Matches the getItem offset, so the add tile gets id -1 and the first channel id 0.
            return position - 1;
        }

        /**
         * Caches the tile's child views so a rebind does not have to call findViewById again.
         */
        class ViewHolder {
            TextView tvTitle = null;
            ImageView imgBackground = null;
            ImageView imgDeleteFlag = null;
            int pos = -1;
        }
    }

    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The same tap deletes in edit mode and opens the channel otherwise.
            if (mbEditMode) {
                handleDeleteChannel(position);
            } else {
                handleShowChannel(position);
            }
        }
    };

    private void handleDeleteChannel(int position) {
        Channel chl;
        if (position == 0)// incase user click add channel button when in edit mode.
        {
            return;
        }
        chl = (Channel) mAdapter.getItem(position);
        // Kept in a field because the dialog's OK handler runs later and reads it through
        // doDeleteChannel; a new tap overwrites it.
        mDeleteChannelId = chl.id;
        Dialog dlg = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.delete_channel_dlg_title)
                .setMessage(getString(R.string.confirm_channel_delete, chl.name))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteChannel();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dlg.show();
    }

    private void doDeleteChannel() {
        if (mDeleteChannelId != null) {
            // todo: use a mask layer to show Loading .... indicator here. like
            // the add channel list.
            DeleteChannelApi api = new DeleteChannelApi(mListener);
            // The ids the server confirms come back in mListener's DeleteChannelApi branch, which
            // removes them from the cache.
            api.addDeleteChannel(mDeleteChannelId);
            api.dispatch();
            ReportClickEvent report = new ReportClickEvent();
            report.reportDeleteChannel(mDeleteChannelId);
        }
    }

    /**
     * Position 0 opens the same add-channels screen as the recommend button but reports
     * "addChannel" instead of "recommend".
     */
    private void handleShowChannel(int position) {
        if (position == 0) {
            Intent i = null;
            i = new Intent(mActivity, AddChannelsListActivity.class);
            startActivity(i);
            ReportClickEvent report = new ReportClickEvent();
            report.reportClickRecommend("addChannel");
        } else {
            Intent i = new Intent(mActivity, ContentListActivity.class);
            Channel c = (Channel) mAdapter.getItem(position);
            // The content screen receives the channel through these two extras.
            i.putExtra("channelid", c.id);
            i.putExtra("channelname", c.name);
            startActivity(i);
            
            // report click events
            ReportClickEvent report = new ReportClickEvent();
            report.reportListChannelNews(c.id, "userChannelListView");
        }
    }

    
    private void fetchChannelsFromServer() {
        // Re-read before each fetch because the login branch can install a new default
        // UserDataCache, and the result handler writes into mUserData.
        mUserData = GlobalDataCache.getInstance().getDefaultUserData();
        UserChannelListApi api = new UserChannelListApi(mListener);
        api.dispatch();
        mActivity.addTaskToList(api);
    }

    /**
     * Shared by every task this fragment starts: account creation, channel list, delete and login.
     * Task failures only produce a toast when the error is a network one; other failures just end
     * the animation and the refresh.
     */
    BaseTaskListener mListener = new BaseTaskListener() {
        @Override
        public void onAllFinish(BaseTask task) {
            mActivity.removeTaskFromList(task);
            if (!(task instanceof LoginApi)) {
                // Every task except a LoginApi ends the loading animation; the login branch
                // instead goes on to load channels.
                mLoadingAnimation.setVisibility(View.GONE);
            }
            // A channel fetch ends the pull to refresh, whether it failed or not.
            if (task instanceof UserChannelListApi) {
                mP2fGridView.onRefreshComplete();
            }
            if (!task.getResult().isSuccessful()) {
                int err = task.getResult().getErrorCode();
                if (err == TaskConstants.NETWORK_ERROR || err == TaskConstants.NETWORK_NOT_AVAILABLE) {
                    Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_LONG).show();   
                }
            } else {
                if (task instanceof UserChannelListApi) {
                    UserChannelListApi api = (UserChannelListApi) task;
                    // the session was rejected: retry shortly, after the background re-login,
                    // at most four times (mRetryTime), so a refused re-login ends the retries
                    if (api.getAPIResult().getErrorCode() == APIErrorCode.SESSION_TIMEOUT_ERROR_CODE) {
                        try {
                            // Blocks whatever thread delivers this callback for 300 ms before the
                            // retry.
                            Thread.sleep(300);
                        } catch (Exception e) {
                        }
                        if (mRetryTime < 4) {
                            mRetryTime++;
                            fetchChannelsFromServer();
                        }
                    } else {
                        List<Channel> channels = api.getResultList();
                        if (channels != null) {
                            // Merges into the cache first, then points mChannelList at the cache's
                            // list so the redraw shows the merged channels.
                            updateUserChannelsInCache(channels);
                            mChannelList = mUserData.getUserChannels();
                            mAdapter.notifyDataSetChanged();
                            // store last refresh date
                            RefreshControlUtil.saveUserChannelUpdateTime();
                            // save user data, this will write to file
                            GlobalDataCache.getInstance().saveUserDataToFile();
                        }
                    }
                } else if (task instanceof DeleteChannelApi) {
                    DeleteChannelApi api = (DeleteChannelApi) task;
                    // Each id that is returned is removed from the cache, and the grid is redrawn
                    // even when nothing came back.
                    String[] deleted = api.getResultList();
                    if (deleted != null) {
                        for (int i = 0; i < deleted.length; i++) {
                            mUserData.removeUserChannel(deleted[i]);
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                    GlobalDataCache.getInstance().saveUserDataToFile();
                } else if (task instanceof LoginApi) {
                    LoginApi api = (LoginApi) task;
                    int ret = api.getAPIResult().getErrorCode();
                    // An error code of 0 means the login worked: the account becomes active and
                    // gets an empty UserDataCache with its user id, and getUserChannelList then
                    // loads channels for it.
                    if (ret == 0) {
                        HipuAccount acc = api.getAccount();
                        if (acc != null) {
                            GlobalDataCache.getInstance().setActiveAccount(acc);
                            mUserData = new UserDataCache();
                            mUserData.userid = acc.userid;
                            GlobalDataCache.getInstance().addNewUserData(mUserData);
                            // after user ID got , load user channels list
                            getUserChannelList();
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (task instanceof CreateHideAccountApi
                            && ret == APIErrorCode.USERNAME_EXIST_ERROR_CODE) {

                    }
                }
            }
        }

        @Override
        public void onChildTaskFinish(BaseTask childTask) {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Holds 30 slots that start out null.
     */
    View[] frontViews = new View[30];

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_recommend) {
            onRecommendChannels(v);
        } else if (v.getId() == R.id.button_edit) {
            onEditChannels(v);
        }
    }
    
    /**
     * For each fetched channel that is already cached, it keeps the cached news list and update
     * time, and the cached image unless that channel needs an update. The cache's list is then
     * emptied and refilled with the fetched channels, so cached channels missing from the result
     * are dropped. For example, a cached channel "x" with image A that does not need an update
     * keeps A even if the server sends image B.
     */
    private void updateUserChannelsInCache(List<Channel> channels) {
        if (channels != null) {
            mUserData = GlobalDataCache.getInstance().getDefaultUserData();
            if (mUserData != null) {
                for (Channel c : channels) {
                    Channel tmp = mUserData.getChannelById(c.id);
                    if (tmp != null) {
                        // copy image data if this channel's image does not need
                        // to update.
                        if (!tmp.needUpdate()) {
                            c.image = tmp.image;
                        }
                        c.newsList = tmp.newsList;
                        c.mLastUpdateTime = tmp.mLastUpdateTime;
                    }
                } // for.
                // Clearing and refilling keeps the same list object that getUserChannels()
                // returns.
                mUserData.getUserChannels().clear();
                mUserData.getUserChannels().addAll(channels);
            }
        }
    }
    
    /**
     * Shows the pull-to-refresh indicator and fetches the list; the fetch's result ends the
     * indicator.
     */
    public void refreshChannelList() {
        // The pull indicator shown here is closed by onRefreshComplete when the UserChannelListApi
        // result reaches mListener, whether or not it succeeded.
        mP2fGridView.setRefreshing();
        fetchChannelsFromServer();
    }
}
