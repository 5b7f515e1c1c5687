/*
 * Screen for setting up offline download. The user picks how many docs to fetch per channel (saved
 * in the "hipu" preferences), whether to include images, and which channels to download, then
 * starts or stops the download. The choices live in the application-wide OfflineOptionData, so
 * they outlive this activity and are shared with the bound OfflineDownloadService, whose
 * startOfflineDownload the start button calls. Progress arrives as "com.jalrelia.client.offline"
 * broadcasts with "position", "progress" and "finished" extras. The channel list comes from cached
 * user channels or from a UserChannelListApi fetch.
 */
package com.jalrelia.client.ui.offline;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;

import java.util.LinkedList;

public class OfflineDownloadActivity extends HipuBaseActivity {
  SeekBar mSeekBar = null;  
  TextView mCountView = null;
  ImageView mChxImage = null;  // choose for image
  ImageButton mChxChannel = null;  // choose for channel
  Button mBtnControl = null;
  ListView mListview = null;
  LinkedList<Channel> mChannelsList = null;
  
  /**
   * Taken from the application object, so selections and counts set here are still there when the
   * activity is recreated.
   */
  OfflineOptionData mOptions = null;
  
  boolean mbAllSelected = false; 
  int mSelectedCount = 0;

  /* (non-Javadoc)
   * @see com.jalrelia.client.ui.HipuBaseActivity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.offline_download_layout);
    
    mOptions = HipuApplication.getApplication().mOfflineOptions;
    
    mChannelsList = GlobalDataCache.getInstance().getDefaultUserData().getUserChannels();
    
    // The list is rebuilt unless a download is running and holds at least the popular entry plus
    // one channel. Rebuilding resets selections to the popular entry alone. With no cached
    // channels, the fetch finishes later, and mApiListener rebuilds the list and refreshes the
    // adapter.
    if ( !mOptions.start || mOptions.channelList.size() < 2 ) {
      if ( mChannelsList.size() < 1 ) 
        fetchUserChannels();
      else
        initChannelList();
    }
    
    mSeekBar = (SeekBar)findViewById(R.id.seekCount);
    mCountView = (TextView)findViewById(R.id.txtCountPerChannel);
    mChxImage = (ImageView)findViewById(R.id.toggleImage);
    mChxChannel = (ImageButton)findViewById(R.id.btnCheckChannel);
    mListview = (ListView)findViewById(R.id.list);
    mBtnControl = (Button)findViewById(R.id.btnControl);
    
    if ( mOptions.start ) {
      mBtnControl.setText(R.string.stop);
      mBtnControl.setBackgroundResource(R.drawable.selector_btn_black_bgd);
    } 
    
    updateDownloadImageIcon();
   
    mListview.setAdapter(mAdapter);
    
    // Defaults to 20 when never saved. It is also copied into mOptions so the count is set even if
    // the bar is never moved.
    int count = getFetchDocCount();
    mSeekBar.setProgress(count);
    mCountView.setText(getString(R.string.count_per_channel, count));
    mOptions.countPerChannel = count;
    
    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        // Every change, including each step of a drag, is written to preferences at once with a
        // blocking commit.
        mOptions.countPerChannel = progress;
        saveFetchDocCount(progress);
        mCountView.setText(getString(R.string.count_per_channel, progress));
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      } 
    });
    
    for (int i=0; i<mOptions.channelList.size(); i++) {
      if ( ! mOptions.channelList.get(i).mbSelected ) {
        mbAllSelected = false;
        break;
      }
    }
    updateAllSelectIcon();
    
    Intent service = new Intent(this, OfflineDownloadService.class);
    // mService is set only later, in onServiceConnected, so it can still be null when the user
    // presses start.
    bindService(service, mServiceConn, Context.BIND_AUTO_CREATE);
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    
    if ( mAdapter != null ) {
      // Redraws rows so progress values changed while the screen was hidden show up.
      mAdapter.notifyDataSetChanged();
    }
    
    // Progress broadcasts update the screen only while this receiver is registered.
    registerReceiver(mReceiver, new IntentFilter("com.jalrelia.client.offline"));
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    super.onStop();
    
    unregisterReceiver(mReceiver);
    
    if ( mService != null ) {
      try{
        // Errors from unbinding are deliberately ignored.
        unbindService(mServiceConn);
      }catch( Exception e ) {
        
      }
    }
  }

  public void onDownloadImage(View view) {
    mOptions.includeImage = !mOptions.includeImage;
    updateDownloadImageIcon();
  }
  
  /**
   * Flips every entry to the new state and sets selectedChannelCount to the list size or 0, so the
   * counter matches the list.
   */
  public void onSelectAll(View view) {
    mbAllSelected = ! mbAllSelected;
    for (int i=0; i<mOptions.channelList.size(); i++) {
      mOptions.channelList.get(i).mbSelected = mbAllSelected;
    }
    updateAllSelectIcon();
    if ( mbAllSelected ) {
      mOptions.selectedChannelCount = mOptions.channelList.size();
    } else {
      mOptions.selectedChannelCount = 0;
    }
    mOptions.changed = true;
    mAdapter.notifyDataSetChanged();
  }
  
  private void updateDownloadImageIcon() {
    if (mOptions.includeImage) {
      mChxImage.setImageResource(R.drawable.sync_on);
    } else {
      mChxImage.setImageResource(R.drawable.sync_off);
    }
  }
  
  private void updateAllSelectIcon() {
    if (mbAllSelected) {
      mChxChannel.setBackgroundResource(R.drawable.allselect_on);
    } else {
      mChxChannel.setBackgroundResource(R.drawable.allselect_off);
    }  
  }
  
  /**
   * Rebuilds the list with the popular entry (id "-1", backed by the cached best-news list) first
   * and selected, then appends each user channel unselected. With 3 user channels this gives 4
   * entries and a selected count of 1.
   */
  private void initChannelList() {
    mOptions.channelList.clear();
    
    // popular news as first channels
    Channel popular = new Channel("-1", getString(R.string.popular_news), null, null);
    popular.newsList = GlobalDataCache.getInstance().mBestNewsList;
    OfflineChannel offChannel = new OfflineChannel(popular);
    offChannel.mbSelected = true;
    mOptions.selectedChannelCount = 1;
    mOptions.channelList.add(offChannel);
    
    if ( mChannelsList!=null ) {
      for (int i=0; i<mChannelsList.size(); i++) {
        mOptions.channelList.add(new OfflineChannel(mChannelsList.get(i)));
      }
    }
  }
  
  /**
   * Rows are read directly from mOptions.channelList by position.
   */
  BaseAdapter mAdapter = new BaseAdapter() {

    public int getCount() {
      return mOptions.channelList.size();
    }

    public Object getItem(int position) {
      return null;
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      if ( convertView == null ) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_channel_item, parent, false);
      }
      TextView name = (TextView)convertView.findViewById(R.id.txtTitle);
      ImageButton check = (ImageButton)convertView.findViewById(R.id.btnChoose);
      TextView progress = (TextView)convertView.findViewById(R.id.txtProgress);
      OfflineChannel channel = mOptions.channelList.get(position);
      name.setText(channel.mChannel.name);
      if ( channel.mbSelected ) {
        check.setBackgroundResource(R.drawable.keyword_on);
      } else {
        check.setBackgroundResource(R.drawable.keyword_off);
      }
      // A progress of 0 shows an empty label instead of "0%".
      if ( channel.mProgress > 0 ) {
        progress.setText(String.valueOf(channel.mProgress) + "%");
      } else {
        progress.setText("");
      }
      
      // The position is stored as the tag so the shared click listener knows which entry was
      // tapped. Recycled views get their tag rewritten on every bind.
      check.setTag(position);
      check.setOnClickListener(mClickListener);
      return convertView;
    }
  };
  
  View.OnClickListener mClickListener = new View.OnClickListener() {

    // Toggles one entry, moves selectedChannelCount by one to match, and redraws just that button
    // instead of the whole list.
    public void onClick(View v) {
      int pos = (Integer)v.getTag();
      OfflineChannel channel = mOptions.channelList.get(pos);
      if (channel.mbSelected) {
        channel.mbSelected = false;
        v.setBackgroundResource(R.drawable.keyword_off);
        mOptions.selectedChannelCount--;
      } else {
        channel.mbSelected = true;
        v.setBackgroundResource(R.drawable.keyword_on);
        mOptions.selectedChannelCount++;
      }
      mOptions.changed = true;
    }
  }; 
 
  BroadcastReceiver mReceiver = new BroadcastReceiver() {

    public void onReceive(Context context, Intent intent) {
      int pos = intent.getIntExtra("position", -1);
      int progress = intent.getIntExtra("progress", 0);
      boolean finished = intent.getBooleanExtra("finished", false);
      
      // A finished broadcast only resets the button text and shows a toast.
      if ( finished ) {
          mBtnControl.setText(R.string.start);
          Toast.makeText(OfflineDownloadActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
      } else if ( pos !=-1 && mAdapter != null ) {
        int first = mListview.getFirstVisiblePosition();
        int last = mListview.getLastVisiblePosition();
        // Only visible rows are updated in place: with first 3 and last 8, position 5 maps to
        // child 5 - 3 = 2.
        if ( pos>=first && pos<=last ) {
          View v = mListview.getChildAt(pos-first);
          if ( v != null ) {
            TextView txt = (TextView)v.findViewById(R.id.txtProgress);
            if ( txt != null ) {
              txt.setText(String.valueOf(progress) + "%");
            }
          }
        }
      }
      
    }
  };
  
  public void onBack(View v) {
    onBackPressed();
  }
  
  /**
   * Does nothing unless at least one channel is selected. When idle, it marks the download
   * started, clears the changed flag, zeroes all progress and asks the service to start; if the
   * service is not yet bound, only the state changes. When running, it stops instead.
   */
  public void onStart(View v) {
    if ( mOptions.selectedChannelCount >= 1 ) {
      if ( ! mOptions.start ) {
        mOptions.start = true;
        mOptions.changed = false;
        mBtnControl.setText(R.string.stop);
        mBtnControl.setBackgroundResource(R.drawable.selector_btn_black_bgd);

        for(int i=0; i<mOptions.channelList.size(); i++) {  
          mOptions.channelList.get(i).mProgress = 0;
        }
        mAdapter.notifyDataSetChanged();
        
        if ( mService != null )
          mService.startOfflineDownload();  
      } else {
        stopDownload();
      }
    }
  }
  
  /**
   * Only clears the start flag and restores the button.
   */
  private void stopDownload() {
    mOptions.start = false;
    mBtnControl.setText(R.string.start);
    mBtnControl.setBackgroundResource(R.drawable.selector_btn_blue_bgd);
  }
  
  /**
   * The task is registered with the activity's task list before it is dispatched; the result
   * arrives in mApiListener.
   */
  private void fetchUserChannels() {  
    UserChannelListApi task = new UserChannelListApi(mApiListener);
    this.addTaskToList(task);
    task.dispatch();
  }
  
  BaseTaskListener mApiListener = new BaseTaskListener() {

    public void onCancel() {
    }

    public void onChildTaskFinish(BaseTask childTask) {
    }

    public void onAllFinish(BaseTask task) {
      removeTaskFromList(task);

      if (task instanceof UserChannelListApi) {
        UserChannelListApi getChannelTask = (UserChannelListApi) task;
        // Both the task and the API result must succeed. On failure the channel list stays as it
        // was and nothing is refreshed.
        if (getChannelTask.getResult().isSuccessful()
            && getChannelTask.getAPIResult().isSuccessful()) {
          
          mChannelsList = getChannelTask.getResultList();
          // The fetched channels are stored in the global cache, so the next visit can build the
          // list without fetching.
          GlobalDataCache.getInstance().getDefaultUserData().addUserChannels(mChannelsList);
          
          initChannelList();
          mAdapter.notifyDataSetChanged();
        }
      }
    }
  };
  
  private OfflineDownloadService mService = null;
  
  ServiceConnection mServiceConn = new ServiceConnection() {

    public void onServiceConnected(ComponentName name, IBinder service) {
      mService = ((OfflineDownloadService.LocalBinder)service).getService();
    }

    public void onServiceDisconnected(ComponentName name) {
      mService = null;
    }
  };
  
  /**
   * Preferences file "hipu", key "count_per_channel", default 20; saveFetchDocCount writes the
   * same key.
   */
  private int getFetchDocCount() {
    SharedPreferences settings = getSharedPreferences("hipu", MODE_PRIVATE);
    return settings.getInt("count_per_channel", 20);
  }
  
  private void saveFetchDocCount(int value) {
    SharedPreferences sp = getSharedPreferences("hipu", MODE_PRIVATE);
    sp.edit().putInt("count_per_channel", value).commit();
  }
  
}
