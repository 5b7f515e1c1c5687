/*
 * Tests offline download end to end on Robolectric, against the shared stub server. A reader is
 * registered, the download service's binder is registered with the shadow application, and then
 * the offline screen is built. The test sets three items per channel and toggles pictures. It runs
 * downloads for popular news, then for the sports channel, then for the tech channel, and checks
 * the stored article bodies and cached image files after each run. It then removes the network and
 * opens a downloaded article, which must load from the database with its picture from a local
 * file.
 */
package com.jalrelia.client.ui.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBHelper;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.ui.content.NewsActivity;
import com.jalrelia.client.ui.settings.SettingsJobsTest;
import com.jalrelia.client.util.StorageUtil;
import com.jalrelia.stubserver.ReplacementServer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: offline download of chosen channels, read afterwards with no network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
	/**
	 * Set once for the class before any test runs and kept for the whole run.
	 */
	static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	/** The system's part of bindService: the activity gets the service's own binder. */
	static void letBindService() {
		// A real created service is needed because its onBind supplies the binder that the
		// activity receives.
		OfflineDownloadService svc = Robolectric.buildService(OfflineDownloadService.class).create().get();
		// The test calls this before building the activity, so the binder for this component name
		// is already registered when the activity binds.
		shadowOf(HipuApplication.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(HipuApplication.getApplication(), OfflineDownloadService.class), svc.onBind(null));
	}

	static String progress(ListView list, int row) {
		// getChildAt counts only attached rows, so row is an index among the rows that are laid
		// out.
		return ((TextView) list.getChildAt(row).findViewById(R.id.txtProgress)).getText().toString();
	}

	static void startAndWait(OfflineDownloadActivity a) {
		TextView btn = (TextView) a.findViewById(R.id.btnControl);
		btn.performClick();
		// While a download runs, the control button reads 停止; it must switch as soon as the click
		// happens.
		assertEquals("停止", btn.getText().toString());
		// The run is done only when the 下载完成 toast has shown and the button is back to 开始.
		AppTestSupport.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()) && btn.getText().toString().equals("开始"));
		// Clearing the toast stops the next call from seeing this run's toast and returning at
		// once.
		ShadowToast.reset();
	}

	@Test
	public void downloadedChannelsOpenWithNoNetwork() throws Exception {
		SettingsJobsTest.login();
		letBindService();
		OfflineDownloadActivity a = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Rows load asynchronously, so the test waits for all four before touching them.
		AppTestSupport.waitFor(() -> list.getChildCount() == 4); // popular news and the three channels of a new reader
		assertEquals("热门新闻", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
		((SeekBar) a.findViewById(R.id.seekCount)).setProgress(3);
		// Seek position 3 gives three items per channel, and this label confirms it.
		assertEquals("每个频道下载3条", SettingsJobsTest.text(a, R.id.txtCountPerChannel));

		// The click goes to the toggle's parent row, not to the toggle itself.
		View images = (View) a.findViewById(R.id.toggleImage).getParent();
		images.performClick(); // without pictures
		startAndWait(a); // popular news is chosen from the start
		assertEquals("100%", progress(list, 0));
		assertEquals("", progress(list, 1));
		assertEquals(3, GlobalDataCache.getInstance().mBestNewsList.size());
		// With pictures off, the image cache folder must still be empty after the run.
		assertEquals(0, new File(StorageUtil.getImageCachePath()).list().length);

		images.performClick(); // with pictures
		list.getChildAt(2).findViewById(R.id.btnChoose).performClick(); // 体育
		startAndWait(a);
		assertEquals("100%", progress(list, 2));
		// Index 1 of the user channels corresponds to list row 2, because row 0 is popular news.
		Channel sport = GlobalDataCache.getInstance().getDefaultUserData().getUserChannels().get(1);
		assertEquals("u102", sport.id);
		SQLiteDatabase db = new HipuDBHelper(a).getReadableDatabase();
		for (String docid : new String[] { GlobalDataCache.getInstance().mBestNewsList.get(0).docid, "news_06" }) {
			// The docid is the assertion message, so a failure names the article whose body was
			// not stored.
			assertTrue(docid, HipuDBUtil.readOneNewsContent(db, docid).content.length() > 0);
		}
		// another channel: a picture that an article of 体育 brought into the cache is its file too
		list.getChildAt(1).findViewById(R.id.btnChoose).performClick(); // 科技
		startAndWait(a);
		for (News n : GlobalDataCache.getInstance().getDefaultUserData().getUserChannels().get(0).newsList) {
			assertFalse(n.docid, HipuDBUtil.readOneNewsContent(db, n.docid).content.contains("thumbnail_640x390"));
		}
		// Closed before the network is cut off and the article screen opens.
		db.close();

		// no network: the downloaded article opens from the phone, its picture from the downloaded file
		SettingsJobsTest.setNetwork(null);
		assertFalse(HipuApplication.getApplication().isNetworkAvailable());
		News news = sport.newsList.get(0);
		// The article's picture must already be a cached file; the test cannot fetch it now that
		// the network is gone.
		assertTrue(new File(StorageUtil.getCacheFileName(news.image, 3)).exists());
		// NewsActivity gets its list through the global cache; index 0 in the intent points into
		// this list.
		GlobalDataCache.getInstance().mTempNewsList = sport.newsList;
		Intent open = new Intent(a, NewsActivity.class).putExtra("docid", news.docid).putExtra("index", 0).putExtra("source_type", 1);
		NewsActivity article = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		AppTestSupport.waitFor(() -> SettingsJobsTest.html(article).contains("球队将在下周前往南方"));
		String picture = StorageUtil.getCacheFileName(news.imageUrls.get(0), 1);
		// The WebView must reference the picture as a file URL to the cached path, not the remote
		// URL.
		assertTrue(SettingsJobsTest.html(article).contains("<img src=\"file://" + picture + "\""));
		assertTrue(new File(picture).exists());
	}
}
