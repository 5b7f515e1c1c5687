/*
 * Searches channels as the user types and lets them book results or the typed keyword itself. Each
 * text change dispatches a keyword search, and mApiListener replaces mChannelList with its result.
 * The adapter shows the typed keyword in row 0, a section title in row 1 and results from row 2
 * on. Book buttons toggle ids in mSelectedChannels, and onBack sends the selection as one create
 * request, finishing with RESULT_OK on success. Two fixed inputs switch on application modes
 * instead of searching.
 */
package com.jalrelia.client.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.CreateChannelApi;
import com.jalrelia.client.api.channel.SearchChannelForKeywordApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.lists.ContentListActivity;

import java.util.LinkedList;
import java.util.Vector;

public class SearchChannelActivity extends HipuBaseActivity implements
    View.OnClickListener {
  private static final String LOG_TAG = SearchChannelActivity.class.getName();

  /**
   * prefix marking a selected id as a keyword typed by the user instead of
   * the id of an existing channel
   */
  private static final String INPUT_KEYWORD_PREFIX = "zzzzzz";

  View mSearchResultContainer = null;
  ListView mListview = null;
  EditText medtKeyword = null;
  Button mbtnCancel = null;
  ProgressBar mProgress = null;

  /**
   * Results of the latest successful search; adapter row n maps to index n minus 2.
   */
  LinkedList<Channel> mChannelList = new LinkedList<Channel>();
  /**
   * Selected ids in selection order: channel ids as given, and typed keywords as
   * INPUT_KEYWORD_PREFIX plus the text, which is how onBack tells them apart.
   */
  Vector<String> mSelectedChannels = new Vector<String>();
  boolean mbBooked = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_view_layout);
    medtKeyword = (EditText) findViewById(R.id.edtKeyword);
    mListview = (ListView) findViewById(R.id.listSearch);
    mbtnCancel = (Button) findViewById(R.id.btnCancel);
    mProgress = (ProgressBar) findViewById(R.id.progress);

    mListview.setAdapter(mAdapter);
    mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Row 1 is the section title and opens nothing; row 0 opens a keyword news list from the
        // text in its tag, and other rows open the Channel stored in theirs.
        if (position != 1) {
          Intent i = new Intent(SearchChannelActivity.this, ContentListActivity.class);
          if (position == 0) {
            i.putExtra("source_type", APIConstants.NEWS_SOURCE_KEYWORD);
            i.putExtra("keywords", (String)view.getTag());
            i.putExtra("display", (String)view.getTag());
            ReportClickEvent report = new ReportClickEvent();
            report.reportListWordNews((String)view.getTag(), null, null, "searchChnlForKeywordView");
          } else {
            i.putExtra("source_type", APIConstants.NEWS_SOURCE_CHANNEL);
            Channel c = (Channel) view.getTag();
            i.putExtra("channelid", c.id);
            i.putExtra("channelname", c.name);
            ReportClickEvent report = new ReportClickEvent();
            report.reportListChannelNews(c.id, "searchChnlForKeywordView");
          }
          startActivity(i);
        }
      }
    });

    medtKeyword.addTextChangedListener(mWatcher);
  }

  private TextWatcher mWatcher = new TextWatcher() {
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Empty text clears the results; the two mode inputs, compared ignoring case, enable a mode
      // without searching; any other text starts a search.
      if (s != null && s.length() > 0) {
        if (s.toString().equalsIgnoreCase("hipu1234hipu")) {
          HipuApplication.getApplication().setReportEnabled(true);
          Toast toast = Toast.makeText(SearchChannelActivity.this,
              "内部报告模式已激活，在分享界面中选择内部报告", Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        } else if (s.toString().equalsIgnoreCase("hipu1234test")) {
          HipuApplication.getApplication().setTestEnabled(true);
          Toast toast = Toast.makeText(SearchChannelActivity.this,
              "测试模式已激活，请查看Setting UI", Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        } else {
          showSearchResult(s);
          // Refreshing now lets row 0 show the new keyword before the search result arrives.
          mAdapter.notifyDataSetChanged();
        }
      } else {
        // With the text also empty, getCount drops to 0.
        mChannelList.clear();
        mAdapter.notifyDataSetChanged();
      }
    }
  };

  BaseAdapter mAdapter = new BaseAdapter() {
    // With results, the rows are keyword, section title and channels, so 3 channels give 5 rows;
    // with no results but some text, only the keyword row shows.
    public int getCount() {
      return mChannelList.size() > 0 ? mChannelList.size() + 2 :
        (medtKeyword.getText().toString().length() > 0? 1: 0);
    }

    public Object getItem(int position) {
      // Rows 0 and 1 have no backing Channel.
      if (position > 1)
        return mChannelList.get(position - 2);
      return null;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater
          .from(parent.getContext());

      // Rows 0 and 1 are always inflated fresh; channel rows reuse a recycled view only when its
      // id is R.id.search_result_item.
      if (position == 0) {
        convertView = inflater.inflate(R.layout.search_match_item, parent, false);
      } else if (position == 1) {
        convertView = inflater.inflate(R.layout.search_section_title, parent, false);
      } else {
        if (convertView == null || convertView.getId() != R.id.search_result_item) {
          convertView = inflater.inflate(R.layout.search_match_item, parent, false);
        }
      }

      if (position != 1) {
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
        TextView txtChannelTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        TextView txtChannelKeywords = (TextView) convertView.findViewById(R.id.txtWords);
        Button btnBook = (Button) convertView.findViewById(R.id.btnBook);
        ImageView imgBookedFlag = (ImageView) convertView.findViewById(R.id.imgBookedFlag);
        // All book buttons share the activity's onClick, which reads the row id from the button
        // tag set below.
        btnBook.setOnClickListener(SearchChannelActivity.this);
        String channelTitle = null;
        String id = null;

        if (position == 0) {
          String keyword = medtKeyword.getText().toString();
          txtChannelTitle.setText(keyword);
          convertView.setTag(keyword);
          channelTitle = keyword;
          // The prefix marks this row as a new keyword, so onBack sends it in the keyword array
          // instead of as a channel id.
          id = INPUT_KEYWORD_PREFIX + keyword;
        } else {
          Channel c = (Channel) getItem(position);
          ImageManager.getInstance().showImageForView(imgIcon, c.image, 4);
          txtChannelTitle.setText(c.name);
          // Joins the keyword display names with commas and no trailing comma; a, b and c become
          // a,b,c.
          StringBuilder builder = new StringBuilder();
          int keyword_len = c.keywords.size();
          for (int i = 0; i < keyword_len; i++) {
            builder.append(c.keywords.get(i).display);
            if (i < keyword_len - 1) {
              builder.append(",");
            }
          }
          txtChannelKeywords.setText(builder.toString());
          convertView.setTag(c);
          channelTitle = c.name;
          id = c.id;
        }

        btnBook.setTag(id);
        // The label follows the current selection, so a recycled row shows the right state.
        if (mSelectedChannels.contains(id)) {
          btnBook.setText(R.string.cancel);
          btnBook.setBackgroundResource(R.drawable.btn_cancel_add);
        } else {
          btnBook.setText(R.string.book);
          btnBook.setBackgroundResource(R.drawable.btn_add);
        }
        // Rows whose title matches one of the user's channel names hide the button and show the
        // booked flag instead.
        if (channelBooked(channelTitle)) {
          btnBook.setVisibility(View.GONE);
          imgBookedFlag.setVisibility(View.VISIBLE);
        } else {
          btnBook.setVisibility(View.VISIBLE);
          imgBookedFlag.setVisibility(View.GONE);
        }
      }
      return convertView;
    }
  };

  BaseTaskListener mApiListener = new BaseTaskListener() {
    public void onCancel() {
    }

    public void onChildTaskFinish(BaseTask childTask) {
    }

    // Unregisters the finished task, then handles whichever of the two request types it was.
    public void onAllFinish(BaseTask task) {
      removeTaskFromList(task);
      if (task instanceof SearchChannelForKeywordApi) {
        // Only error code 0 replaces the results; a failed search leaves the previous list on
        // screen.
        if (task.getResult().getErrorCode() == 0) {
          SearchChannelForKeywordApi api = (SearchChannelForKeywordApi) task;
          LinkedList<Channel> channels = api.getResultList();
          mChannelList.clear();
          mbtnCancel.setText(R.string.cancel);
          mbtnCancel.setBackgroundResource(R.drawable.selector_btn_black_bgd);

          if (channels != null) {
            mChannelList.addAll(channels);
          }
          mAdapter.notifyDataSetChanged();
        }
      } else if (task instanceof CreateChannelApi) {
        // Creation needs both the task result and the API result to succeed; on either failure the
        // button is re-enabled and the progress hidden, so the user can try again.
        if (!task.getResult().isSuccessful()) {
          mbtnCancel.setEnabled(true);
          showCreateProgress(false);
          Toast.makeText(SearchChannelActivity.this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
        } else {

          CreateChannelApi api = (CreateChannelApi) task;
          if (api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
            Toast.makeText(SearchChannelActivity.this, R.string.operation_succ, Toast.LENGTH_SHORT).show();
            // Set before finish so the calling activity receives it, and mHasChannelChange is
            // raised in the shared cache.
            setResult(RESULT_OK);
            LinkedList<Channel> list = api.getResultList();
            if (list != null) {
              GlobalDataCache.getInstance().getDefaultUserData().addUserChannels(list);
            }

            GlobalDataCache.getInstance().mHasChannelChange = true;
            SearchChannelActivity.this.finish();
          } else {
            Toast.makeText(SearchChannelActivity.this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
            mbtnCancel.setEnabled(true);
            showCreateProgress(false);
          }
        }
      }
    }
  };

  /**
   * Toggles the clicked row's id and relabels that button; the bottom button reads done while
   * anything is selected and cancel otherwise.
   */
  public void onClick(View v) {
    String channelId = (String) v.getTag();
    if (mSelectedChannels.contains(channelId)) {
      ((Button) v).setText(R.string.book);
      v.setBackgroundResource(R.drawable.btn_add);
      mSelectedChannels.remove(channelId);
    } else {
      ((Button) v).setText(R.string.cancel);
      v.setBackgroundResource(R.drawable.btn_cancel_add);
      mSelectedChannels.add(channelId);
    }
    if (mSelectedChannels.size() > 0) {
      mbtnCancel.setText(R.string.done);
      mbtnCancel.setBackgroundResource(R.drawable.selector_btn_blue_bgd);
    } else {
      mbtnCancel.setText(R.string.cancel);
      mbtnCancel.setBackgroundResource(R.drawable.selector_btn_black_bgd);
    }
  }

  /**
   * Reports a non-empty search word, then cancels when nothing is selected or submits the
   * selection when it fits under the user channel cap.
   */
  public void onBack(View v) {
    int selectCount = mSelectedChannels.size();
    int exceedCount = 0;
    String word = medtKeyword.getText().toString();
    if (!TextUtils.isEmpty(word)) {
      // this log do not care how many channels being created
      new ReportClickEvent().reportSearchChannel(word, "searchChnlForKeyword");
    }

    if (selectCount < 1) {
      setResult(RESULT_CANCELED);
      this.finish();
    } else {
      // Example: 48 existing channels and 4 selections give 52; with a cap of 50, exceedCount is 2
      // and the toast shows both numbers without sending anything.
      int channels_count = GlobalDataCache.getInstance().getDefaultUserData().getChannelsCount() + selectCount;
      // 50 is the user channel cap; exceedCount is how many selections exceed it.
      exceedCount = channels_count - HipuConstants.USER_MAX_CHANNEL_COUNT;
      if (channels_count <= HipuConstants.USER_MAX_CHANNEL_COUNT) {
        // Disabled while the request runs so it cannot be submitted twice; mApiListener re-enables
        // it on failure.
        mbtnCancel.setEnabled(false);
        // Both arrays are sized selectCount, so one channel id and one keyword give channels [id,
        // null] and keywords [word, null].
        String[] channels = new String[selectCount];
        String[] keywords = new String[selectCount];
        int k = 0, l = 0;
        for (int i = 0; i < selectCount; i++) {
          String token = mSelectedChannels.get(i);
          if (token != null && !token.startsWith(INPUT_KEYWORD_PREFIX)) {
            channels[k++] = token;
          } else {
            // Strips the prefix to recover the typed keyword.
            keywords[l++] = token.substring(INPUT_KEYWORD_PREFIX.length());
          }
        }
        showCreateProgress(true);
        CreateChannelApi api = new CreateChannelApi(mApiListener);
        api.createWithExistChannelsAndWord(channels, keywords);

        addTaskToList(api);
        api.dispatch();

        // Reports only the channel id array, not the keywords.
        new ReportClickEvent().reportBookMultiChannel(channels, null, "searchChnlForKeyword");
      } else {
        Toast.makeText(this, getString(R.string.channel_limitation, HipuConstants.USER_MAX_CHANNEL_COUNT, exceedCount),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Matches by name, not id, against the user's channels; an empty title or a missing list counts
   * as not booked.
   */
  private boolean channelBooked(String title) {
    boolean bool = false;
    if (!TextUtils.isEmpty(title)) {
      LinkedList<Channel> list = GlobalDataCache.getInstance()
          .getDefaultUserData().getUserChannels();
      if (list != null) {
        for (Channel c : list) {
          if (c.name != null && c.name.equals(title)) {
            bool = true;
            break;
          }
        }
      }
    }
    return bool;
  }

  private void showSearchResult(CharSequence s) {
    // A new search is dispatched for each text change; its result arrives in
    // mApiListener.onAllFinish.
    SearchChannelForKeywordApi api = new SearchChannelForKeywordApi(
        mApiListener);
    api.setQueryKeyword(s.toString());
    addTaskToList(api);
    api.dispatch();
  }

  private void showCreateProgress(boolean on) {
    if (on) {
      mProgress.setVisibility(View.VISIBLE);
    } else {
      mProgress.setVisibility(View.GONE);
    }
  }
}
