/*
 * Lets the user edit one cached channel: its name and the set of keywords it follows. onCreate
 * looks the channel up by the "channelid" extra, draws its current keywords as selected rows, and
 * asks the server for recommended keywords. The recommendations arrive in mListener and are drawn
 * as unselected rows, minus any already chosen. Tapping a flag icon only flips that Keyword's
 * selected field; nothing is sent until onBack rebuilds the channel's keyword list and dispatches
 * an update. Renames are dispatched straight from the dialog, and mListener finishes the activity
 * once an update returns.
 */
package com.jalrelia.client.ui.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.RecommendKeywordsForChannelApi;
import com.jalrelia.client.api.channel.UpdateChannelsInfoApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.Keyword;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.lists.ContentListActivity;
import com.jalrelia.client.ui.widgets.ChannelNameEdit;

import java.util.LinkedList;

public class ChannelEditActivity extends HipuBaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = ChannelEditActivity.class.getName();

	LinearLayout mSelectedContainer = null;
	LinearLayout mUnSelectedContainer = null;
	ProgressBar mProgressBar = null;
	TextView mTxtNoKeyword = null;

	/**
	 * Aliases mChannel.keywords, so edits to this list change the cached channel object that
	 * update requests send.
	 */
	LinkedList<Keyword> mSelectedKeywordList = null;
	LinkedList<Keyword> mRecommendKeywordList = null;
	/**
	 * Collects the keywords dropped in onBack; it is used only to build the click report.
	 */
	LinkedList<Keyword> mDeletedKeywordList = new  LinkedList<Keyword>();

	String mChannelId = null;
	Channel mChannel = null;

	/**
	 * Set by the first flag toggle; while it is true, Back sends the keyword changes instead of
	 * cancelling.
	 */
	boolean mbSelectedChanged = false;

	/**
	 * Reassigned each time the rename dialog opens, and read by that dialog's OK button.
	 */
	EditText mEdtView = null;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.channel_edit_layout);

			mSelectedContainer = (LinearLayout) findViewById(R.id.selected);
			mUnSelectedContainer = (LinearLayout) findViewById(R.id.unselected);	
			mProgressBar = (ProgressBar) findViewById(R.id.progress);
			mTxtNoKeyword = (TextView) findViewById(R.id.no_more_words);
			mChannelId = this.getIntent().getStringExtra("channelid");

			// Without an id or a cached channel the screen stays empty and no recommendation
			// request is made.
			if (mChannelId != null) {
				mChannel = GlobalDataCache.getInstance().getDefaultUserData().getChannelById(
						mChannelId);
				if (mChannel != null) {
					TextView txtTitle = (TextView) findViewById(R.id.title);
					txtTitle.setText(mChannel.name);
					// An empty list is installed on the channel itself, so words that onBack adds
					// later land on the channel.
					if (mChannel.keywords == null) {
						mChannel.keywords = new LinkedList<Keyword>();
					}
					mSelectedKeywordList = mChannel.keywords;
					showKeywords(mSelectedKeywordList, true);
					// The reply is handled by mListener, which calls updateUnselectedWords.
					getRecommendKeywordsList();		
				}
			}				
		}

	/**
	 * Drops recommended words that are already selected, matched by display text or by id, then
	 * draws the rest; for selected {A} and recommended {A, B}, only B is shown.
	 */
	private void updateUnselectedWords() {
		if (mRecommendKeywordList == null || mRecommendKeywordList.size() < 1) {
			mTxtNoKeyword.setText(R.string.no_recommend_words);
			mTxtNoKeyword.setVisibility(View.VISIBLE);
			return;
		}
		for (Keyword item : mSelectedKeywordList) {
			for (int i = 0; i < mRecommendKeywordList.size(); i++) {
				Keyword tmpItem = mRecommendKeywordList.get(i);
				// Only the first match is removed per selected keyword, and the break stops the
				// scan of a list that was just shortened.
				if (item.display.equals(tmpItem.display) || item.id.equals(tmpItem.id)) {
					mRecommendKeywordList.remove(i);
					break;
				}
			}
		}
		// The list can become empty once the selected words are filtered out.
		if (mRecommendKeywordList.size() < 1) {			
			mTxtNoKeyword.setVisibility(View.VISIBLE);
		} else {
			showKeywords(mRecommendKeywordList, false);	
		}
	}

	/**
	 * Draws the list two keywords per row and resets each keyword's selected flag to bSelected, so
	 * Back later reads every flag from a known start. Five words give three rows, the last with
	 * its right half invisible.
	 */
	private void showKeywords(LinkedList<Keyword> list, boolean bSelected) {
		if (list != null) {
			LinearLayout llyParent = mSelectedContainer;
			Drawable selected = null;

			// Selected rows keep the icon from the item layout; only unselected rows get the off
			// icon.
			if (bSelected == false) {
				llyParent = mUnSelectedContainer;
				selected = getResources().getDrawable(R.drawable.keyword_off);
			} else {
				selected = getResources().getDrawable(R.drawable.keyword_on);
			}
			LayoutInflater inflater =  LayoutInflater.from(this);
			for (int i = 0; i < list.size(); i+=2) {
				View itemView = inflater.inflate(R.layout.channel_keyword_item, llyParent, false);
				ImageView img = (ImageView) itemView.findViewById(R.id.select_flag_left);
				ImageView imgRight = (ImageView) itemView.findViewById(R.id.select_flag_right);
				TextView titleLeft = (TextView) itemView.findViewById(R.id.keyword_left);
				TextView titleRight = (TextView) itemView.findViewById(R.id.keyword_right);
				LinearLayout rightItem = (LinearLayout) itemView.findViewById(R.id.right_container);
				img.setOnClickListener(this);
				imgRight.setOnClickListener(this);
				titleLeft.setOnClickListener(this);
				titleRight.setOnClickListener(this);

				Keyword word = list.get(i);
				word.selected = bSelected;
				if (bSelected == false) {
					img.setImageDrawable(selected);
					imgRight.setImageDrawable(selected);
				}
				// Tags carry the Keyword so onClick can find it from the tapped view.
				img.setTag(word);
				titleLeft.setText(word.display);	
				titleLeft.setTag(word);

				if (list.size() > (i+1)) {
					Keyword word2 = list.get(i+1);
					word2.selected = bSelected;
					titleRight.setText(word2.display);
					titleRight.setTag(word2);
					imgRight.setTag(word2);
				} else {
					// INVISIBLE keeps the left half at its usual width; the right views get no tag
					// here, so onClick ignores them.
					rightItem.setVisibility(View.INVISIBLE);
				}	
				llyParent.addView(itemView);
			}
		}
	}	

	/**
	 * Opens a dialog prefilled with the current name; OK passes the typed text to
	 * handleChangeChannelName.
	 */
	public void onEditName(View view) {
		View root = LayoutInflater.from(this).inflate(R.layout.channel_name_edit_layout, null, false);
		mEdtView = (ChannelNameEdit) root.findViewById(R.id.edtChannelName);
		mEdtView.setText(mChannel.name);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dlgEditName = builder.setView(root)
			.setNegativeButton(R.string.cancel, null)
			.setTitle(R.string.edit_channels)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					String newChannelName = mEdtView.getText().toString();
					handleChangeChannelName(newChannelName);											
					}
					})
			.create();
		dlgEditName.show();
	}

	/**
	 * An empty name only shows a toast, and an unchanged name does nothing. Otherwise the cached
	 * channel is renamed before the update is sent, and mListener finishes the activity when the
	 * update returns.
	 */
	private void handleChangeChannelName(String channelName) {
		if (TextUtils.isEmpty(channelName)) {
			Toast.makeText(this, R.string.channel_name_empty, Toast.LENGTH_SHORT).show();
		} else { 
			if (!channelName.equals(mChannel.name)) { //change name
				mChannel.name = channelName;
				UpdateChannelsInfoApi api = new UpdateChannelsInfoApi(mListener);
				ChannelEditActivity.this.addTaskToList(api);
				api.addChannelInfo(mChannel);
				mProgressBar.setVisibility(View.VISIBLE);
				api.dispatch();

				ReportClickEvent report = new ReportClickEvent();
				report.reportEditChannelName(mChannelId, channelName);
			}
		}					
	}

	/**
	 * With pending toggles, turns the flags into the channel's new keyword list and sends it;
	 * mListener finishes the activity when the update returns, not this method. With no toggles it
	 * cancels at once.
	 */
	public void onBack(View view) {
		if (mbSelectedChanged == true) {
			// Words switched off are moved to mDeletedKeywordList; i-- keeps the index on the word
			// that shifts into the freed slot, so for [A off, B on], A is removed and B is checked
			// next at index 0.
			int size = mSelectedKeywordList.size();
			for (int i = 0; i < size; i++) {
				Keyword word = mSelectedKeywordList.get(i);
				if (word.selected == false) {
					mSelectedKeywordList.remove(i);
					mDeletedKeywordList.add(word);
					i--;
					size = mSelectedKeywordList.size();
				}
			}		
			// Recommended words switched on are appended; the list is still null if no
			// recommendation reply has been stored.
			if (mRecommendKeywordList != null) {
				for (int i = 0; i < mRecommendKeywordList.size(); i++) {
					Keyword word = mRecommendKeywordList.get(i);
					if (word.selected == true) {
						mSelectedKeywordList.add(word);
					}
				}	
			}
			// Cleared before dispatch, so mListener finishes the activity instead of calling
			// onBack again.
			mbSelectedChanged = false;
			//start api to update
			UpdateChannelsInfoApi api = new UpdateChannelsInfoApi(mListener);
			ChannelEditActivity.this.addTaskToList(api);
			api.addChannelInfo(mChannel);
			mProgressBar.setVisibility(View.VISIBLE);
			api.dispatch();

			// Holds every keyword now selected, kept ones included, not only the newly added ones.
			String added[] = new String[mSelectedKeywordList.size()];
			int idx = 0;
			for (Keyword item : mSelectedKeywordList) {
				added[idx] = item.display;
				idx++;
			}

			String deleted[] = new String[mDeletedKeywordList.size()];
			idx = 0;
			for (Keyword item : mDeletedKeywordList) {
				deleted[idx] = item.display;
				idx++;
			}


			ReportClickEvent report = new ReportClickEvent();
			report.reportEditChannel(mChannel.id, added, deleted);

		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();			
		}
	}

	/**
	 * Needs mChannel set; onCreate calls it only after the channel has been found.
	 */
	void getRecommendKeywordsList() {
		RecommendKeywordsForChannelApi api = new RecommendKeywordsForChannelApi(mListener);

		api.queryByChannelId(mChannelId, mChannel.type);
		ChannelEditActivity.this.addTaskToList(api);
		api.dispatch();

	}


	/**
	 * Shared by the rename, keyword update and recommendation requests; each finished task is
	 * removed from the activity's task list before its result is read.
	 */
	BaseTaskListener mListener = new BaseTaskListener() {
		public void onChildTaskFinish(BaseTask task) {
		}

		public void onAllFinish(BaseTask task) {
			ChannelEditActivity.this.removeTaskFromList(task);
			mProgressBar.setVisibility(View.INVISIBLE);

			// The update callback finishes the activity even on failure; only success reports
			// RESULT_OK. Keyword toggles still pending after a rename are sent through onBack first.
			if (task instanceof UpdateChannelsInfoApi) {
				UpdateChannelsInfoApi api = (UpdateChannelsInfoApi) task;
				if (api.getAPIResult().isSuccessful()) {
					// the channel list and the channel grid show the new name and words on resume
					GlobalDataCache.getInstance().mHasChannelChange = true;
					setResult(Activity.RESULT_OK);
				}
				if (mbSelectedChanged) {
					onBack(null);
				} else {
					finish();
				}
			} else if ((task.getResult().isSuccessful()) && (task instanceof RecommendKeywordsForChannelApi)) {
				RecommendKeywordsForChannelApi api = (RecommendKeywordsForChannelApi) task;
				if (api.getAPIResult().isSuccessful()) {
					mRecommendKeywordList = api.getResultList();
					updateUnselectedWords();	
				} 
			}
		}

		public void onCancel() {

		}		
	};

	@Override
		public void onClick(View v) {
			// Only views tagged in showKeywords carry a Keyword; taps on any other view are
			// ignored.
			Keyword word = (Keyword) v.getTag();
			if (word != null)
			{
				int viewId = v.getId();
				if ((viewId == R.id.select_flag_left) || (viewId == R.id.select_flag_right)) {
					// The back button text is set to done on the first toggle only.
					if (mbSelectedChanged == false) {
						Button btnBack = (Button) findViewById(R.id.btnBack);
						btnBack.setText(R.string.done);
					}
					mbSelectedChanged = true;
					Drawable selected = getResources().getDrawable(R.drawable.keyword_on);
					// The icon shown is the opposite of the state before the flip.
					if (word.selected == true) {
						selected = getResources().getDrawable(R.drawable.keyword_off);	
					}
					word.selected = !word.selected;				
					ImageView imgV = (ImageView)v;
					imgV.setImageDrawable(selected);	
				}
				else if (viewId == R.id.keyword_left || viewId == R.id.keyword_right)
				{
					// Tapping a keyword's text opens its news list, passing the keyword's id and
					// type and the channel id along.
					Intent intent = new Intent(this, ContentListActivity.class);
					intent.putExtra("source_type", APIConstants.NEWS_SOURCE_KEYWORD);
					intent.putExtra("display", word.display);
					intent.putExtra("keywords", word.id);
					intent.putExtra("keywordtype", word.type);
					intent.putExtra("channelid", mChannelId);
					startActivity(intent);
					ReportClickEvent report = new ReportClickEvent();
					report.reportListWordNews(word.display, null, mChannelId, "channelEditView");
				}

			}
		}

}
