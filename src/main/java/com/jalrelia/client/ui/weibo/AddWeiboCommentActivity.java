/*
 * Lets the user write a comment on a document and posts it to Sina Weibo as a status made of the
 * comment followed by the shareData text. onCreate reads the "shareData" and "docid" extras and
 * measures the share text. A text watcher then keeps a remaining-length count that onSend checks
 * before posting. The post runs through AsyncWeiboRunner. On success the posted text is reported
 * to the app server as a comment on the document and the screen closes. On failure the send button
 * is re-enabled so the user can retry. Each outcome is logged as a click event whose "result" is
 * succ, fail or network, and the friend picker returns text that is inserted at the cursor.
 */
package com.jalrelia.client.ui.weibo;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.thirdparty.ReportSendWeiboCommentApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.StringLengthUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 添加微博评论
 * 
 */
public class AddWeiboCommentActivity extends HipuBaseActivity {
	/**
	 * Request code for the friend picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int PICK_WEIBO_FRIENDS = 101;
	private static final String LOG_TAG = AddWeiboCommentActivity.class
			.getName();

	// ==================== UI ==========================
	EditText mEdtComment = null;
	Button mBtnSend = null;
	TextView mTxtLeftCount = null;
	ProgressBar mProgress = null;
	String mShareData = null;
	String mDocid = null;
	/**
	 * Remaining length shown to the user; it stays 280 until the first text change, and onSend
	 * refuses to post while it is negative.
	 */
	int mLeftCount = 280;
	/**
	 * Length of shareData, measured once, because that text is appended to every post and uses
	 * part of the limit.
	 */
	int mFixedLength = 0;

	// ==================生命周期===================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_weibo_comment_layout);
		mEdtComment = (EditText) findViewById(R.id.edtComment);
		mBtnSend = (Button) findViewById(R.id.btnSend);
		mTxtLeftCount = (TextView) findViewById(R.id.txt_left_count);
		mProgress = (ProgressBar) findViewById(R.id.progressbar);
		mShareData = getIntent().getStringExtra("shareData");
		mDocid = getIntent().getStringExtra("docid");
		// Must run after mShareData is read from the intent.
		mFixedLength = StringLengthUtil.getStringLength(mShareData);

		mEdtComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: with mFixedLength 40 and a comment measuring 20, (280 - 40 - 20 - 1) /
				// 2 = 219 / 2 = 109 by integer division.
				mLeftCount = (280 - mFixedLength - StringLengthUtil
						.getStringLength(s.toString()) - 1) / 2;
				// The counter is shown only once fewer than 15 remain; otherwise a single space
				// blanks it.
				if (mLeftCount < 15) {
					mTxtLeftCount.setText(String.valueOf(mLeftCount));
				} else {
					mTxtLeftCount.setText(" ");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// ==================UI event handler===================================

	/**
	 * 后退
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * 发布微薄
	 * 
	 * @param v
	 */
	public void onSend(View v) {
		String comment = mEdtComment.getText().toString();
		// An empty comment is rejected, so the share text is never posted on its own.
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, R.string.empty_comment, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Uses the count from the most recent text change rather than measuring the text again.
		if (mLeftCount < 0) {
			Toast.makeText(this, R.string.weibo_length_limit, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		// Without an active account the method returns silently, with no message.
		if (acc == null) {
			return;
		}

		// Send stays disabled until one of the three result helpers re-enables it, so a second tap
		// can't start a second post while one is running.
		mBtnSend.setEnabled(false);
		mProgress.setVisibility(View.VISIBLE);
		// Final so that the listener reports exactly the text that was posted.
		final String weiboContent = comment + mShareData;
		// The helpers called from these callbacks route every view change through runOnUiThread.
		RequestListener weiboListener = new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				sendWeiboFailedByNetwork();
			}

			@Override
			public void onError(WeiboException e) {
				sendWeiboFailed(e);
			}

			@Override
			public void onComplete(String res) {
				// 把发出的微博报告给服务器，记为该新闻的评论
				ReportSendWeiboCommentApi api = new ReportSendWeiboCommentApi(null);
				api.setWeiboComment(mDocid, weiboContent, null);
				api.dispatch();
				sendWeiboSuccess(res);
			}
		};
		WeiboParameters params = new WeiboParameters();
		// Slot 0 holds the Sina token that BindWeiboActivity saves with thirdPartyId 0.
		params.add("access_token", acc.getThirdPartyToken(0).access_token);
		params.add("status", weiboContent);
		params.add("visible", "0");
		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/update.json",
				params, "POST", weiboListener);
	}

	// ==================内部函数===================================
	private void sendWeiboSuccess(String res) {
		Log.e(LOG_TAG, "send weibo success, res:\n" + res);
		// Only the view updates and finish run on the UI thread; the click report below runs on
		// the callback's thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBtnSend.setEnabled(true);
				mProgress.setVisibility(View.GONE);
				Toast.makeText(AddWeiboCommentActivity.this,
						R.string.operation_succ, Toast.LENGTH_SHORT).show();
				// Only success closes the screen; on failure the typed text stays for a retry.
				finish();
			}
		});
		ReportClickEvent report = new ReportClickEvent();
		ContentValues values = new ContentValues();
		values.put("result", "succ");
		report.reportClick("addWeiboComment", "addWeiboCommentPage", values);
	}

	private void sendWeiboFailed(WeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBtnSend.setEnabled(true);
				mProgress.setVisibility(View.GONE);
				Toast.makeText(AddWeiboCommentActivity.this,
						R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}
		});
		e.printStackTrace();
		ReportClickEvent report = new ReportClickEvent();
		ContentValues values = new ContentValues();
		values.put("result", "fail");
		report.reportClick("addWeiboComment", "addWeiboCommentPage", values);
	}

	/**
	 * Network failures get their own toast and the "network" result, separate from API errors.
	 */
	private void sendWeiboFailedByNetwork() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBtnSend.setEnabled(true);
				mProgress.setVisibility(View.GONE);
				Toast.makeText(AddWeiboCommentActivity.this,
						R.string.communication_error, Toast.LENGTH_SHORT)
						.show();
			}
		});
		ReportClickEvent report = new ReportClickEvent();
		ContentValues values = new ContentValues();
		values.put("result", "network");
		report.reportClick("addWeiboComment", "addWeiboCommentPage", values);
	}

	/**
	 * 选取人名
	 * 
	 * @param v
	 */
	public void onSelectPeople(View v) {
		Intent i = new Intent(this, WeiboFriendsPickerActivity.class);
		startActivityForResult(i, PICK_WEIBO_FRIENDS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled picker or a missing result Intent leaves the text unchanged.
		if (requestCode == PICK_WEIBO_FRIENDS
				&& resultCode == RESULT_OK
				&& data != null) {
			String at_user = data.getStringExtra("at");
			// The text is inserted at the selection start, so any selected text is kept and the
			// insert goes before it.
			int pos = mEdtComment.getSelectionStart();
			Editable edt = mEdtComment.getText();
			edt.insert(pos, at_user);
		}
	}
}
