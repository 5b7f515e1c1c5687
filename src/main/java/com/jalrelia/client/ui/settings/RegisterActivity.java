/*
 * Runs a two-step task chain from one listener: onRegister validates the form and dispatches a
 * registration task, and when that succeeds the same listener dispatches a LoginApi. Each dispatch
 * shows the progress bar and disables the button until onAllFinish re-enables them. onAllFinish
 * reports the registration outcome with the source tag, then either shows an error or, after a
 * successful login, updates GlobalDataCache and finishes with RESULT_OK.
 */
package com.jalrelia.client.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIErrorCode;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.account.RegisterApi;
import com.jalrelia.client.api.account.RegisterBindGuestApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.guide.UserGuideRegisterActivity;
import com.jalrelia.client.util.Log;

/**
 * Creates an e-mail account from the settings page. A guest account is turned into the new
 * account; otherwise a new one is registered. The new account is then logged in and made active.
 */
public class RegisterActivity extends HipuBaseActivity {

	private static final String LOG_TAG = RegisterActivity.class.getName();

	/**
	 * Source tag sent with the registration report; the "from" intent extra replaces it when
	 * present.
	 */
	private String mFrom = "Settings";
	private EditText mEmailView = null;
	private EditText mPasswordView = null;
	private Button mBtnRegister = null;
	private ProgressBar mProgress = null;
	private String mEmail = null;
	private String mPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		String from = getIntent().getStringExtra("from");
		if (from != null) {
			mFrom = from;
		}
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mBtnRegister = (Button) findViewById(R.id.btnRegister);
		mProgress = (ProgressBar) findViewById(R.id.progress);
	}

	public void onBack(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onRegister(View v) {
		if (checkInput()) {
			createNewUser();
		}
	}

	/** The same checks as the guide's register screen. */
	private boolean checkInput() {
		// Copied before validation because createNewUser sends these copies, not the view
		// contents.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		return UserGuideRegisterActivity.checkInput(mEmailView, mPasswordView);
	}

	private void createNewUser() {
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		LoginApi api;
		// A guest is recognised by a positive user id and a username starting with "HG_"; anything
		// else, including a null username, gets a plain registration.
		if (acc.userid > 0 && acc.username != null && acc.username.startsWith("HG_")) {
			// bind the guest account to the new user
			Log.v(LOG_TAG, "old guest id=" + acc.userid);
			api = new RegisterBindGuestApi(mApiListener);
		} else {
			api = new RegisterApi(mApiListener);
		}
		api.setLoginInfo(mEmail, mPassword);
		dispatch(api);
	}

	/**
	 * Shared by the registration and login steps; the task stays in the activity's task list until
	 * onAllFinish removes it.
	 */
	private void dispatch(LoginApi api) {
		showProgress(true);
		mBtnRegister.setEnabled(false);
		addTaskToList(api);
		api.dispatch();
	}

	private BaseTaskListener mApiListener = new BaseTaskListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			removeTaskFromList(task);
			showProgress(false);
			mBtnRegister.setEnabled(true);
			// A failed task is reported only by network state; the API error code is read only
			// when the task succeeded.
			if (!task.getResult().isSuccessful()) {
				if (task.getResult().getErrorCode() == TaskConstants.NETWORK_NOT_AVAILABLE) {
					Toast.makeText(RegisterActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(RegisterActivity.this, R.string.communication_error, Toast.LENGTH_LONG).show();
				}
				return;
			}

			LoginApi api = (LoginApi) task;
			int err = api.getAPIResult().getErrorCode();
			HipuAccount acc = api.getAccount();
			// Registration tasks are told apart from the follow-up login by type: both are
			// LoginApi instances, so testing the registration types first leaves the else branches
			// for the plain LoginApi dispatched below.
			if (task instanceof RegisterApi || task instanceof RegisterBindGuestApi) {
				new ReportRealTimeEvent().reportRegister(err == 0, err, mFrom);
				// A taken username marks the e-mail field instead of showing a toast; error 0 with
				// no account still counts as a failure.
				if (err == APIErrorCode.USERNAME_EXIST_ERROR_CODE) {
					mEmailView.setError(getString(R.string.error_username_used));
				} else if (err != 0 || acc == null) {
					Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_LONG).show();
				} else {
					// registered, now log in with the new account
					LoginApi login = new LoginApi(mApiListener);
					// The login uses the username and credits from the registration answer, not
					// the typed e-mail and password.
					login.setCredits(acc.username, acc.credits);
					dispatch(login);
				}
			} else if (err == 0 && acc != null && acc.userid > 0) {
				handleLoginSuccess(acc);
			} else {
				Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	private void handleLoginSuccess(HipuAccount acc) {
		Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
		// A guest bound to the new account keeps its user id, and with it its channels.
		boolean sameUser = GlobalDataCache.getInstance().getActiveAccount().userid == acc.userid;
		GlobalDataCache.getInstance().setActiveAccount(acc);
		if (!sameUser) {
			UserDataCache userData = new UserDataCache();
			userData.userid = acc.userid;
			GlobalDataCache.getInstance().addNewUserData(userData);
		}
		// Set on every successful login, marking channels and popular news as changed for the new
		// account.
		GlobalDataCache.getInstance().mHasChannelChange = true;
		GlobalDataCache.getInstance().mPopularNewsChanged = true;
		setResult(RESULT_OK);
		finish();
	}

	private void showProgress(boolean on) {
		mProgress.setVisibility(on ? View.VISIBLE : View.GONE);
	}
}
