package com.jalrelia.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalrelia.client.R;
import com.jalrelia.client.data.GlobalDataCache;

/**
 * Asks, once Wi-Fi is gone while images always load, whether to switch to the no-image mode.
 */
public class NoneWifiPromptUtil {

	public static void alertUserChangeDownloadSetting(Activity a) {
		// Cancel leaves the mode as it was.
		new AlertDialog.Builder(a)
				.setMessage(R.string.image_on_wifi_warning)
				.setPositiveButton(R.string.no_image_mode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 0 is the mode in which shouldDownloadImage refuses every download.
						GlobalDataCache.getInstance().mLoadingImage = 0;
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
