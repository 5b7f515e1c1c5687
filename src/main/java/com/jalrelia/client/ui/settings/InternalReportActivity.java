/*
 * Lets the user tick reasons from two fixed groups of labelled codes and reports the chosen ones
 * for the document named in the launching intent. The intent extras are read and both lists filled
 * before the layout is set. An anonymous BaseExpandableListAdapter renders the two groups as
 * headers with checkable rows, and child clicks flip each DataItem's selected flag. Submitting
 * turns every selected item into a JSON object and sends the array through InternalReportAPI; the
 * listener toasts the outcome and closes the screen either way.
 */
package com.jalrelia.client.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.misc.InternalReportAPI;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalReportActivity extends HipuBaseActivity {

	ExpandableListView mExpListView = null;
	ProgressBar mProgress = null;
	/**
	 * Rows of group 0 and group 1; the adapter, click handler and onSubmit each pick a list by
	 * group index 0 versus any other index.
	 */
	List<DataItem> groupData1 = new ArrayList<DataItem>();
	List<DataItem> groupData2 = new ArrayList<DataItem>();
	String mDocid = null;
	String mChannelId = null;
	String mKeyword = null;
	String mSourcename = null;
	/**
	 * Filled from intent extras in onCreate; a missing extra leaves null, or 0 for mSourceType.
	 */
	int mSourceType = 0;

	BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Any group position other than 0 maps to groupData2, matching the group count of 2.
			return groupPosition == 0 ? groupData1.get(childPosition)
					: groupData2.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			DataItem item = (DataItem) getChild(groupPosition, childPosition);
			// Recycled rows are reused as they are; the root of simple_list_item_multiple_choice
			// is a CheckedTextView, which the cast below relies on.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						android.R.layout.simple_list_item_multiple_choice,
						parent, false);
			}
			CheckedTextView checkView = (CheckedTextView) convertView;
			checkView.setText(item.name);
			// The check mark is redrawn from the item's flag on every call, so a recycled row
			// shows the state of its new item.
			checkView.setChecked(item.selected);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition == 0 ? groupData1.size() : groupData2.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Header views are inflated fresh on every call and convertView is ignored; the root
			// of simple_list_item_1 is a TextView.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_1, parent, false);
			TextView label = (TextView) view;
			label.setBackgroundColor(Color.rgb(135, 206, 250));
			label.setPadding(80, 10, 0, 10);
			if (groupPosition == 0) {
				label.setText("一般用户");
			} else {
				label.setText("高级用户");
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDocid = getIntent().getStringExtra("docid");
		mChannelId = getIntent()
				.getStringExtra("channelid");
		mKeyword = getIntent().getStringExtra("word");
		mSourcename = getIntent().getStringExtra("sourcename");
		mSourceType = getIntent().getIntExtra("source_type",
				0);
		// The lists are filled before the adapter is attached, so the first layout already has
		// every row.
		initData();
		setContentView(R.layout.internal_report_layout);

		mExpListView = (ExpandableListView) this.findViewById(R.id.listview);
		mExpListView.setAdapter(mAdapter);
		mExpListView.post(new Runnable() {
			public void run() {
				// expand both groups once the list has been laid out
				mExpListView.expandGroup(0);
				mExpListView.expandGroup(1);
			}
		});

		mExpListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						DataItem item = groupPosition == 0 ? groupData1
								.get(childPosition) : groupData2
								.get(childPosition);
						// Toggles the model first, then mirrors it on the clicked row; returning
						// false leaves the click unconsumed.
						item.selected = !item.selected;
						((CheckedTextView) v).setChecked(item.selected);
						return false;
					}
				});
		mProgress = (ProgressBar) this.findViewById(R.id.progressBar1);
	}

	public void onCancel(View v) {
		finish();
	}

	/**
	 * Each DataItem pairs a label with the code sent as "code"; list order sets only the display
	 * order, so codes are neither sequential nor sorted.
	 */
	private void initData() {
		groupData1.add(new DataItem("广告和软文", 0));
		groupData1.add(new DataItem("和频道主题不相关", 1));
		groupData1.add(new DataItem("文章清理不彻底,混杂多余信息", 9));
		groupData1.add(new DataItem("内容不完整(eg.未合并多页的文章)", 6));
		groupData1.add(new DataItem("排版\\字体\\表格显示杂乱", 19));
		groupData1.add(new DataItem("事件汇总式文章(eg.热点回顾\\大事盘点)", 11));
		groupData1.add(new DataItem("文题不配", 10));
		groupData1.add(new DataItem("图文不配", 14));
		groupData1.add(new DataItem("非正常文章(eg.书的节选\\招聘启示等)", 5));
		groupData1.add(new DataItem("文内有重复段落", 21));
		groupData1.add(new DataItem("切图错误", 22));

		groupData2.add(new DataItem("个人不喜欢", 20));
		groupData2.add(new DataItem("抽错标题\\时间\\正文等(跟来源不一致)", 8));
		groupData2.add(new DataItem("垃圾源(来源网站质量差)", 3));
		groupData2.add(new DataItem("来自论坛的帖子", 13));
		groupData2.add(new DataItem("分类错误(eg.乒乓新闻分到台球)", 2));
		groupData2.add(new DataItem("正文关键词质量差", 4));
		groupData2.add(new DataItem("旧文重发或有重复新闻", 12));
		groupData2.add(new DataItem("文章不属于所在专题,聚类错误", 16));
		groupData2.add(new DataItem("专题代表新闻错误", 17));
		groupData2.add(new DataItem("非中英文文章", 15));
	}

	public void onSubmit(View v) {
		JSONArray feedbacks = new JSONArray();
		// Walks group 0 and then group 1 in display order, so the array lists selections in that
		// order.
		for (int j = 0; j < 2; j++) {
			List<DataItem> list = j == 0 ? groupData1 : groupData2;
			for (int i = 0; i < list.size(); i++) {
				DataItem item = list.get(i);
				if (item.selected) {
					JSONObject feedback = new JSONObject();
					JsonUtil.putIntToJson(feedback, "code", item.id);
					JsonUtil.putStringToJson(feedback, "detail", item.name);
					// Every selected item carries the same userId, docid and optional channelId,
					// with the active account looked up once per item.
					JsonUtil.putStringToJson(feedback, "userId",
							String.valueOf(GlobalDataCache.getInstance()
									.getActiveAccount().userid));
					JsonUtil.putStringToJson(feedback,
							"docid", mDocid);
					// channelId is left out of the object when the extra was absent.
					if (mChannelId != null) {
						JsonUtil.putStringToJson(feedback,
								"channelId", mChannelId);
					}
					feedbacks.put(feedback);
				}
			}
		}
		// With nothing selected, a long toast is shown and no request is made; the submit view
		// stays enabled.
		if (feedbacks.length() < 1) {
			Toast.makeText(this, "请选择至少一项", Toast.LENGTH_LONG).show();
		} else {
			// Disabling the clicked view blocks a second submission while the request runs; the
			// listener then finishes the screen.
			v.setEnabled(false);
			mProgress.setVisibility(View.VISIBLE);
			sendFeedBack(feedbacks);
		}
	}

	private void sendFeedBack(JSONArray feedbacks) {
		InternalReportAPI api = new InternalReportAPI(mApiListener);
		addTaskToList(api);
		api.setParam(feedbacks);
		api.dispatch();
	}

	BaseTaskListener mApiListener = new BaseTaskListener() {

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			if (task.getResult().isSuccessful()) {
				Toast.makeText(InternalReportActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(InternalReportActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
			}
			finish();
		}

		@Override
		public void onCancel() {
		}

	};

	/**
	 * One checkable reason holding a label, a code and a selection flag that the click listener
	 * toggles.
	 */
	class DataItem {
		public String name;
		public int id;
		boolean selected = false;

		public DataItem(String name, int id) {
			this.name = name;
			this.id = id;
		}
	}
}
