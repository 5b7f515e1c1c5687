// Stands in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves:
// only what the app calls. An access token and its absolute expiry time.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String mToken;
	private long mExpiresTime = 0;

	/** expiresIn: seconds from now, as the sign-in hands it over. */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (expiresIn != null && expiresIn.length() > 0) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}
}
