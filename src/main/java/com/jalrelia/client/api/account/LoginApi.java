/*
 * Logs a user in and builds a HipuAccount from the reply; RegisterApi, RegisterBindGuestApi and
 * CreateHideAccountApi reuse this flow with other API types. Credentials go in either raw through
 * setCredits or hashed through setLoginInfo, which uses encryptCredits, and one of the two must be
 * called before dispatch. On success, parseResponseContent copies the username and credential into
 * the account, stores any cookie found in the body, and dispatches a PushBindTokenApi.
 */
package com.jalrelia.client.api.account;

import android.text.TextUtils;

import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.api.push.PushBindTokenApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class LoginApi extends BaseAPITask {

    private static final String LOG_TAG = LoginApi.class.getName();

    private String mCredits = null;

    private String mUsername = null;

    HipuAccount mAccount = null;

    public LoginApi(BaseTaskListener taskListener, BaseParentTask parent) {
        super(taskListener, parent);
        mApiRequest = new APIRequest(APIConstants.API_USER_LOGIN);
    }
    
    public HipuAccount getAccount() {
        return mAccount;
    }
  
    public LoginApi(BaseTaskListener taskListener) {
        this(taskListener, null);
    }

    /**
     * Adds the credential exactly as given, with no hashing, plus the platform and appid; it does
     * nothing when either argument is null.
     */
    public void setCredits(String username, String credits) {
        if (username != null && credits != null) {
            mUsername = username;
            mApiRequest.addPara("username", mUsername);
            mCredits = credits;
            mApiRequest.addPara("password", mCredits);
            mApiRequest.addPara("platform", APIConstants.ANDROID_PLATFORM_ID);
            mApiRequest.addPara("appid", HipuConstants.OEM_APPID);
            
        }
    }

    public void setLoginInfo(String username, String pwd) {
        if(!username.startsWith("HG_") || username.contains("@")){
            mUsername = username.toLowerCase();
        }else{
            mUsername = username;
        }
        mApiRequest.addPara("username", mUsername);
        
        mCredits = encryptCredits(username.toLowerCase(), pwd);
        mApiRequest.addPara("password", mCredits);
        mApiRequest.addPara("platform", APIConstants.ANDROID_PLATFORM_ID);
        
    }

    public String getCredit() {
        return mCredits;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * The credential is the lowercase name followed by the MD5 hex of the password, hashed with
     * SHA-1 1000 times; each round hashes the previous round's hex string. The result is the last
     * 40-char hex digest, or null if a digest fails. Bytes are taken in the platform default
     * charset.
     */
    public static String encryptCredits(String username, String pwd) {
        byte[] tmpDigest;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            tmpDigest = digester.digest(pwd.getBytes());
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "MD5 aglorithm not support");
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Generate digest failed.");
            return null;
        }

        String tmp = username + bytes2HexString(tmpDigest);
        String credit = "";

        try {
            MessageDigest digester = MessageDigest.getInstance("sha-1");
            for (int i = 0; i < 1000; i++) {
                tmpDigest = tmp.getBytes();
                tmpDigest = digester.digest(tmpDigest);
                tmp = bytes2HexString(tmpDigest);
            }
            credit = bytes2HexString(tmpDigest);
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "SHA-1 algorithm not supported");
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Generate digest failed.");
            return null;
        }
        return credit;
    }

    /**
     * Each byte becomes two lowercase, zero-padded hex digits, e.g. {0x0A, 0xFF} gives "0aff".
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex;
        }
        return ret;
    }

    @Override
    protected void parseResponseContent(JSONObject jSONObject) {
        if (null != jSONObject) {
            mAccount = HipuAccount.fromJSON(jSONObject);
            String cookie = null;
            if (mAccount != null) {
                mAccount.username = mUsername;
                mAccount.credits = mCredits;
                // The cookie is read from the body only when an account was parsed, and it
                // overwrites the one stored in GlobalDataCache.
                cookie = JsonUtil.readStringFromJson(jSONObject, "cookie");
                if (!TextUtils.isEmpty(cookie)) {
                    GlobalDataCache.getInstance().setCookie(cookie);
                }
            }
            
            // A reply without a nickname falls back to the login username.
            if (null !=mAccount && mAccount.nickname == null) {
                mAccount.nickname = mUsername;
            }
            
            // The push token is bound only after a cookie arrived, so a reply with no parsed
            // account never triggers it.
            if (!TextUtils.isEmpty(cookie)) {
                PushBindTokenApi pushApi = new PushBindTokenApi(null);
                pushApi.dispatch();
            }
        }

    }
}
