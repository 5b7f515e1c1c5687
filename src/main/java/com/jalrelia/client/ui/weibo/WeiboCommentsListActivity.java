/*
 * Lists the Weibo comments for one document. onCreate reads the "docid", "comment_count" and
 * "shareData" extras, sets the title and dispatches WeiboCommentListApi. The listener hides the
 * loading view, then either stores the returned list in mCommentList and refreshes the adapter or
 * shows the failure text. The adapter reads that same field. The add-comment action checks for a
 * Sina token in slot 0 of the active account. If there is one, it opens AddWeiboCommentActivity
 * directly. Otherwise it runs BindWeiboActivity first and opens the comment screen after a
 * RESULT_OK.
 */
package com.jalrelia.client.ui.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.api.thirdparty.WeiboCommentListApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.WeiboComment;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.TimeUtil;

import java.util.LinkedList;

public class WeiboCommentsListActivity extends HipuBaseActivity {
	/**
	 * Result for the bind screen; on RESULT_OK onActivityResult opens the comment screen.
	 */
	private static final int REQUEST_CODE_BIND = 110;
	/**
	 * onActivityResult does not handle results for this code, so the list is not fetched again
	 * after a post.
	 */
	private static final int REQUEST_CODE_COMMENT = 111;

	// ==================UI===================================
	LinkedList<WeiboComment> mCommentList = null;
	ListView mListview = null;
	TextView mtxtTitle = null;
	View mviewLoading = null;
	TextView mtxtLoadingFailed = null;

	// ====================其它===================================
	String mDocid = null;
	/**
	 * Used only for the title; it is not updated from the fetched list.
	 */
	int mCommentCount = 0;
	String mShareData = null;

	// ====================生命周期===================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_comment_list_layout);
		mDocid = getIntent().getStringExtra("docid");
		mCommentCount = getIntent().getIntExtra("comment_count", 0);
		mShareData = getIntent().getStringExtra("shareData");

		mListview = (ListView) findViewById(R.id.listview);
		mtxtTitle = (TextView) findViewById(R.id.txtTitle);
		mviewLoading = findViewById(R.id.loadingAnimation);
		mtxtLoadingFailed = (TextView) findViewById(R.id.loadingFailed);

		mtxtTitle.setText(getString(R.string.weibo_comment_view_title,
				mCommentCount));
		// The adapter is attached before any data arrives; getCount returns 0 while mCommentList
		// is null.
		mListview.setAdapter(mAdapter);

		fetchWeiboComments();
	}

	// ====================UI控制函数===================================
	public void onBack(View v) {
		finish();
	}

	private void fetchWeiboComments() {
		WeiboCommentListApi api = new WeiboCommentListApi(mListener);
		// Registered here and removed in onAllFinish.
		addTaskToList(api);
		api.setQueryInfo(mDocid);
		api.dispatch();
		mviewLoading.setVisibility(View.VISIBLE);
	}

	// ===============微博认证回掉函数===============================

	/**
	 * 添加评论点击函数
	 * 
	 * @param v
	 */
	public void onAddComment(View v) {
		// Assumes an active account exists; slot 0 holds the Sina token.
		HipuAccount.ThirdPartyToken weiboToken = GlobalDataCache.getInstance()
				.getActiveAccount().getThirdPartyToken(0);
		// 没有认证则认证，否则则添加评论。
		if (weiboToken == null) {
			Intent it = new Intent(WeiboCommentsListActivity.this, BindWeiboActivity.class);
			// This "from" value selects BindWeiboActivity's non-guide path, so a successful bind
			// may also replace the home recommendation list.
			it.putExtra("from", "WeiboCommentListView");
			startActivityForResult(it, REQUEST_CODE_BIND);
		} else {
			Intent it = new Intent(WeiboCommentsListActivity.this, AddWeiboCommentActivity.class);
			it.putExtra("shareData", mShareData);
			it.putExtra("docid", mDocid);
			startActivityForResult(it, REQUEST_CODE_COMMENT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent it) {
		// Cancelled binds and every other request code do nothing.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BIND) {
			HipuAccount.ThirdPartyToken weiboToken = GlobalDataCache
					.getInstance().getActiveAccount()
					.getThirdPartyToken(0);
			// The token is checked again because BindWeiboActivity returns RESULT_OK even when the
			// server bind fails.
			if (weiboToken == null) {
				return;
			}
			Intent it2 = new Intent(WeiboCommentsListActivity.this, AddWeiboCommentActivity.class);
			it2.putExtra("shareData", mShareData);
			it2.putExtra("docid", mDocid);
			startActivityForResult(it2, REQUEST_CODE_COMMENT);
			return;
		}
	}

	// =======================网络回调=================================
	BaseTaskListener mListener = new BaseTaskListener() {

		@Override
		public void onCancel() {
			// Donothing
		}

		@Override
		public void onAllFinish(BaseTask task) {
			removeTaskFromList(task);
			mviewLoading.setVisibility(View.GONE);
			// A failed task and a nonzero API error code show the same message.
			if (!task.getResult().isSuccessful()) {
				mtxtLoadingFailed.setText(R.string.fetch_comments_failed);
				mtxtLoadingFailed.setVisibility(View.VISIBLE);
				return;
			}

			if (task instanceof WeiboCommentListApi) {
				WeiboCommentListApi api = (WeiboCommentListApi) task;
				// An error code of 0 means the API call succeeded.
				if (api.getAPIResult().getErrorCode() == 0) {
					mCommentList = api.getResultList();
					// If the list is null, the adapter is not notified.
					if (mCommentList != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mtxtLoadingFailed.setText(R.string.fetch_comments_failed);
					mtxtLoadingFailed.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
			// Do Nothing
		}
	};

	// ======================适配器==============================================
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mCommentList != null ? mCommentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			return mCommentList != null && position < mCommentList.size() ? mCommentList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no view to reuse; child views are looked up on
			// every call.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				convertView = inflater.inflate(R.layout.weibo_comment_item,
						parent, false);
			}

			ImageView imgIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);
			TextView txtUser = (TextView) convertView
					.findViewById(R.id.txtUser);
			TextView txtTime = (TextView) convertView
					.findViewById(R.id.txtTime);
			TextView txtComment = (TextView) convertView
					.findViewById(R.id.txtComment);

			WeiboComment c = (WeiboComment) getItem(position);
			// A null item leaves a reused row with its previous content.
			if (c != null) {
				txtUser.setText(c.name);
				// Comment time is shown relative to the server clock, using the cached offset.
				txtTime.setText(TimeUtil.convertNewsTime(c.time, parent
						.getContext(), GlobalDataCache.getInstance().mServerTimeOffset));
				txtComment.setText(c.text);
				ImageManager.getInstance()
						.showImageForWeiboComment(imgIcon, c.iconUrl);
			}
			return convertView;
		}
	};
}
