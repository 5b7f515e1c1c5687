/*
 * Binds a Sina Weibo account through SSO authorization, which starts as soon as the screen is
 * created. When the token is valid, AuthDialogListener stores it in the active account under
 * third-party id 0, saves the account, clears WebView cookies and dispatches BindThirdPartyApi.
 * The listener mListener turns that task's result into this activity's result and closes the
 * screen. The "from" extra picks the binding mode and decides what is done with the returned data:
 * guide questions for UserGuideActivity, otherwise the home recommendation list. A one-second
 * timer armed on each focus gain closes the screen when the user comes back without a callback.
 * mbBinding stops that timer while the server request is running. onActivityResult must pass
 * results to the SsoHandler so that the SSO answer reaches the listener.
 */
package com.jalrelia.client.ui.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.account.BindThirdPartyApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.Log;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class BindWeiboActivity extends HipuBaseActivity {
    private static final String LOG_TAG = BindWeiboActivity.class.getName();
    static final int REGISTER_REQUEST_CODE = 200;
    SsoHandler mSsoHandler = null;
    Weibo mWeibo = null;
    Timer mTimer = null;
    /**
     * Overwritten in onCreate by the "from" extra, which later selects the bind mode and how the
     * result is handled.
     */
    String actionSrc = "Settings";
    /**
     * Set by the first onComplete; later onComplete and onError calls are then ignored.
     */
    boolean mbCallBacked = false;
    /** A bind request is under way; its result, not the focus timer, closes the screen. */
    volatile boolean mbBinding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.binding_weibo_layout);
        actionSrc = getIntent().getStringExtra("from");
        bindWeibo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v(LOG_TAG, "onFocuc: hasfocus  = " + hasFocus);

        // Regaining focus schedules finish after one second, and losing focus within that second
        // cancels it. Returning from the SSO screen without a callback therefore closes this
        // activity; after one, the bind request's result does.
        if (hasFocus) {
            // A new Timer is created on each focus gain, and the previous one is cancelled only by
            // a focus loss.
            mTimer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // Read on the timer thread, which is why the field is volatile.
                    if (!mbBinding) {
                        finish();
                    }
                }
            };
            // Losing focus within this 1000 ms window, for example when the SSO screen opens,
            // cancels the finish.
            mTimer.schedule(task, 1000);
        } else {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    // 通过SSO授权绑定新浪微博
    public void bindWeibo() {
        try {
            mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://203.0.113.10:8080/Website/user/binding-sina");
            // If the SSO class can't be loaded, the exception is only printed and no authorization
            // starts.
            Class.forName("com.weibo.sdk.android.sso.SsoHandler");
            mSsoHandler = new SsoHandler(BindWeiboActivity.this, mWeibo);
            // Results arrive in AuthDialogListener, in some cases through authorizeCallBack in
            // onActivityResult.
            mSsoHandler.authorize(new AuthDialogListener());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateBindAccountInfo(String weiboToken, String sinaId, long expires) {
        // With a null token nothing is dispatched and mbBinding stays false, so the focus timer
        // can still close the screen.
        if (weiboToken != null) {
            BindThirdPartyApi api = new BindThirdPartyApi(mListener);
            // The first argument is 1 only for the guide flow, and that is the same case in which
            // onAllFinish reads the question list.
            if (actionSrc.equals("UserGuideActivity")) {
                api.setBindingToken(1, weiboToken, sinaId, expires, 0,
                        1);
            } else {
                api.setBindingToken(0, weiboToken, sinaId, expires, 0, 1);
            }
            // Set before dispatch so that a timer firing during the request doesn't close the
            // screen before the result arrives.
            mbBinding = true;
            api.dispatch();
        }
    }

    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            if (mbCallBacked)
                return;
            mbCallBacked = true;
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");
            String name = values.getString("userName");
            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
            // An invalid session stores nothing and dispatches no bind.
            if (accessToken.isSessionValid()) {
                // The formatted date is used only in the log line.
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(accessToken.getExpiresTime()));
                Log.e(LOG_TAG, "认证成功: \r\n" + "uid:" + uid + "\r\n"
                        + "expires_in: " + expires_in + "\r\n有效期：" + date);
                // 将Token保存到内存和本地
                HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
                HipuAccount.ThirdPartyToken sinaToken = new HipuAccount.ThirdPartyToken();

                sinaToken.access_token = accessToken.getToken();
                // Stores the absolute expiry time from getExpiresTime, not the relative expires_in
                // string received.
                sinaToken.expires_in = String.valueOf(accessToken.getExpiresTime());
                sinaToken.sid = uid;
                sinaToken.thirdPartyId = 0;
                sinaToken.name = name;
                // Removing before adding leaves one Sina token in slot 0, the slot that the
                // comment screens read.
                acc.removeThirdPartyToken(0);
                acc.addThirdPartyToken(sinaToken);
                acc.saveAccount();
                // 增加绑定
                updateBindAccountInfo(accessToken.getToken(), uid, accessToken.getExpiresTime());

                // 清除授权过程中留下的WebView cookie
                CookieSyncManager.createInstance(BindWeiboActivity.this);
                // CookieSyncManager.createInstance must run before getInstance, or getInstance
                // fails.
                CookieSyncManager.getInstance().startSync();
                CookieManager.getInstance().removeAllCookie();

            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            // Only onError checks the guard; onCancel and onWeiboException always finish.
            if (mbCallBacked)
                return;
            Toast.makeText(BindWeiboActivity.this, getString(R.string.oauth_error, e.getMessage()),
                    Toast.LENGTH_LONG).show();
            // 授权错误时返回RESULT_CANCELED
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(BindWeiboActivity.this, R.string.oauth_cancel, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(BindWeiboActivity.this, getString(R.string.oauth_exception, e.getMessage()),
                    Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    BaseTaskListener mListener = new BaseTaskListener() {

        @Override
        public void onChildTaskFinish(BaseTask childTask) {
        }

        @Override
        public void onAllFinish(BaseTask task) {
            // Pairs with the task list kept by the base activity.
            removeTaskFromList(task);
            if (task.getResult().isSuccessful()) {
                if (task instanceof BindThirdPartyApi) {
                    BindThirdPartyApi bindApi = (BindThirdPartyApi) task;
                    LinkedList<ChannelQuestionItem> datalist = null;
                    // A task can succeed while the API reports failure; in that case no data is
                    // read, but RESULT_OK is still set below.
                    if (bindApi.getAPIResult().isSuccessful()) {
                        // 如果是在引导页处理则要设置问题，否则是绑定微博，处理首页微推荐列表.
                        if (actionSrc.equals("UserGuideActivity")) {
                            datalist = bindApi.getResultListForQuestion();
                        } else {
                            LinkedList<Channel> channelDatalist = bindApi.getResultList();
                            if (channelDatalist != null && channelDatalist.size() > 0) {
                                // From UserGuidePage1Activity the returned channels are not stored
                                // in the home recommendation list.
                                if (!actionSrc.equals("UserGuidePage1Activity")) {
                                    GlobalDataCache.getInstance().mHomeRecommendList = channelDatalist;
                                }
                            }
                        }
                        
                    }
                    // Questions are returned only for the guide flow and only when a list was
                    // read; every other success returns RESULT_OK with no data.
                    if (actionSrc.equals("UserGuideActivity") && datalist != null) {
                        Intent it = new Intent();
                        it.putExtra("questions", datalist);
                        setResult(RESULT_OK, it);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            } else {
                // A failed bind still returns RESULT_OK. The token was already saved locally, and
                // WeiboCommentsListActivity checks slot 0 again after this result.
                int errorCode = task.getResult().getErrorCode();
                if (errorCode == TaskConstants.NETWORK_ERROR
                        || errorCode == TaskConstants.NETWORK_NOT_AVAILABLE) {
                    Toast.makeText(BindWeiboActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                }
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onCancel() {
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(LOG_TAG, "weibo activity OnActivity Result called");
        if (mSsoHandler != null) {
            // Without this forwarding, the SSO result never reaches AuthDialogListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
