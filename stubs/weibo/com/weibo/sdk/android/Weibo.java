// Stands in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves:
// only what the app calls. The stand-in sign-in needs neither the app key nor the redirect address.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo sInstance = null;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}
}
