/*
 * Shows hot keywords in a pull-to-refresh grid whose cells open ContentListActivity in keyword
 * mode. The keyword list lives in GlobalDataCache.mHotWordsList and is shared with later openings,
 * so a second visit reuses the earlier fetch and only asks the server when the list is empty or
 * the user pulls. HotWordsListApi results reach mApiListener, which refills that same list in
 * place and tells the adapter; the adapter reads the list directly and paints each cell in a
 * randomly chosen color.
 */
package com.jalrelia.client.ui.lists;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.misc.HotWordsListApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.Keyword;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.Log;

import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

public class HotWordsListActivity extends HipuBaseActivity
{
    private final static String LOG_TAG = HotWordsListActivity.class.getName();
    
    PullToRefreshGridView                mP2fGridView = null;
    GridView                             mGridView = null;
    View                                 mLoadingAnimation = null;
    LinkedList<Keyword>                  mKeywordsList = null;
    HotWordsAdapter                      mGridAdapter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.hotword_layout);
        mP2fGridView = (PullToRefreshGridView)findViewById(R.id.gridview);
        mP2fGridView.setOnRefreshListener(mPullListener);
        mGridView = mP2fGridView.getRefreshableView();
        mLoadingAnimation = findViewById(R.id.loadingAnimation);
        
        // initialize keywords list
        mKeywordsList = GlobalDataCache.getInstance().mHotWordsList;
        if(mKeywordsList == null)
        {
            mKeywordsList = new LinkedList<Keyword>();
            GlobalDataCache.getInstance().mHotWordsList = mKeywordsList;
        }
        
        mGridAdapter= new HotWordsAdapter();
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(LOG_TAG, "item "+position+" clicked");
                Intent intent = new Intent(getApplicationContext(), ContentListActivity.class);
                // keyword source
                intent.putExtra("source_type", APIConstants.NEWS_SOURCE_KEYWORD);
                // The position indexes the same list the adapter draws from.
                Keyword kw = mKeywordsList.get(position);
                intent.putExtra("keywords", kw.id);
                intent.putExtra("display", kw.display);
                // No create_channel extra is sent, so following the keyword there goes through
                // FocusKeywordActivity.
                startActivity(intent);
                
                ReportClickEvent report = new ReportClickEvent();
                report.reportClickHotWord(kw.display);
            }
        });
        
        // The loading animation only shows when there is nothing to display yet.
        if(mKeywordsList.size()< 1)
        {
            mLoadingAnimation.setVisibility(View.VISIBLE);
            refetchHotwords();
        }
        
        // Counted each time the screen is created, whether or not a fetch happens.
        ReportClickEvent report = new ReportClickEvent();
        report.reportClickHotWords();
    }
    
    public void onBack(View v)
    {
        this.finish();
    }
    
    private void refetchHotwords()
    {
        HotWordsListApi api = new HotWordsListApi(mApiListener);
        addTaskToList(api);
        api.dispatch();
    }
    
    PullToRefreshBase.OnRefreshListener<GridView> mPullListener = new PullToRefreshBase.OnRefreshListener<GridView>()
    {
       public void onRefresh(PullToRefreshBase<GridView> refreshView) 
       {
           refetchHotwords();
       }
    };
    
    BaseTaskListener mApiListener = new BaseTaskListener()
    {

        @Override
        public void onChildTaskFinish(BaseTask childTask) {
        }

        @Override
        public void onAllFinish(BaseTask rootTask) 
        {
            // The pull indicator and the loading animation end on success and failure alike.
            mP2fGridView.onRefreshComplete();
            mLoadingAnimation.setVisibility(View.GONE);
            
            if(!rootTask.getResult().isSuccessful())
            {
                int errCode = rootTask.getResult().getErrorCode();
                // network errors
                if(errCode == TaskConstants.NETWORK_ERROR
                        || errCode== TaskConstants.NETWORK_NOT_AVAILABLE)
                {
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT ).show();
                }
                return;
            }

            if(rootTask instanceof HotWordsListApi)
            {
                HotWordsListApi api = (HotWordsListApi)rootTask;
                if(api.getAPIResult().getErrorCode() == 0)
                {
                    LinkedList<Keyword> tempList = api.getResultList();
                    // A null or empty result keeps the old keywords on screen.
                    if(tempList!=null && tempList.size() > 0)
                    {
                        mKeywordsList.clear();
                        mKeywordsList.addAll(tempList);
                        mGridAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onCancel() {
        }
        
    };
    
    
    /**
     * Draws each keyword as a cell with a yellow or blue background chosen at random, seeded from
     * the current time.
     */
    class HotWordsAdapter extends BaseAdapter
    {
        Random rand= new Random();
        Drawable yellow = null;
        Drawable blue= null;
        
        public HotWordsAdapter()
        {
            Date d = new Date();
            rand.setSeed(d.getTime());
            // Each cell gets its own copy through the drawable's constant state, so cells do not
            // share one Drawable instance and its state.
            yellow = getResources().getDrawable(R.drawable.selector_hotword_yellow_bgd);
            blue = getResources().getDrawable(R.drawable.selector_hotword_blue_bgd);
        }

        @Override
        public int getCount() 
        {
            return (mKeywordsList!=null)?mKeywordsList.size():0;
        }

        @Override
        public Object getItem(int position) 
        {
            // Out-of-range positions and a null list give null rather than throwing.
            if(mKeywordsList!=null && position >= 0 && position<mKeywordsList.size())
                return mKeywordsList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // A recycled cell is reused; only its text and colors are set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_words_item, parent, false);
            }
            
            TextView tv = (TextView)convertView.findViewById(R.id.hotword);
            tv.setText(mKeywordsList.get(position).display);
            // nextInt(2) gives 0 or 1: 1 means yellow with brown text, 0 means blue with blue-grey
            // text. The choice is made on each call, so a cell's color can change when it is
            // redrawn.
            int r = rand.nextInt(2);
            if(r >0)
            {
            	// setBackground exists only from API level 16, so older versions use
            	// setBackgroundDrawable.
            	if(Build.VERSION.SDK_INT < 16)
            		tv.setBackgroundDrawable(yellow.getConstantState().newDrawable());
            	else
            		tv.setBackground(yellow.getConstantState().newDrawable());
                tv.setTextColor(Color.rgb(125,91,56));
            }
            else
            {
            	if(Build.VERSION.SDK_INT < 16)
            		tv.setBackgroundDrawable(blue.getConstantState().newDrawable());
            	else
            		tv.setBackground(blue.getConstantState().newDrawable());
                tv.setTextColor(Color.rgb(90,114,155));
            }
            return convertView;
        }

       
        
    }
    
}
