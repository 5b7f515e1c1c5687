package com.jalrelia.client.test;

import android.app.Activity;
import android.os.Bundle;

import com.jalrelia.client.R;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.image.ImageManager;

import java.util.LinkedList;

/**
 * Asks ImageManager for the same image in three views at once: one download runs, the other two
 * requests wait as duplicates, and all three views show the image when it arrives.
 */
public class TestDuplicateBitmapLoading extends Activity {
	private static final int[] VIEW_IDS = { R.id.image, R.id.imageView, R.id.imageView1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_duplicate_download_layout);

		// The url comes from the first cached popular news item that has an image. It stays null
		// when the list is missing or no item has one, and the three views are then asked for
		// null.
		String url = null;
		LinkedList<News> list = GlobalDataCache.getInstance().mBestNewsList;
		if (list != null) {
			for (News item : list) {
				if (item.image != null) {
					url = item.image;
					break;
				}
			}
		}
		for (int id : VIEW_IDS) {
			ImageManager.getInstance().showImageForView(findViewById(id), url, 3);
		}
	}
}
