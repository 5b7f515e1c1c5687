package com.jalrelia.client.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIResult;
import com.jalrelia.client.api.account.ForgetPasswordApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.util.Log;

/**
 * Activity which displays a login screen to the user.
 */
public class LoginActivity extends Activity {

	private static final String LOG_TAG = LoginActivity.class.getName();

	/**
	 * The key is an empty string and is not read anywhere in this class.
	 */
	public static final String EXTRA_EMAIL = "";

	private String mFrom = "Settings";
	/**
	 * A reference to the api to login, so its listener can be detached when
	 * the activity is destroyed
	 */
	private LoginApi mLoginApi = null;
	/**
	 * Values for email and password at the time of the login attempt.
	 */
	private String mEmail = null;
	private String mPassword = null;

	// UI references.
	private EditText mEmailView = null;
	private EditText mPasswordView = null;
	private Button mbtnLogin = null;

	HipuAccount mAcc = null;
	
	TextView.OnEditorActionListener mEditListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent keyEvent) {
			// Handles both the custom login IME action and the hardware Enter key, which arrives
			// as IME_NULL.
			if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
				attemptLogin();
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);

		// Defaults to "Settings" when the caller supplies no origin; the value is passed to the
		// login report.
		this.mFrom = this.getIntent().getStringExtra("from");
		if (this.mFrom == null) {
			this.mFrom = "Settings";
		}
		// Set up the login form.
		mEmailView = (EditText) findViewById(R.id.email);

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(mEditListener);

		mbtnLogin = (Button) findViewById(R.id.btnLogin);
	}

	public void onLogin(View v) {
		attemptLogin();
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (missing fields), the errors are presented
	 * and no actual login attempt is made.
	 */
	public void attemptLogin() {

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}

		// Email is checked after password so its field takes focus when both are empty.
		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			showProgress(true);
			// Hides the soft keyboard so the progress bar and result toasts are visible.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			mbtnLogin.setEnabled(false);
			mLoginApi = new LoginApi(mApiListener);
			mLoginApi.setLoginInfo(mEmail, mPassword);
			mLoginApi.dispatch();
		}
	}

	/**
	 * Shows or hides the progress UI.
	 */
	private void showProgress(final boolean show) {

		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		if (show) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}

	private BaseTaskListener mApiListener = new BaseTaskListener() {

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {

			LoginActivity.this.showProgress(false);

			// This listener serves both login and password reset; only the login branch re-enables
			// the login button.
			if (task instanceof ForgetPasswordApi) {
				ForgetPasswordApi api = (ForgetPasswordApi) task;
				if (api.getResult().isSuccessful()
						&& api.getAPIResult().getErrorCode() == 0) {
					Toast.makeText(LoginActivity.this,
							R.string.reset_passwd_success, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(LoginActivity.this,
							R.string.reset_passwd_failed, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				LoginActivity.this.mbtnLogin.setEnabled(true);
				// Code 0 means the request completed and the API result decides; 3 is shown as a
				// network error and anything else as a communication error.
				switch (task.getResult().getErrorCode()) {
				case 0:
					// The cast is valid only because every non-reset task dispatched with this
					// listener is a LoginApi.
					LoginApi loginApi = (LoginApi) task;
					int err = loginApi.getAPIResult().getErrorCode();
					ReportRealTimeEvent report = new ReportRealTimeEvent();
					// The login attempt is reported with its API error code before success or
					// failure is handled.
					report.reportLoginIn(err == 0, err, mFrom);

					if (loginApi.getAPIResult().isSuccessful() && loginApi.getAccount() != null) {
						handleLoginSuccess(loginApi);
					} else {
						handleLoginFailed(loginApi.getAPIResult());
					}
					break;
				case TaskConstants.NETWORK_NOT_AVAILABLE:
					Toast.makeText(LoginActivity.this, R.string.network_error,
							Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(LoginActivity.this,
							R.string.communication_error, Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		}

		@Override
		public void onCancel() {
		}

	};

	private void handleLoginSuccess(LoginApi api) {
		Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
		HipuAccount acc = api.getAccount();
		// The listener calls this only with an account.
		if (acc != null) {
			acc.saveAccount();
		}

		GlobalDataCache.getInstance().setActiveAccount(acc);
		UserDataCache userData = new UserDataCache();
		userData.userid = acc.userid;
		GlobalDataCache.getInstance().addNewUserData(userData);

		Log.v(LOG_TAG, "login/register: username=" + acc.username);
		Log.v(LOG_TAG, "login/register: credits=" + acc.credits);
		Log.v(LOG_TAG, "login/register: userid =" + acc.userid);
		// These flags mark the channel and popular-news data as changed now that a new account is
		// active.
		GlobalDataCache.getInstance().mHasChannelChange = true;
		GlobalDataCache.getInstance().mPopularNewsChanged = true;
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void handleLoginFailed(APIResult result) {
		// Every API-level login failure is shown as a wrong password, whatever the error code.
		mPasswordView.setError(getString(R.string.error_incorrect_password));
		mPasswordView.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the listener stops a late result from touching this destroyed activity; a
		// stopped one still gets it. A pending reset request keeps its listener.
		if (mLoginApi != null) {
			mLoginApi.setListener(null);
		}
	}

	public void onForgetPassword(View v) {
		// A reset is sent only for text matching the platform email pattern; an empty field gets
		// the required-field error, any other text the invalid-email error.
		if (this.mEmailView.getText().toString()
				.matches(Patterns.EMAIL_ADDRESS.toString())) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			ForgetPasswordApi api = new ForgetPasswordApi(this.mApiListener);
			api.setUserName(this.mEmailView.getText().toString());
			api.dispatch();
		} else {
			mEmailView.setError(getString(TextUtils.isEmpty(mEmailView.getText()) ? R.string.error_field_required : R.string.error_invalid_email));
		}
	}

	public void onBack(View v) {
		finish();
	}

}
