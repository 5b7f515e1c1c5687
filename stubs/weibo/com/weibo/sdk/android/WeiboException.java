// Stands in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves:
// only what the app calls. An error answer of the Weibo open API.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Throwable cause) {
		super(cause);
	}
}
