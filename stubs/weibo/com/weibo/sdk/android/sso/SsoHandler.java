// Stands in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves:
// only what the app calls. A plain stand-in sign-in: authorize signs in one stand-in Weibo user
// and hands the listener, on the main thread, the Bundle a Weibo sign-in gives.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	/** The stand-in user, and how long (seconds) its token lasts. */
	static final String UID = "1900000001";
	static final String USER_NAME = "小明";
	static final String EXPIRES_IN = "2592000";

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", "standin-token-" + UID);
				values.putString("expires_in", EXPIRES_IN);
				values.putString("uid", UID);
				values.putString("userName", USER_NAME);
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in starts no sign-in screen, so no screen's result comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
