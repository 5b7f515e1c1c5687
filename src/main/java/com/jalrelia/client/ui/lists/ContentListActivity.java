/*
 * Shows a news list for one of three source kinds (a channel, a keyword or a named source), chosen
 * by source_type from saved state or the launching intent. The source values are copied into one
 * Bundle that a news fragment and a weibo fragment share, and the bottom tab handlers swap those
 * fragments in fragment_container. The header button books a channel or follows a keyword: a
 * keyword either creates a channel at once or goes through FocusKeywordActivity, whose result
 * leads to creating a channel or to ChannelSelectActivity and adding the keyword to the chosen
 * channel. Every server call reports to mListener, which updates the buttons and, after a create,
 * turns this screen into a channel screen. For channel sources onCreate raises the cached
 * Channel's ref_count and onDestroy lowers it, writing the trimmed news list to the cache file
 * once a user channel's count drops below 1.
 */
package com.jalrelia.client.ui.lists;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.CreateChannelApi;
import com.jalrelia.client.api.channel.UpdateChannelsInfoApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.Keyword;
import com.jalrelia.client.data.News;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseFragmentActivity;
import com.jalrelia.client.ui.channel.ChannelEditActivity;
import com.jalrelia.client.ui.channel.ChannelSelectActivity;
import com.jalrelia.client.ui.channel.FocusKeywordActivity;
import com.jalrelia.client.ui.newslist.NewsListFragment;
import com.jalrelia.client.ui.weibo.WeiboListFragment;

import java.util.LinkedList;

public class ContentListActivity extends HipuBaseFragmentActivity
{
	private static final String LOG_TAG = ContentListActivity.class.getName();
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three child screens
	 * apart by them.
	 */
	private static final int KEYWORD_EDIT= 100;
	private static final int KEYWORD_FOCUS_OPTION= 200;
	private static final int KEYWORD_ADDTO_CHANNEL= 300;
	
	/**
	 * After a successful create in mListener this is replaced by the new channel's id.
	 */
	private String    mChannelId;
	private String    mChannelName = null;
	private Channel   mChannel = null;
	/**
	 * Keeps the id as first received, so the create report in mListener names the starting channel
	 * even after mChannelId has been replaced.
	 */
	private String    mOriginalChannelId = null;
	private Button    mBtnBook;
    private ImageButton mBtnEdit;
	private TextView mTvTitle;
	private boolean   mHideBookBtn = false;
	private String    mKeyword = null;
	/**
	 * The default is overwritten in onCreate by the saved value or the extra, which is null when
	 * absent.
	 */
	private String    mKeywordType = "token";
	private String    mSourcename = null;
	private String    mDisplay    = null;
	// 1: channel, 3: keyword, 6: source name
	private int       mSourceType = APIConstants.NEWS_SOURCE_CHANNEL; 
	/**
	 * When true, booking a keyword creates a channel straight away instead of opening
	 * FocusKeywordActivity, and updateTitle leaves the button text unchanged.
	 */
	private boolean   mbCreate = false;

	private TextView mBtnInfo = null;
	private TextView mBtnWeibo = null;
	
    /**
     * Both fragments are reused once made; mCurrentViewId is 0 for the news tab and 1 for the
     * weibo tab, starting at 0 because onCreate shows the news fragment.
     */
    private NewsListFragment    mNewsFragment = null;
    private WeiboListFragment   mWeiboFragment = null;
    private int                 mCurrentViewId = 0;
    /**
     * One bundle handed to both fragments, so news and weibo load the same source.
     */
    private Bundle              mArgs = null;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
	    super.onCreate(savedInstanceState); 
	    
	    mArgs = new Bundle();
	    
        setContentView(R.layout.content_list_layout); 
        
        // Saved state wins over the intent, so after recreation a channel created here comes back
        // by its new id and as a channel source.
        if(savedInstanceState!=null)
        {
            mChannelId = savedInstanceState.getString("channelid");
            // After recreation this is whatever mChannelId held when the state was saved.
            mOriginalChannelId = mChannelId;
            mChannelName = savedInstanceState.getString("channelname");
            mSourcename = savedInstanceState.getString("sourcename");
            mKeyword  = savedInstanceState.getString("keywords");
            mKeywordType = savedInstanceState.getString("keywordtype");
            mHideBookBtn = savedInstanceState.getBoolean("hide_book_button", false);
            mSourceType  = savedInstanceState.getInt("source_type",APIConstants.NEWS_SOURCE_CHANNEL);
            mDisplay     = savedInstanceState.getString("display");
            mbCreate     = savedInstanceState.getBoolean("create_channel", false);            
        }
        else
        {
		    Intent myIntent = getIntent();
		    mChannelId = myIntent.getStringExtra("channelid");
		    mOriginalChannelId = mChannelId;
		    mChannelName = myIntent.getStringExtra("channelname");
		    mSourcename = myIntent.getStringExtra("sourcename");
		    mKeyword  = myIntent.getStringExtra("keywords");
		    mKeywordType = myIntent.getStringExtra("keywordtype");
		    mHideBookBtn = myIntent.getBooleanExtra("hide_book_button", false);
		    mSourceType  = myIntent.getIntExtra("source_type",APIConstants.NEWS_SOURCE_CHANNEL);
		    mDisplay     = myIntent.getStringExtra("display");
		    mbCreate     = myIntent.getBooleanExtra("create_channel", false);
        }
	    
        // 0. create news fragment and save all params in bundle
        mNewsFragment= new NewsListFragment();
        // Only the keys the chosen source type needs are put; an unknown type gets just
        // source_type.
        mArgs.putInt("source_type", mSourceType);
        if(mSourceType ==  APIConstants.NEWS_SOURCE_CHANNEL)
        {
        	mArgs.putString("channelid", mChannelId);
            mArgs.putString("channelname", mChannelName);
        	// Paired with the decrement in onDestroy; a channel missing from the global cache gets
        	// no count here.
        	mChannel = GlobalDataCache.getInstance().getChannelById(mChannelId);
        	if(mChannel!=null)
        		mChannel.ref_count++;
        }
        else if(mSourceType == APIConstants.NEWS_SOURCE_KEYWORD)
        {
        	mArgs.putString("keywords",mKeyword);
        	mArgs.putString("display", mDisplay);
        	mArgs.putString("keywordtype", mKeywordType);
        	mArgs.putString("channelid", mChannelId);
        }
        else if(mSourceType == APIConstants.NEWS_SOURCE_SOURCE)
        {
        	 mArgs.putString("sourcename", mSourcename);
        	 mArgs.putString("display", mDisplay);
        }

        mNewsFragment.setArguments(mArgs);
        
	    // 1. put news fragment in
	    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mNewsFragment).commit();
	    // 2. init view header;
	    mTvTitle  = (TextView)findViewById(R.id.channel_title);
	    mBtnBook  = (Button)findViewById(R.id.button_book);
        mBtnEdit = (ImageButton) findViewById(R.id.button_edit);
	    if(mHideBookBtn)
	    {
	        mBtnBook.setVisibility(View.GONE);
	    }
	    // Must follow the findViewById calls, because updateTitle may hide or retext mBtnBook and
	    // show mBtnEdit.
	    updateTitle();
	    // 3. init bottom list
	    mBtnInfo = (TextView) findViewById(R.id.button_info);
	    mBtnWeibo = (TextView) findViewById(R.id.button_weibo);
	    // a recreated screen shows the tab it showed before
	    if(savedInstanceState!=null && savedInstanceState.getInt("current_view", 0) == 1)
	        onShowWeibo(null);
	} 
	
	/**
	 * Sets the title and the header buttons by source type. A channel shows its name, swaps the
	 * book button for the edit button when it is already a user channel, and hides the book button
	 * when booked by name; a keyword shows its display text and labels the button follow unless
	 * mbCreate; a named source hides the button.
	 */
	private void updateTitle()
	{
		if(mSourceType == APIConstants.NEWS_SOURCE_CHANNEL)
        {
		    if(mChannelName!=null)
			mTvTitle.setText(mChannelName);
		    // disable book button if we already bookmarked this channel
		    if(mChannelId!=null)
		    {
		        UserDataCache userData = GlobalDataCache.getInstance().getDefaultUserData();
		        if(userData!=null)
		        {
		            if(userData.isUserChannel(mChannelId))
		            {
		               disableBookButton();
		            }
		            // This test goes by channel name, while the one above goes by id.
		            if(userData.isChannelBooked(mChannelName))
		            {
		            	mBtnBook.setVisibility(View.GONE);
		            }
		        }
		    }
        }
        else if(mSourceType == APIConstants.NEWS_SOURCE_KEYWORD)
        {
        	mTvTitle.setText(mDisplay);
        	if(!mbCreate)
        		mBtnBook.setText(getString(R.string.follow));
        }
        else if(mSourceType == APIConstants.NEWS_SOURCE_SOURCE)
        {
        	mTvTitle.setText(mDisplay);
        	mBtnBook.setVisibility(View.GONE);
        }
	}
	
	
	/**
	 * Does nothing when the news tab is already showing; otherwise it highlights the news icon and
	 * puts the kept news fragment back.
	 */
	public void onShowInfo(View v)
    {
        if(mCurrentViewId != 0)
        {
            mCurrentViewId = 0;
            
            mBtnInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.content_list_news_h, 0, 0, 0);
            mBtnWeibo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.content_list_weibo, 0, 0, 0);
                
            if(mNewsFragment == null)
            {
                mNewsFragment = new NewsListFragment();
                mNewsFragment.setArguments(mArgs);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mNewsFragment).commit();
        }
        
    }
    

	/**
	 * Makes the weibo fragment on first use with the shared arguments and highlights the weibo
	 * icon.
	 */
	public void onShowWeibo(View v)
	{
        if(mCurrentViewId != 1)
        {
            mCurrentViewId = 1;
            mBtnInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.content_list_news, 0, 0, 0);
            mBtnWeibo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.content_list_weibo_h, 0, 0, 0);
                
            if(mWeiboFragment == null)
            {
                mWeiboFragment= new WeiboListFragment();
                mWeiboFragment.setArguments(mArgs);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mWeiboFragment).commit();
            
        }
	        
	}
	
	
	/**
	 * For a channel it asks the server to add the current channel to the user's list; for a
	 * keyword it creates a channel or asks how to follow it. Results arrive in mListener or
	 * onActivityResult.
	 */
	public void onBookChannel(View v)
	{
	    UserDataCache userData = GlobalDataCache.getInstance().getDefaultUserData();
	    // if user info not found, create a new one
        if(userData==null)
        {
            HipuAccount acc=GlobalDataCache.getInstance().getActiveAccount();
            // Without an active account with a positive userid nothing is booked.
            if(acc!=null && acc.userid > 0)
            {
                UserDataCache newUserData = new UserDataCache();
                newUserData.userid = acc.userid;
                GlobalDataCache.getInstance().addNewUserData(newUserData);
            }
            else
                return;
        }
        
	    if(mSourceType == APIConstants.NEWS_SOURCE_CHANNEL)
        {
	    	// The limit uses >=, so with a maximum of N a user who already has N channels is
	    	// refused.
	    	if(GlobalDataCache.getInstance().getDefaultUserData().getChannelsCount() >= HipuConstants.USER_MAX_CHANNEL_COUNT)
			{
				alertLimitReached();
				return;
			}
            // create channel
            CreateChannelApi api = new CreateChannelApi(mListener);
            String[] channels = { mChannelId };
            api.createWithExistChannel(channels);
            api.dispatch();
            addTaskToList(api);
        }
	    
	    // A keyword with mbCreate goes straight to creation; otherwise FocusKeywordActivity gets
	    // the display text and answers under KEYWORD_FOCUS_OPTION.
	    if(mSourceType == APIConstants.NEWS_SOURCE_KEYWORD)
	    {
	    	if(mbCreate)
	    		createChannelWithKeyword();
	    	else
	    	{
	    		Intent intent = new Intent(this, FocusKeywordActivity.class);
		        intent.putExtra("keyword", mDisplay);
		        startActivityForResult(intent, KEYWORD_FOCUS_OPTION);
		        overridePendingTransition(0, R.anim.push_up_in);
	    	}
	    }
	}
	
	public void onBack(View v)
    {
	    this.finish();
    }
   
	@Override
	protected void onResume()
	{
	    super.onResume();
	    // The flag is set elsewhere, for example by mListener after a create; the title is reread
	    // from the cached Channel so a rename shows, and the flag is not cleared here.
	    if(GlobalDataCache.getInstance().mHasChannelChange)
	    {
	        if(mChannel != null)
	        {
	            mTvTitle.setText(mChannel.name);
	        }
	    }
	}
    
	/**
	 * Used when the channel is already the user's and after a successful create: booking gives way
	 * to editing.
	 */
	private void disableBookButton()
	{
       mBtnBook.setEnabled(false);
       mBtnBook.setVisibility(View.GONE);
       mBtnEdit.setVisibility(View.VISIBLE);
	}

	/**
	 * After a keyword is added to a channel the button stays visible but cannot be pressed again.
	 */
	private void disableFocusButton()
	{
		mBtnBook.setEnabled(false);
	}
	
	public void onRefresh(View view) 
	{
		if(mCurrentViewId == 0)
			mNewsFragment.refreshData();
		else if(mCurrentViewId == 1)
			mWeiboFragment.refreshData();
	}
	
	/**
	 * mChannelId and mSourceType are read as they stand now, which after a successful create means
	 * the new channel.
	 */
	@Override
    protected void onDestroy ()  {
        super.onDestroy();
        if(mChannelId!=null && mSourceType == APIConstants.NEWS_SOURCE_CHANNEL)
        {
            Channel c = GlobalDataCache.getInstance().getChannelById(mChannelId);
            if(c!=null)
            {
                c.ref_count--;
                UserDataCache userData = GlobalDataCache.getInstance().getDefaultUserData();
                // Only a user channel that no other open screen still counts is written to the
                // cache file.
                if(userData.isUserChannel(mChannelId) && c.ref_count < 1)
                {
                    LinkedList<News> list = c.newsList;
                    if(list !=null && list.size() > 0)
                    {
                        // Example: docids [recommend_channel_a, n1, n2, n3, n4,
                        // recommend_channel_b, n5] lose index 0, leaving six; since six is more
                        // than 5, index 4 (recommend_channel_b) is removed too, so five items are
                        // saved.
                        News item = list.get(0);
                        
                        // drop recommendation entries before caching
                        if(item.docid.startsWith("recommend_channel"))
                            list.remove(0);
                        if(list.size() > 5)
                        {
                            News item5 = list.get(4);
                            if(item5.docid.startsWith("recommend_channel"))
                                list.remove(4);
                        }
                        userData.saveChannelToCacheFile(c);
                    }
                }
            }
        }
    }
	
	/**
	 * ChannelEditActivity answers under KEYWORD_EDIT.
	 */
	public void onEditChannel(View v)	
	{
        Intent intent = new Intent(this, ChannelEditActivity.class);
        intent.putExtra("channelid", mChannelId);
        startActivityForResult(intent, KEYWORD_EDIT);
    }
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After an edit returns OK the news tab reloads at once through refreshDataNow; the weibo
        // tab goes through onRefresh.
        if (requestCode == KEYWORD_EDIT && resultCode == RESULT_OK)
        {
            if(mCurrentViewId == 0)
                mNewsFragment.refreshDataNow();
            else
                onRefresh(null);
        }
        else if(requestCode == KEYWORD_FOCUS_OPTION)
        {   
        	// Any other result code, such as a cancel, does nothing.
        	switch(resultCode)
        	{
        	case FocusKeywordActivity.RESULT_ADD_TO_CHANNEL: // add keyword to an existing channel
        		selectChannel();
        		break;
        	case FocusKeywordActivity.RESULT_CREATE_CHANNEL: // create a new channel from the keyword
        		// The same >= limit as onBookChannel, checked before creating from the keyword.
        		if ( GlobalDataCache.getInstance().getDefaultUserData().getChannelsCount()
							>= HipuConstants.USER_MAX_CHANNEL_COUNT )
				{
					alertLimitReached();
					break;
				}
        		createChannelWithKeyword();
        		break;
        	default:
        		break;
        	}
        }
        else if(requestCode == KEYWORD_ADDTO_CHANNEL && resultCode == RESULT_OK )
        {
        	// A missing intent, id or user channel ends the flow without a message.
        	if(data == null)
        		return;

        	String channelid = data.getStringExtra("channelid");
        	if(channelid == null)
        		return;
        	
        	Channel c = GlobalDataCache.getInstance().getDefaultUserData().getChannelById( channelid );
        	if(c == null)
        		return;
        	
        	addKeywordToChannel(c);
        }
    }
	
	/**
	 * Refuses a name already used by one of the user's channels, ignoring case: display "Tech"
	 * matches an existing "tech" and only shows a toast. Otherwise it sends CreateChannelApi with
	 * the display text as name and mKeyword as keyword.
	 */
	private void createChannelWithKeyword()
	{
		LinkedList<Channel> channelList = GlobalDataCache.getInstance().getDefaultUserData().getUserChannels();
		
		boolean find = false;
		for(Channel c : channelList)
		{
			if(c.name!=null && c.name.equalsIgnoreCase(mDisplay))
			{
				find = true;
				break;
			}
		}
		if(find)
		{
			Toast.makeText( this, R.string.duplicated_channel_found, Toast.LENGTH_SHORT ).show();
		}
		else
		{
	        CreateChannelApi api = new CreateChannelApi(mListener);
	        api.createWithKeywords(mDisplay, mKeyword);
	        addTaskToList(api);
	        api.dispatch();
		}
        
	}
	
	/**
	 * Opens the channel picker, whose answer comes back under KEYWORD_ADDTO_CHANNEL. This check
	 * uses >, so a user at exactly the maximum can still pick a channel; adding a keyword adds no
	 * channel.
	 */
	private void selectChannel()
	{
		if ( GlobalDataCache.getInstance().getDefaultUserData().getChannelsCount() 
				> HipuConstants.USER_MAX_CHANNEL_COUNT )
		{
			alertLimitReached();
		}
		else
		{
			Intent intent = new Intent(this, ChannelSelectActivity.class);
	        startActivityForResult(intent, KEYWORD_ADDTO_CHANNEL);	
		}
	}
	
	/**
	 * The keyword (id mKeyword, display mDisplay) is appended to the cached Channel before the
	 * request, and the whole channel is then sent with UpdateChannelsInfoApi.
	 */
	private void addKeywordToChannel(Channel c)
	{
		Keyword keywd = new Keyword();
        keywd.display = mDisplay;
        keywd.id = mKeyword;
        if(c.keywords==null)
        	c.keywords = new LinkedList<Keyword>();
        c.keywords.add(keywd);
        
        UpdateChannelsInfoApi api = new UpdateChannelsInfoApi(mListener);
        api.addChannelInfo(c);
        addTaskToList(api);
        api.dispatch();
	}
	
    private void alertLimitReached()
	{
		new AlertDialog.Builder(this)
		.setMessage(R.string.channel_number_exceed)
		.setTitle(R.string.create_channel_failed)
		.setCancelable(true)
		.setNegativeButton(R.string.cancel, null)
		.create().show();
	}


    
	/**
	 * Shared by every request this screen sends: it removes the finished task, reports network
	 * failures, then branches on the task's type.
	 */
	BaseTaskListener mListener = new BaseTaskListener()
    {

        @Override
        public void onChildTaskFinish(BaseTask childTask) 
        {     
        }

        @Override
        public void onAllFinish(BaseTask rootTask) 
        {
            removeTaskFromList(rootTask);

            // Failures with other error codes end silently.
            if(!rootTask.getResult().isSuccessful())
            {
                int errCode = rootTask.getResult().getErrorCode();
                // network errors
                if(errCode == TaskConstants.NETWORK_ERROR
                        || errCode== TaskConstants.NETWORK_NOT_AVAILABLE)
                {
                    Toast.makeText( ContentListActivity.this, R.string.network_error, Toast.LENGTH_LONG ).show();
                }
                return;
            }

            if(rootTask instanceof CreateChannelApi)	{
            	CreateChannelApi api = (CreateChannelApi)rootTask;
        	    ReportClickEvent rce = new ReportClickEvent();
        	    // The report is sent with whatever API error code came back, before it is checked.
        	    rce.reportCreateChannel(mOriginalChannelId, mKeyword, "docListView", api.getAPIResult().getErrorCode());
                if ( api.getAPIResult().getErrorCode() == 0 )  {
                    disableBookButton();
                    Toast.makeText(ContentListActivity.this, R.string.operation_succ, Toast.LENGTH_SHORT ).show();
                    LinkedList<Channel> arrList = api.getResultList();
                    // The first returned channel becomes this screen's channel; switching
                    // mSourceType makes onSaveInstanceState and onDestroy treat the screen as a
                    // channel from now on.
                    if(arrList!=null && arrList.get(0)!=null)
                    {
                    	Channel c = arrList.get(0);
                    	mChannelId = c.id;
                    	mSourceType = APIConstants.NEWS_SOURCE_CHANNEL;
                    	// The new channel starts with the items already loaded in the news
                    	// fragment, and the flags tell other screens to reload.
                    	c.newsList = mNewsFragment.getNewsList();
                    	updateChannelImage(c);
                        GlobalDataCache.getInstance().getDefaultUserData().addUserChannel(c);
                        GlobalDataCache.getInstance().mHasChannelChange = true;
                        GlobalDataCache.getInstance().mPopularNewsChanged = true;
                    }
                    else
                    {
                    	// Reached when the API reports code 0 but returns no channel.
                    	Toast.makeText(ContentListActivity.this, R.string.create_channel_failed, Toast.LENGTH_SHORT ).show();
                    }
                }
            }
            else if( rootTask instanceof UpdateChannelsInfoApi )
            {
            	UpdateChannelsInfoApi api = (UpdateChannelsInfoApi)rootTask;
                if ( api.getAPIResult().getErrorCode() == 0 )  {
                	disableFocusButton();
                    Toast.makeText(ContentListActivity.this, R.string.operation_succ, Toast.LENGTH_SHORT ).show();
                }
                else
                {
                	Toast.makeText(ContentListActivity.this, R.string.operation_fail, Toast.LENGTH_SHORT ).show();
                }
            }
        }
        
        // Takes the image of the first news item that has one: items [no image, A, B] give A.
        private void updateChannelImage(Channel c)
        {
            if(c==null || c.newsList==null) 
                return;
            for(News item : c.newsList)
            {
                if(item.image!=null)
                {
                    c.image = item.image;
                    GlobalDataCache.getInstance().mHasChannelImageChanged = true;
                    break;
                }
            }
        }

        @Override
        public void onCancel() {}
        
    };
    
    /**
     * Saves the current values rather than those received, so a created channel survives
     * recreation as a channel; current_view lets onCreate restore the weibo tab.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("channelid", mChannelId);
        savedInstanceState.putString("channelname", mChannelName);
        savedInstanceState.putString("sourcename", mSourcename);
        savedInstanceState.putString("keywords", mKeyword);
        savedInstanceState.putString("keywordtype", mKeywordType);
        savedInstanceState.putString("display", mDisplay);
        savedInstanceState.putBoolean("hide_book_button", mHideBookBtn);
        savedInstanceState.putBoolean("create_channel", mbCreate);
        savedInstanceState.putInt("source_type", mSourceType);
        savedInstanceState.putInt("current_view", mCurrentViewId);
    }

}
