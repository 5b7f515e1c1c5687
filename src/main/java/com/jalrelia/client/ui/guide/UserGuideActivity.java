/*
 * Runs the first-run guide screen, which offers three ways in: log in with an existing account,
 * bind Weibo, or answer questions. Binding Weibo or answering questions needs an account with a
 * positive user id. If there is none, the screen first creates a hidden guest account, logs in
 * with the credits it returns, and then the shared listener resumes whichever option mUserOption
 * records. A successful Weibo binding returns a question list that is handed to the channel
 * selection screen. A successful result from that screen, or from the login screen, closes the
 * guide.
 */
package com.jalrelia.client.ui.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.APIErrorCode;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.settings.LoginActivity;
import com.jalrelia.client.ui.weibo.BindWeiboActivity;
import com.jalrelia.client.util.GuestAccountUtil;
import com.jalrelia.client.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends HipuBaseActivity {

    private static final String LOG_TAG = UserGuideActivity.class.getName();
    
    /**
     * Request codes that onActivityResult compares against to tell which launched screen has
     * returned.
     */
    static final int LOGIN_REQUEST_CODE = 100;
    static final int REGISTER_REQUEST_CODE = 200;
    static final int BIND_WEIBO = 300;
    static final int QUESTION_REQUEST_CODE = 400;

    /**
     * Set only after BindWeiboActivity returns RESULT_OK with data. Together with a non-null
     * mQuestionList, it lets a later bind tap go straight to channel picking instead of binding
     * again.
     */
    boolean mbBindedWeibo = false;

    ArrayList<ChannelQuestionItem> mQuestionList = null;
    
    boolean mbHasAccount = false;
    HipuAccount mAccount = null;

    // a hidden account is being created
    boolean mbCreatingAccount = false;
    // the failed hidden account creation has been retried once
    boolean mbRetried = false;
    
    /**
     * 0 means bind Weibo and 1 means answer questions. The listener reads it after the login that
     * follows account creation, to resume the option the user tapped.
     */
    int mUserOption = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_layout);

        // A stored account with a positive user id is treated as already created, so only a fresh
        // login is needed rather than a new guest account.
        mAccount = GlobalDataCache.getInstance().getActiveAccount();
        if (mAccount != null && mAccount.userid > 0) {
            // an account already exists, log in again with it
            login();
        }
    }

    private void login() {
        HipuAccount account = GlobalDataCache.getInstance().getActiveAccount();
        if (account != null) {
            // The listener is null here, so this login's completion never reaches mApiListener and
            // does not start the bind or question flow.
            LoginApi api = new LoginApi(null);
            api.setCredits(account.username, account.credits);
            api.dispatch();
        }
        
    }

    @Override
    public void onBackPressed() {
        // The close event carries the application's total use time and is tagged with this page's
        // name.
        super.onBackPressed();
        ReportClickEvent report = new ReportClickEvent();
        report.reportCloseApp(HipuApplication.getApplication().getTotalUseTimeLength(),
                "userGuidePage");
    }

    public void onLogin(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", "guideScreen");
        startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
    
    private void createHideAccount() {
        // Set before dispatch so that both option taps are ignored until the listener clears the
        // flag.
        mbCreatingAccount = true;
        CreateHideAccountApi api = new CreateHideAccountApi(mApiListener);
        addTaskToList(api);
        api.dispatch();
    }

    public void onBindingWeibo(View v) {
        if (!mbCreatingAccount) {
            // For an int, userid >= 1 is the same test as userid > 0 in onCreate.
            if (mAccount != null && mAccount.userid >= 1) {
                bindWeibo();
            } else {
                // Remembered so that, once the hidden account is created and logged in, the
                // listener continues with bindWeibo.
                mUserOption = 0;
                createHideAccount();
            }
        }
    }
    
    private void bindWeibo() {
        // Both a finished binding and a cached question list are required; otherwise
        // BindWeiboActivity is launched again for a result.
        if (mbBindedWeibo && mQuestionList != null) {
            showPickChannelPage();
        } else {
            Intent intent = new Intent(this, BindWeiboActivity.class);
            intent.putExtra("from", "UserGuideActivity");
            startActivityForResult(intent, BIND_WEIBO);
            
            ReportClickEvent report = new ReportClickEvent();
            report.reportUserGuideOption("bindWeibo");
        }
    }

    public void onAnswerQuestion(View v) {
        if (!mbCreatingAccount) {
            if (mAccount != null && mAccount.userid >= 1) {
                answerQuestion();
            } else {
                // Remembered so the listener continues with answerQuestion after the hidden
                // account's login succeeds.
                mUserOption = 1;
                createHideAccount();
            }
        }
    }
    
    private void answerQuestion() {
        Intent intent = new Intent(this, UserGuideQuestionActivity.class);
        startActivity(intent);
        // The guide finishes here, so no result from the question screen comes back to this
        // activity.
        finish();
        
        ReportClickEvent report = new ReportClickEvent();
        report.reportUserGuideOption("answerQuestion");
    }

    private void launchHomeScreen() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        startActivity(intent);
        finish();
    }

    private void showPickChannelPage() {
        
        Intent intent = new Intent(this, UserGuideChannelSelectActivity.class);
        intent.putExtra("questions", mQuestionList);
        // The name on the third-party token at index 0 becomes the greeting on the next screen,
        // and is added only when that token exists.
        HipuAccount.ThirdPartyToken sinaToken = GlobalDataCache.getInstance().getActiveAccount()
                .getThirdPartyToken(0);
        if (sinaToken != null) {
            intent.putExtra("username", sinaToken.name);
        }
        startActivityForResult(intent, QUESTION_REQUEST_CODE);
    }

    BaseTaskListener mApiListener = new BaseTaskListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onChildTaskFinish(BaseTask childTask) {
        }

        @Override
        public void onAllFinish(BaseTask task) {
            // A hidden-account result with any error other than 32 clears the stored guest name
            // and retries once; a second failure shows an error and waits for the next tap.
            if( task instanceof CreateHideAccountApi ) {
                // Cleared first so that every outcome below, including the early return, accepts
                // taps again.
                mbCreatingAccount = false;
                CreateHideAccountApi api = (CreateHideAccountApi)task;
                
                int err = api.getAPIResult().getErrorCode();

                ReportRealTimeEvent realtime = new ReportRealTimeEvent();
                // Reports the success flag together with the raw error code, where 0 means
                // success.
                realtime.reportCreateHideAcc((err == 0), err);
                if( err != 0 ){                
                    if( err != APIErrorCode.USERNAME_EXIST_ERROR_CODE ) {
                        GuestAccountUtil.clearGuestName();
                        // start over once with a fresh guest account; after that the next tap
                        // tries again
                        mbRetried = !mbRetried;
                        // mbRetried toggles on each failure. First failure: false→true, so a new
                        // account is requested. Second failure: true→false, so a toast is shown. A
                        // later tap that fails again flips it back to true and retries once more.
                        if (mbRetried) {
                            createHideAccount();
                        } else {
                            Toast.makeText(UserGuideActivity.this, R.string.communication_error, Toast.LENGTH_LONG).show();
                        }
                        return ;
                    }
                    // The guest name is already registered, so it is passed as both arguments to
                    // setLoginInfo. Control then still falls through to the account block below.
                    String name = GuestAccountUtil.getGuestName(); 
                    LoginApi loginApi = new LoginApi(mApiListener);
                    loginApi.setLoginInfo(name, name);
                    loginApi.dispatch();
                    
                    Log.v(LOG_TAG, "login with old guest name detected");
                }
                // try to use the account
                HipuAccount account = api.getAccount();
                if( account != null ){
                    account.credits = api.getCredit();
                    GlobalDataCache.getInstance().setActiveAccount(account);
                    mAccount = account;
                    account.saveAccount();   
                    
                    // add user data 
                    UserDataCache userData = new UserDataCache();
                    userData.userid = account.userid;
                    GlobalDataCache.getInstance().addNewUserData(userData);
                    
                    // This login goes through mApiListener, so its success triggers the option
                    // saved in mUserOption.
                    LoginApi loginApi = new LoginApi(mApiListener);
                    loginApi.setCredits(account.username, account.credits);
                    loginApi.dispatch();
                }
            } else if (task instanceof LoginApi && task.getResult().isSuccessful()) {
                LoginApi api = (LoginApi) task;
                if (api.getAPIResult().isSuccessful()) {
                    if( mUserOption == 0 ){
                        bindWeibo();
                    } else {
                        answerQuestion();
                    }
                }
            }
        }
        
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST_CODE) {
            ReportRealTimeEvent report = new ReportRealTimeEvent();
            // The login outcome is reported whether or not it succeeded.
            report.reportLoginIn( resultCode == RESULT_OK, 0,
                                  "UserGuideScreen");
            
            if (resultCode == RESULT_OK) {
                SharedPreferences sp = getSharedPreferences("hipu", MODE_PRIVATE);
                // commit() writes the "login_finished" flag synchronously, before the home screen
                // starts and this screen finishes.
                sp.edit().putBoolean("login_finished", true).commit();
                launchHomeScreen();
            }
        } else {

            // from weibo page
            if (BIND_WEIBO == requestCode) {
                if (resultCode == RESULT_OK && data != null) {

                    mbBindedWeibo = true;
                    // The serialized list is copied into an ArrayList so that it can be passed on
                    // as a Serializable extra to the channel selection screen.
                    mQuestionList = new ArrayList<ChannelQuestionItem>((List<ChannelQuestionItem>)data
                            .getSerializableExtra("questions"));
                    
                    ReportRealTimeEvent realtime = new ReportRealTimeEvent();
                    realtime.reportBindWeiboInGuide(true);

                    // A successful binding moves straight on to channel picking, using the
                    // questions just returned.
                    showPickChannelPage();
                } else{
                    ReportRealTimeEvent realtime = new ReportRealTimeEvent();
                    realtime.reportBindWeiboInGuide(false);                    
                }
            }
            // from ChannelSelectPage
            if( QUESTION_REQUEST_CODE == requestCode ){
                // RESULT_OK from the channel screen means registration was completed further along
                // the flow, so the guide closes.
                if( resultCode == RESULT_OK ){
                    finish();
                    
                    ReportClickEvent report = new ReportClickEvent();
                    report.reportUserGuideOption("answerQuestion");                    
                }
            }
        }
    }
}
