/*
 * Shows channel questions in a pull-to-refresh grid and lets the user toggle which ones are
 * selected. Pulling from the end sends the choices for the most recently loaded batch, plus any
 * toggles outside that batch, and appends the next batch the server returns. mQuestionList holds
 * every loaded question in order, with the latest batch at its tail. mRefreshedQuestionCount is
 * that batch's size, and mChangedItems holds the items toggled since the last fetch. Next requires
 * at least three selected items and passes their ids to the registration screen, whose RESULT_OK
 * is passed back to the caller.
 */
package com.jalrelia.client.ui.guide;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrelia.client.R;
import com.jalrelia.client.api.channel.AnswerChannelQuestionApi;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.widgets.UserChannelListItemView;
import com.jalrelia.client.util.JsonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideChannelSelectActivity extends HipuBaseActivity {
    private static final String LOG_TAG = UserGuideChannelSelectActivity.class.getName();

    /**
     * Used when starting the registration screen; onActivityResult reacts to any RESULT_OK without
     * checking the request code.
     */
    public static final int REQUEST_CODE = 105;

    PullToRefreshGridView mP2RGridView = null;
    GridView mGridView = null;
    ChannelQuestionListAdapter mAdapter = null;

    TextView mtxtTip = null;

    /**
     * Items toggled since the last fetch. Toggling the same item twice removes it again, and
     * contains and remove rely on ChannelQuestionItem.equals.
     */
    Vector<ChannelQuestionItem> mChangedItems = new Vector<ChannelQuestionItem>();

    // new comes question count
    int mRefreshedQuestionCount = 0;

    String mUsername = null;

    /**
     * The latest batch always occupies the last mRefreshedQuestionCount entries, and
     * fetchMoreQuestions reads them by index.
     */
    LinkedList<ChannelQuestionItem> mQuestionList = new LinkedList<ChannelQuestionItem>();

    JSONObject mUserAnswer = null;
    /**
     * One JSON object per fetch is appended here. Every request sends the whole array, so it
     * carries all earlier batches as well.
     */
    JSONArray mUserOptions = new JSONArray();

    private class ChannelQuestionListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // The adapter only ever creates UserChannelListItemView, so the cast below holds for
            // recycled views too.
            if (v == null) {
                v = new UserChannelListItemView(parent.getContext());
            }
            UserChannelListItemView itemView = (UserChannelListItemView) v;

            ChannelQuestionItem item = (ChannelQuestionItem) getItem(position);
            if( item != null ){
                itemView.setChannelName(item.name);

                ImageView imgV = itemView.getBackgroundImageView();
                ImageManager.getInstance().showImageForView(imgV, item.image, 2);
                itemView.showSelectFlag(item.selected);
            }
            // The item, or null past the end, is stored as the tag so the click listener can read
            // the clicked item from the view.
            v.setTag(item);

            return v;
        }

        @Override
        public int getCount() {
            return mQuestionList == null ? 0 : mQuestionList.size();
        }

        @Override
        public Object getItem(int position) {
            // Past the end of the list this returns null instead of throwing. LinkedList.get walks
            // the list, so each lookup is linear.
            return position >= mQuestionList.size() ? null : mQuestionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    /**
     * True from dispatch until the listener's onAllFinish; while it is set, a new pull only closes
     * the refresh indicator.
     */
    boolean mbLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_guide_channel_select_layout);

        List<ChannelQuestionItem> tmpList = (List<ChannelQuestionItem>) getIntent().getSerializableExtra(
                "questions");

        if (tmpList != null) {
            // preselect the first five questions
            for (int i = 0; i < 5 && i < tmpList.size(); ++i) {
                ChannelQuestionItem item = tmpList.get(i);
                item.selected = true;
            }
            mQuestionList.addAll(tmpList);
            mRefreshedQuestionCount = mQuestionList.size();
        }

        mUsername = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(mUsername)) {
            TextView txt = (TextView) findViewById(R.id.channel_tip);
            txt.setText(mUsername + ", " + getString(R.string.recommend_for_you));
        }

        // An "answer" extra is parsed as JSON. Without one, the default answer has gender -1 and
        // an empty roles array.
        String answer = getIntent().getStringExtra("answer");
        if (!TextUtils.isEmpty(answer)) {
            try {
                mUserAnswer = new JSONObject(answer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mUserAnswer = new JSONObject();
            JsonUtil.putIntToJson(mUserAnswer, "gender", -1);
            JsonUtil.putStringArray(mUserAnswer, "roles", new String[0]);
        }

        mP2RGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
        // Only pulling up at the bottom of the grid triggers onRefresh.
        mP2RGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mP2RGridView.setPullToRefreshOverScrollEnabled(true);

        mP2RGridView.setPullLabel( getString(R.string.load_more_channel_questions) );
        mP2RGridView.setReleaseLabel( getString(R.string.loading) );
        mP2RGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                if( !mbLoading ){
                    fetchMoreQuestions();
                } else {
                    // Ends the pull animation right away so the indicator does not stay shown
                    // while a request is already running.
                    mP2RGridView.onRefreshComplete();
                }
            }
        });
        
        mGridView = mP2RGridView.getRefreshableView();

        mAdapter = new ChannelQuestionListAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mClickListener);

        mtxtTip = (TextView) findViewById(R.id.channel_tip);
    }

    private void fetchMoreQuestions() {
        
        // update last refreshed question's result 
        JSONObject userLatestChoose = new JSONObject();
        int length = mQuestionList.size();
        // Records the latest batch: with 12 items and a batch of 4, indices 8 to 11 are written,
        // as qid mapped to int 1 or 0.
        for( int i = length - mRefreshedQuestionCount; i < length; i++ ){
            ChannelQuestionItem qs = mQuestionList.get(i); 
            JsonUtil.putIntToJson(userLatestChoose, qs.qid, qs.selected ? 1 : 0);
        }
        // Changed items already covered by the latest batch are skipped. Other toggled items are
        // added as the strings "1" or "0", found with a linear scan of the batch.
        for (ChannelQuestionItem item : mChangedItems) {
            
            boolean find = false;
            
            for( int i = length - mRefreshedQuestionCount; i < length; i++ ){
                ChannelQuestionItem qs = mQuestionList.get(i); 
                if( item.equals(qs)){
                    find = true;
                    break;
                }
            }
            
            if( !find ){
                JsonUtil.putStringToJson(userLatestChoose, item.qid, item.selected ? "1" : "0");
            }
        }        
        mUserOptions.put(userLatestChoose);
        
        try {
            // "ans" is replaced with the whole cumulative array each time.
            mUserAnswer.put("ans", mUserOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Cleared after its entries have been recorded, so the next fetch only sees new toggles.
        mChangedItems.clear();
        
        AnswerChannelQuestionApi api = new AnswerChannelQuestionApi(mApiListener);
        
        addTaskToList(api);
        
        api.setParam(mUserAnswer);
        api.dispatch();
        
        // Set after dispatch; it blocks further fetches until the listener clears it.
        mbLoading = true;
    }

    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChannelQuestionItem item = (ChannelQuestionItem) view.getTag();

            // The item is toggled only when the clicked view is a list item view; the change is
            // shown at once and tracked for the next fetch.
            if (view instanceof UserChannelListItemView) {
                UserChannelListItemView itemView = (UserChannelListItemView) view;
                
                item.selected = !item.selected;                
                itemView.showSelectFlag(item.selected);
                
                // A second toggle cancels the first, so an item that ends up back in its earlier
                // state is not sent as changed.
                if (mChangedItems.contains(item)) {
                    mChangedItems.remove(item);
                } else {
                    mChangedItems.add(item);
                }
            }
       }
    };

    BaseTaskListener mApiListener = new BaseTaskListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onChildTaskFinish(BaseTask childTask) {
        }

        @Override
        public void onAllFinish(BaseTask task) {
            // The task is removed and the loading flag cleared before any type check, so any
            // finished task frees the fetch guard.
            removeTaskFromList(task);
            mbLoading = false;

            if (task instanceof AnswerChannelQuestionApi ) {
                // The refresh indicator ends whether or not the request succeeded.
                mP2RGridView.onRefreshComplete();

                AnswerChannelQuestionApi api = (AnswerChannelQuestionApi) task;
                if (api.getResult().isSuccessful()
                        && api.getAPIResult().isSuccessful()) {
                    LinkedList<ChannelQuestionItem> list = api.getResultList();
                    if( list != null ){
                        // The new batch size becomes the refreshed count. With 10 existing items
                        // and 6 returned, the next fetch reads indices 10 to 15. An empty list
                        // sets the count to 0, so no batch entries are sent next time.
                        mRefreshedQuestionCount = list.size();                 
                        mQuestionList.addAll(list);
                        
                        if(mRefreshedQuestionCount > 0) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    public void onBack(View v) {
        ReportClickEvent report = new ReportClickEvent();
        report.reportClick("cancelChannelSelect",
                "channelQuestionPick");
        
        // Closes the screen through the default back handling without setting a result.
        super.onBackPressed();
    }

    public void onNext(View v) {

        LinkedList<String> selectedList = new LinkedList<String>();
        int selectedCount = 0;
        // Collects item.id, not qid, for each selected item across all loaded batches.
        for (ChannelQuestionItem item : mQuestionList) {
            if (item.selected) {
                selectedList.add(item.id);
                selectedCount += 1;
            }
        }

        // Fewer than three selections only shows a dialog and stays on the page.
        if (selectedCount < 3) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.select_3_channels)
                    .setNegativeButton(R.string.ok, null).create().show();
        } else {
            Intent intent = new Intent(this, UserGuideRegisterActivity.class);
            intent.putExtra("selectedChannels", selectedList);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Passes the success on, so UserGuideActivity's QUESTION_REQUEST_CODE handler finishes
            // the guide too.
            setResult(RESULT_OK);
            finish();
        }
    }
}
