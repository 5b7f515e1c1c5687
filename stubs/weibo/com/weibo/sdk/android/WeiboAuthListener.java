// Stands in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves:
// only what the app calls. The sign-in's answer.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values: "access_token", "expires_in" (seconds), "uid", "userName". */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
