package com.jalrelia.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.data.GlobalDataCache;

/**
 * The network state as ConnectivityManager reports it, and whether images may be downloaded now.
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) HipuApplication.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service reads as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		// A network that is known but still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	/** ConnectivityManager.TYPE_* of the connected network, -1 when there is none. */
	public static int getActiveNetworkType() {
		NetworkInfo info = activeNetwork();
		// A connecting network also gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/** loading_image: 0 no images, 1 always, 2 on Wi-Fi (or Ethernet) only. */
	public static boolean shouldDownloadImage() {
		// Any mode other than 0 and 2 behaves as 1 and always downloads.
		int mode = GlobalDataCache.getInstance().mLoadingImage;
		if (mode == 0) {
			return false;
		}
		if (mode == 2) {
			int type = getActiveNetworkType();
			// Offline the type is -1 and mobile data is neither type, so mode 2 refuses both.
			return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
		}
		return true;
	}
}
