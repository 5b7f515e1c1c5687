/*
 * Collects free-text feedback and a contact address, prefilled with the active account's username,
 * and sends them with SendFeedbackApi. While the request runs, the send button is disabled and a
 * progress bar is shown. The listener re-enables them and removes the task from the activity's
 * task list. It then closes the screen on a zero API error code, or shows a failure toast when the
 * call completed with a nonzero code.
 */
package com.jalrelia.client.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.misc.SendFeedbackApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;

public class FeedbackActivity extends HipuBaseActivity {

	private final static String LOG_TAG = FeedbackActivity.class.getName();
	EditText edtFeedback = null;
	EditText edtMailbox = null;
	Button btnSend = null;
	ProgressBar mProgress = null;
	String mUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_hipu_layout);
		edtFeedback = (EditText) findViewById(R.id.feedback);
		edtMailbox = (EditText) findViewById(R.id.email);
		btnSend = (Button) findViewById(R.id.btnSend);
		mProgress = (ProgressBar) findViewById(R.id.progressbar);

		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		edtMailbox.setText(acc.username);
		// Kept as the fallback address if the user clears the mailbox field.
		mUser = acc.username;
	}

	public void onCancel(View v) {
		this.finish();
	}

	public void onSend(View v) {
		String feedback = edtFeedback.getText().toString();
		String user = edtMailbox.getText().toString();
		// Empty feedback is ignored silently and the send button stays enabled.
		if (feedback == null || feedback.length() < 1) {
			return;
		}
		btnSend.setEnabled(false);
		if (user == null || user.length() < 1) {
			user = mUser;
		}
		mProgress.setVisibility(View.VISIBLE);
		SendFeedbackApi api = new SendFeedbackApi(mApiListener);
		api.setFeedbackParams(feedback, user);
		// Registered with the base activity's task list before dispatch; onAllFinish removes it
		// again.
		this.addTaskToList(api);
		api.dispatch();
	}

	BaseTaskListener mApiListener = new BaseTaskListener() {

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			FeedbackActivity.this.removeTaskFromList(task);
			btnSend.setEnabled(true);
			mProgress.setVisibility(View.GONE);

			// When the task itself did not succeed, only the button and progress bar are reset and
			// no toast is shown.
			if (task.getResult().isSuccessful()
					&& task instanceof SendFeedbackApi) {
				SendFeedbackApi api = (SendFeedbackApi) task;
				if (api.getAPIResult().getErrorCode() == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.feedback_send_success, Toast.LENGTH_SHORT)
							.show();
					FeedbackActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.feedback_send_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		public void onCancel() {
		}

	};
}
