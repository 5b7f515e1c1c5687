/*
 * Runs the guide's last page, where the user either registers an email account or skips; either
 * way, the channels chosen earlier are created before the home screen opens. Registering validates
 * the input, then sends RegisterBindGuestApi when the active account is a guest, or RegisterApi
 * otherwise. mApiListener routes the results: inside the LoginApi branch, a register or bind
 * result leads to a new LoginApi unless it carries one of two named error codes, and a plain login
 * that succeeds calls createChannels. A successful CreateChannelApi adds the channels to the user
 * data and calls showHomeScreen. Skipping goes straight to createChannels.
 */
package com.jalrelia.client.ui.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalrelia.client.api.channel.CreateChannelApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.RefreshControlUtil;

import java.util.LinkedList;
import java.util.List;

// This screen is for create new user mail account
public class UserGuideRegisterActivity extends HipuBaseActivity {
    private static final String LOG_TAG = UserGuideRegisterActivity.class.getName();

    EditText mtxtName = null;
    EditText mtxtPwd = null;
    /**
     * Together with pwd, holds the texts checkInput() read just before createNewUser sends them.
     */
    String userName = null;
    String pwd = null;
    Button mBtnSkip = null;
    ProgressBar mProgress = null;
    /**
     * Channel ids chosen on the earlier guide page, in order; stays empty if the intent carries
     * none.
     */
    LinkedList<String> mSelectedChannels = new LinkedList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_register_layout);
        mtxtName = (EditText)findViewById(R.id.txtMail);
        mtxtPwd = (EditText)findViewById(R.id.txtPwd);
        mProgress = (ProgressBar)findViewById(R.id.progressbar);
        mBtnSkip = (Button)findViewById(R.id.btnSkip);

        // get data from intent
        List<String> channels = (List<String>)getIntent().getSerializableExtra("selectedChannels");
        if (channels!=null) {
            mSelectedChannels.addAll(channels);
        }
    }

    public void onBack(View v) {
        // Reports RESULT_CANCELED to the activity that started this one.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onSkip(View v) {
        // Disabled so repeated taps cannot send duplicate create requests; onAllFinish enables it
        // again whatever the outcome.
        mBtnSkip.setEnabled(false);
        createChannels();
        new ReportClickEvent().reportClick("skipRegister", "userGuideRegisterScreen");
    }

    private void createChannels() {
        showProgress(true);
        // Sends at most 50 ids, taken from the head of the list. With 73 selected, count becomes
        // 50 and the last 23 are dropped; with none selected, an empty array is sent.
        final int MAX_CREATE_CHANNEL_COUNT = 50;
        int count = mSelectedChannels.size();
        if (count>MAX_CREATE_CHANNEL_COUNT) count = MAX_CREATE_CHANNEL_COUNT;
        String[] channels = new String[count];
        for (int i=0; i<count; i++) {
            channels[i] = mSelectedChannels.get(i);
        }
        ReportRealTimeEvent report = new ReportRealTimeEvent();
        report.reportAddChannelsInGuide(channels, count, null);
        CreateChannelApi api = new CreateChannelApi(mApiListener);
        api.createWithExistChannel(channels);
        addTaskToList(api);
        api.dispatch();

        new ReportClickEvent().reportBookMultiChannel(channels, null, "guideScreen");
    }

    /**
     * Marks the guide as finished before leaving. It sets RESULT_OK for the caller, writes
     * login_finished to the hipu preferences (commit writes synchronously), saves the update-check
     * time, starts the home screen and finishes this page.
     */
    private void showHomeScreen() {
        setResult(RESULT_OK);

        SharedPreferences sp = getSharedPreferences("hipu", MODE_PRIVATE);
        sp.edit().putBoolean("login_finished", true).commit();

        RefreshControlUtil.saveCheckUpdateTime();
        Intent i = new Intent(this, HomeScreenActivity.class);
        startActivity(i);
        finish();
    }

    public void onRegister(View v) {
        // check input, if ok, continue to create new user on server
        if (checkInput()) {
            createNewUser();
        }
    }

    private boolean checkInput() {
        // Stores the raw texts before delegating, so createNewUser sends exactly the values that
        // were validated.
        userName = mtxtName.getText().toString();
        pwd = mtxtPwd.getText().toString();
        return checkInput(mtxtName, mtxtPwd);
    }

    /** The checks above, shared with the settings' register screen. */
    public static boolean checkInput(EditText nameView, EditText pwdView) {
        // Both fields are checked even when the first one fails, so each shows its own error. For
        // example, an empty name with the password abc gets the required error on the name and the
        // length error on the password. The email check only requires an @ somewhere in the name.
        boolean ok = true;
        String userName = nameView.getText().toString();
        String pwd = pwdView.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            nameView.setError(nameView.getContext().getString(R.string.error_field_required));
            ok = false;
        } else if (!userName.contains("@")) {
            nameView.setError(nameView.getContext().getString(R.string.error_invalid_email));
            ok = false;
        }

        if (TextUtils.isEmpty(pwd)) {
            pwdView.setError(pwdView.getContext().getString(R.string.error_field_required));
            ok = false;
        } else if (pwd.length()<6) {
            pwdView.setError(pwdView.getContext().getString(R.string.error_passwd_length));
            ok = false;
        }
        return ok;
    }

    private void createNewUser() {
        // Treats the account as a guest when it has a positive userid and a name starting with
        // HG_. In both branches the result arrives in mApiListener.
        HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
        if (acc.userid>0 && acc.username.startsWith("HG_")){
            // bind the old guest account to the new user
            Log.v(LOG_TAG, "old guest id=" + acc.userid);
            Log.v(LOG_TAG, "old user name=" + acc.username);
            RegisterBindGuestApi api = new RegisterBindGuestApi(mApiListener);
            api.setLoginInfo(userName, pwd);
            api.dispatch();
        } else {
            // first time to login
            RegisterApi api = new RegisterApi(mApiListener);
            api.setLoginInfo(userName, pwd);
            api.dispatch();
        }
    }

    /**
     * Handles every request this page starts. Whatever the outcome, it first hides the progress
     * bar and enables skip again.
     */
    private BaseTaskListener mApiListener = new BaseTaskListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onChildTaskFinish(BaseTask childTask) {
        }

        @Override
        public void onAllFinish(BaseTask task) {
            showProgress(false);
            mBtnSkip.setEnabled(true);
            if (task instanceof LoginApi) {
                // Switches on the request-level error code. A code of 0 means the exchange
                // completed and the API result is then inspected; the network and other codes only
                // show a toast.
                switch (task.getResult().getErrorCode()) {
                    case 0:
                    {
                        // request succeeded
                        LoginApi api = (LoginApi)task;
                        HipuAccount acc = null;
                        if (api.getAPIResult().isSuccessful()) {
                            acc = api.getAccount();
                            // The active account is replaced only by an account with a positive
                            // id. If the API result failed, acc stays null, and the login below is
                            // then dispatched without setCredits.
                            if (acc!=null && acc.userid>0) {
                                GlobalDataCache.getInstance().setActiveAccount(acc);
                            }
                        } else {
                            Toast.makeText(UserGuideRegisterActivity.this, R.string.register_failed, Toast.LENGTH_LONG).show();
                        }
                        // After register or bind the user still needs a login, and only a
                        // successful login leads on to channel creation.
                        if (task instanceof RegisterBindGuestApi || task instanceof RegisterApi) {
                            // "32": "Username has been used"
                            int err = api.getAPIResult().getErrorCode();
                            // Records success as err == 0, together with the raw code.
                            ReportRealTimeEvent report = new ReportRealTimeEvent();
                            report.reportRegister(err == 0, err, "GuideRegisterScreen");

                            // Two codes stop the flow here: USER_ERROR_CODE is only logged, and
                            // USERNAME_EXIST_ERROR_CODE marks the name field. Every other code, 0
                            // included, goes on to a login using the returned account's username
                            // and credits.
                            if (err == APIErrorCode.USER_ERROR_CODE) {
                                Log.e(LOG_TAG, "Register: the hide account already be used!!");
                            } else if (err == APIErrorCode.USERNAME_EXIST_ERROR_CODE) {
                                mtxtName.setError(getString(R.string.error_username_used));
                            } else {
                                // otherwise log in with the account
                                LoginApi login = new LoginApi(mApiListener);
                                addTaskToList(login);
                                if (acc != null) {
                                    login.setCredits(acc.username, acc.credits);
                                }
                                login.dispatch();
                            }
                            // This break means a register or bind result never reaches
                            // createChannels; channels are created only after the following plain
                            // login succeeds.
                            break;
                        } else if (api.getAPIResult().isSuccessful()) {
                            // login success, create default channel
                            createChannels();
                        }
                        break;
                    }
                    case TaskConstants.NETWORK_NOT_AVAILABLE:
                        // The network-unavailable code gets its own message; the default case
                        // covers every other request failure.
                        Toast.makeText(UserGuideRegisterActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(UserGuideRegisterActivity.this, R.string.communication_error, Toast.LENGTH_LONG).show();
                        break;
                }
            } else if (task instanceof CreateChannelApi) {
                // all things are done, go to home screen
                CreateChannelApi api = (CreateChannelApi)task;
                // Both results must succeed. On failure only a toast shows and the user stays
                // here, with skip already enabled again for a retry.
                if (api.getResult().isSuccessful() && api.getAPIResult().isSuccessful()) {
                    // channel created success
                    LinkedList<Channel> channels = api.getResultList();
                    UserDataCache userData = GlobalDataCache.getInstance().getDefaultUserData();
                    // Channels are cached only if default user data exists, but on success the
                    // home screen opens either way.
                    if (userData!=null) {
                        userData.addUserChannels(channels);
                    }
                    showHomeScreen();
                } else {
                    Toast.makeText(UserGuideRegisterActivity.this, R.string.communication_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void showProgress(boolean on) {
        if (on) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }
}
