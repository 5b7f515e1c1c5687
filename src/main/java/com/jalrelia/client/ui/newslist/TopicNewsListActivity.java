/*
 * Shows the news items of one topic in a list, with the topic item itself as the first row.
 * onCreate reads a News from the intent, packs its topic id and its topicNewsList ids into a
 * Bundle, and asks NewsDataSourceFactory for a topic data source, which reports back through
 * onFetchComplete. The adapter reads the data source's live LinkedList directly and inserts the
 * topic News at index 0 the first time it sees the list. Tapping a row opens NewsActivity and
 * shares the same list through GlobalDataCache. Long-pressing a non-header row opens a popup that
 * deletes or likes the item: local state and the database change at once, and a like is reverted
 * if the server's API result reports failure.
 */
package com.jalrelia.client.ui.newslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.doc.DeleteDocApi;
import com.jalrelia.client.api.doc.LikeDocApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.content.NewsActivity;
import com.jalrelia.client.util.CustomizedToastUtil;
import com.jalrelia.client.util.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/***
 * 
 * 针对专题二级列表的activity
 * 
 */
public class TopicNewsListActivity extends HipuBaseActivity implements NewsBaseDataSource.OnFetchCompleteListener {
    ListView mListView;
    TextView mTvTitle;
    /**
     * Taken from the "topic_id" extra; -1 means absent, and onCreate then falls back to the topic
     * News's own topicId.
     */
    int mTopicId;
    String mChannelId;
    /**
     * Built lazily on the first long press and reused afterwards, so its size is fixed by the
     * first press.
     */
    PopupWindow mPopupWindow = null;
    View mPopupContentView = null;
    View mProgress = null;
    /**
     * Holds "topicId" and "newsIds"; it configures the data source and is also forwarded to
     * NewsActivity.
     */
    Bundle mParams = null;
    /**
     * The topic item from the intent; the adapter places it at index 0 of the data source's list.
     */
    News mNewsData;

    /**
     * Stays null when the intent lacks the topic News or its id list, because onCreate then
     * returns before the adapter is attached.
     */
    NewsBaseDataSource mDataSource = null;
    BaseAdapter mAdapter = new BaseAdapter() {
        // Ensures the topic News is inserted into the data source's list only once, however often
        // getCount runs.
        boolean bInited = false;

        @Override
        public int getCount() {
            // The header is inserted into the data source's own list, not a copy, so click
            // positions, popup tags and list indices all line up. For example, 3 fetched items
            // become 4 entries with the topic at index 0.
            LinkedList<News> temp = mDataSource.getNewsList();
            if (temp == null) {
                temp = new LinkedList<News>();
            } else if (!bInited) {
                temp.add(0, mNewsData);
                bInited = true;
            }
            // A null list yields a count of 0, and the header is inserted once a non-null list
            // first appears.
            return temp.size();
        }

        @Override
        public Object getItem(int position) {
            LinkedList<News> temp = mDataSource.getNewsList();
            // Positions past the end of the list, or a missing list, give null rather than an
            // exception.
            if (temp != null && temp.size() > position) {
                return temp.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift whenever an item is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View res = null;
            Context ctx = parent.getContext();
            News data = (News) getItem(position);

            if (data == null) {
                res = null;
            } else if (position == 0 && !TextUtils.isEmpty(data.image)) {
                res = LayoutInflater.from(ctx).inflate(R.layout.topic_list_topic_item, parent, false);
                TextView text = (TextView) res.findViewById(R.id.title);
                ImageView image = (ImageView) res.findViewById(R.id.image);

                ImageView tIcon = (ImageView) res.findViewById(R.id.type_icon);
                // As named here, the variable comment holds the R.id.like view and shows the like
                // count, while like holds the R.id.comment view and shows the comment count.
                TextView comment = (TextView) res.findViewById(R.id.like);
                View comment_bgd = res.findViewById(R.id.topic_count_bgd);
                TextView like = (TextView) res.findViewById(R.id.comment);

                // A count below 1 hides the number and its background entirely, with GONE.
                if (data.commentCount < 1) {
                    like.setVisibility(View.GONE);
                    comment_bgd.setVisibility(View.GONE);
                } else {
                    like.setVisibility(View.VISIBLE);
                    like.setText(String.valueOf(data.commentCount));
                    comment_bgd.setVisibility(View.VISIBLE);
                }

                if (data.likeCount < 1) {
                    comment.setVisibility(View.GONE);
                } else {
                    comment.setVisibility(View.VISIBLE);
                    comment.setText(String.valueOf(data.likeCount));
                    // The filled icon marks items the user has liked; it is set on every bind
                    // because header rows are never recycled.
                    if (data.isLike) {
                        comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_on, 0, 0, 0);
                    } else {
                        comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                    }
                }

                text.setText(data.title);
                ImageManager.getInstance().showImageForView(image, data.image, 2);
                // The docid tag lets other code find the row's document from the view alone.
                res.setTag(data.docid);
            } else {
                // Only a view whose root id is R.id.topic_list_normal_item is recycled; any other
                // convertView is replaced by a freshly inflated normal row.
                if (convertView != null && convertView.getId() == R.id.topic_list_normal_item) {
                    res = convertView;
                } else {
                    res = LayoutInflater.from(ctx).inflate(R.layout.topic_list_news_item, parent, false);
                }
                ImageView image = (ImageView) res.findViewById(R.id.news_image);
                TextView title = (TextView) res.findViewById(R.id.news_title);
                TextView sourceView = (TextView) res.findViewById(R.id.news_source);
                TextView commentTv = (TextView) res.findViewById(R.id.news_comment_count);
                TextView likeTv = (TextView) res.findViewById(R.id.news_like_count);
                TextView timeView = (TextView) res.findViewById(R.id.news_time);
                if (data != null) {
                    // Documents found in GlobalDataCache's visited list get grey titles
                    // (160,160,160); unread ones get near-black titles (30,30,30).
                    if (isDocAlreadyReaded(data.docid)) {
                        title.setTextColor(Color.rgb(160, 160, 160));
                    } else {
                        title.setTextColor(Color.rgb(30, 30, 30));
                    }
                    title.setText(data.title);
                    sourceView.setText(data.source);

                    // INVISIBLE rather than GONE keeps the row's spacing stable when a count is
                    // below 1.
                    if (data.commentCount < 1) {
                        commentTv.setVisibility(View.INVISIBLE);
                    } else {
                        commentTv.setVisibility(View.VISIBLE);
                        commentTv.setText(String.valueOf(data.commentCount));
                    }

                    if (data.likeCount < 1) {
                        likeTv.setVisibility(View.INVISIBLE);
                    } else {
                        likeTv.setVisibility(View.VISIBLE);
                        likeTv.setText(String.valueOf(data.likeCount));

                        if (data.isLike) {
                            likeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_on, 0, 0, 0);
                        } else {
                            likeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                        }
                    }

                    // With no image, the view is hidden and its content freed, so a recycled row
                    // does not keep the previous item's picture.
                    if (data.image != null) {
                        image.setVisibility(View.VISIBLE);
                        ImageManager.getInstance().showImageForView(image, data.image, 3);
                    } else {
                        image.setVisibility(View.GONE);
                        ImageManager.getInstance().freeImageViewContent(image);
                    }
                    // The time is formatted with the cached server time offset, so it follows the
                    // server clock.
                    timeView.setText(TimeUtil.convertNewsTime(data.date, parent.getContext(),
                            GlobalDataCache.getInstance().mServerTimeOffset));
                }
                res.setTag(data.docid);
            }

            return res;
        }

    };

    AdapterView.OnItemClickListener mClickedListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent(TopicNewsListActivity.this, NewsActivity.class);
            // Because the header sits in the data list, the clicked position is also the item's
            // index in the list.
            final News data = (News) mAdapter.getItem(position);
            i.putExtra("news", data);
            i.putExtra("docid", data.docid);
            i.putExtra("index", position);
            i.putExtra("source_type", APIConstants.NEWS_SOURCE_TOPIC);
            i.putExtra("topic_id", data.topicId);
            i.putExtra("params", mParams);
            LinkedList<News> temp = mDataSource.getNewsList();
            // NewsActivity receives the same LinkedList object, header included, through
            // GlobalDataCache, so changes made there are visible here.
            GlobalDataCache.getInstance().mTempNewsList = temp;
            startActivity(i);

            ReportClickEvent rDoc = new ReportClickEvent();
            int firstItemPosition = mListView.getFirstVisiblePosition();
            int lastItemPosition = mListView.getLastVisiblePosition();
            // The loop below stops before lastItemPosition, so the last visible row is not
            // reported. For example, first 2 and last 6 give length 4 and ids for positions 2 to
            // 5. When length is 1 or less, null is reported.
            int length = lastItemPosition - firstItemPosition;
            String[] visibleDocIds = null;
            if (length > 1 && temp != null) {
                visibleDocIds = new String[length];

                for (int pos = firstItemPosition; pos < lastItemPosition; pos++) {
                    // The topic header is item 0 of the data list itself, so a list position is
                    // its list index.
                    if (pos >= 0 && pos < temp.size()) {
                        News news = temp.get(pos);
                        visibleDocIds[pos - firstItemPosition] = news.docid;
                    }
                }
            }

            rDoc.reportReadDoc(data.docid, mChannelId, null, "docListView", "topicNewsList", visibleDocIds);

        }
    };

    AdapterView.OnItemLongClickListener mItemLongclickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long itemId) {
            // The header row at position 0 gets no popup; returning false leaves the long press
            // unhandled.
            if (position != 0) {
                if (mPopupWindow == null) {
                    LayoutInflater inflater = (LayoutInflater) view.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mPopupContentView = inflater.inflate(R.layout.news_item_popup_window_layout, null);
                    Rect frame = new Rect();
                    // The popup width is the window's visible frame width at the time of the first
                    // long press.
                    view.getWindowVisibleDisplayFrame(frame);
                    DisplayMetrics metrics = HipuApplication.getApplication().getDisplayMetrics();
                    int height;
                    // Pixel heights are picked by exact density: 2.0 gives 120, 1.5 gives 90, and
                    // every other density gives 60.
                    if (metrics.density == 2.0f) {
                        height = 120;
                    } else if (metrics.density == 1.5) {
                        height = 90;
                    } else if (metrics.density == 1.0f) {
                        height = 60;
                    } else {
                        height = 60;
                    }
                    mPopupWindow = new PopupWindow(mPopupContentView, frame.width(), height);
                    mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_default));
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                }
                TextView deleteTv = (TextView) mPopupContentView.findViewById(R.id.txtDeleteNews);
                TextView likeTv = (TextView) mPopupContentView.findViewById(R.id.txtLikeNews);

                // The popup is shared by all rows, so the row position is stored on both actions
                // on each long press for the click listener to read.
                deleteTv.setTag(Integer.valueOf(position));
                likeTv.setTag(Integer.valueOf(position));
                deleteTv.setOnClickListener(mPopupWindowListener);
                likeTv.setOnClickListener(mPopupWindowListener);
                News news = (News) mAdapter.getItem(position);
                // A liked item gets the selector drawable on the like action.
                if (news.isLike) {
                    likeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_list_news_like, 0, 0, 0);
                }

                mPopupWindow.showAsDropDown(view);
                return true;
            }

            return false;
        }
    };

    View.OnClickListener mPopupWindowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position comes from the tag set when the popup was opened; it indexes the data
            // source's list directly.
            int pos = (Integer) v.getTag();
            News news = null;
            LinkedList<News> temp = mDataSource.getNewsList();
            if (temp.size() > pos && pos >= 0) {
                news = temp.get(pos);
            }

            if (v.getId() == R.id.txtDeleteNews) {
                //send delete message to server
                DeleteDocApi api = new DeleteDocApi(null);
                // The delete request is dispatched with no listener, so its outcome is not
                // checked; the item is removed locally right away.
                api.setParams(news.docid, mChannelId, 0, -1, false, String.valueOf(news.topicId));
                api.dispatch();

                ReportClickEvent reportDelete = new ReportClickEvent();
                reportDelete.reportDeleteDoc(news.docid, mChannelId, "newsListView");

                // Removing from the shared list shifts every later item up by one, and the
                // notifyDataSetChanged below redraws the rows.
                temp.remove(pos);

                CustomizedToastUtil.showRecommendDeletePrompt(v.getContext(), false);
                HipuDBUtil.removeOneNewsMetaData(news.docid);
            } else {
                //send like message to server
                LikeDocApi api = new LikeDocApi(mApiListener);
                api.setParams(news.docid, mChannelId);
                api.dispatch();

                ReportClickEvent reportLike = new ReportClickEvent();
                // The like is toggled locally before the server answers. For example, a liked item
                // with 5 likes becomes unliked with 4; mApiListener reverts this if the API result
                // fails.
                if (news.isLike == true) {
                    news.isLike = false;
                    news.likeCount--;
                    reportLike.reportDislikeDoc(news.docid, mChannelId, "newsListView");
                } else {
                    news.isLike = true;
                    news.likeCount++;
                    reportLike.reportLikeDoc(news.docid, mChannelId, "newsListView");

                    // This prompt appears only when liking, not when unliking.
                    CustomizedToastUtil.showRecommendDeletePrompt(v.getContext(), true);
                }

                // Stored under this activity's topic id, while revertLikeOperation stores under
                // the item's own topicId.
                HipuDBUtil.updateNewsLike(mTopicId, news);
            }
            // The popup is dismissed and the list redrawn after either action.
            mPopupWindow.dismiss();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    BaseTaskListener mApiListener = new BaseTaskListener() {

        @Override
        public void onChildTaskFinish(BaseTask childTask) {

        }

        @Override
        public void onAllFinish(BaseTask task) {
            // The finished task is removed from the activity's task list before its result is
            // checked.
            removeTaskFromList(task);

            // If the task itself failed, only a toast is shown and the optimistic like stays; only
            // a completed task whose API result reports failure triggers the revert.
            if (task.getResult().isSuccessful() == false) {
                Toast.makeText(TopicNewsListActivity.this, R.string.communication_error, Toast.LENGTH_LONG).show();
            } else {
                if (task instanceof LikeDocApi) {
                    LikeDocApi api = (LikeDocApi) task;
                    if (api.getAPIResult().isSuccessful() == false) {
                        if (task instanceof LikeDocApi) {
                            revertLikeOperation(api);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_news_list_layout);
        mListView = (ListView) findViewById(R.id.listview);
        mTvTitle = (TextView) findViewById(R.id.title);
        mProgress = findViewById(R.id.progress);

        // -1 marks a missing extra; it is replaced from the News below.
        mTopicId = getIntent().getIntExtra("topic_id", -1);
        mNewsData = (News) getIntent().getSerializableExtra("news");
        // Without the topic News or its id list, the activity stays on screen with an empty,
        // unbound list and no data source.
        if (mNewsData == null || mNewsData.topicNewsList == null) {
            return;
        }
        if (mTopicId == -1 && mNewsData != null) {
            mTopicId = mNewsData.topicId;
        }
        mChannelId = getIntent().getStringExtra("channelid");
        mParams = new Bundle();
        mParams.putInt("topicId", mTopicId);
        // Copies the topic's id list into an array so it can be stored in the Bundle.
        String[] newsIds = new String[mNewsData.topicNewsList.size()];
        for (int i = 0; i < mNewsData.topicNewsList.size(); i++) {
            newsIds[i] = mNewsData.topicNewsList.get(i);
        }
        mParams.putStringArray("newsIds", newsIds);

        // The data source is chosen by the topic source type and loads the items named in newsIds.
        mDataSource = NewsDataSourceFactory.getDataSource(APIConstants.NEWS_SOURCE_TOPIC, mParams);
        mDataSource.init(this, null);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(mItemLongclickListener);
        mListView.setOnItemClickListener(mClickedListener);
    }

    /**
     * Lets a view in the layout trigger the same back handling as the system back key.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mDataSource != null) {
            // Clears the fetch listener so later fetch callbacks no longer reach this activity
            // once it is leaving.
            mDataSource.setFetchListener(null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers setSelection until the list has been laid out; the stored position is
        // reset to -1 once it has been used.
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.setSelection(GlobalDataCache.getInstance().mLastNewsListPosition);
                GlobalDataCache.getInstance().mLastNewsListPosition = -1;
            }

        });
        // Redraws so read colours and like changes made in NewsActivity appear on return.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Undoes an optimistic like for the first item whose docid matches the API's docid. For
     * example, an item just liked to 6 goes back to unliked with 5, and the change is persisted
     * and redrawn.
     */
    private void revertLikeOperation(LikeDocApi api) {
        String docid = api.getDocid();
        LinkedList<News> temp = mDataSource.getNewsList();

        if (temp != null) {
            for (News data : temp) {
                if (TextUtils.equals(data.docid, docid)) {
                    if (data.isLike) {
                        data.isLike = false;
                        data.likeCount--;
                    } else {
                        data.isLike = true;
                        data.likeCount++;
                    }

                    HipuDBUtil.updateNewsLike(data.topicId, data);
                    break;
                }
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false when the visited list is null; otherwise it does a linear membership check.
     */
    private boolean isDocAlreadyReaded(String docid) {
        ArrayList<String> temp = GlobalDataCache.getInstance().mVisitedDocList;
        if (temp != null) {
            return temp.contains(docid);
        }
        return false;
    }

    @Override
    public void onFetchComplete(int startPos, boolean success, int errStrId) {
        // The progress view is hidden only when a fetch from position 0 completes, even if that
        // fetch failed.
        if (startPos == 0) {
            mProgress.setVisibility(View.GONE);
        }
        // Only a successful fetch refreshes the list; a failed one leaves the rows as they are.
        if (success) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
