// Stands in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves:
// only what the app calls. An error of the sign-in screen (the stand-in sign-in never fails).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
