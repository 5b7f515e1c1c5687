/*
 * Exercises the app's core classes under Robolectric against its real SQLite database, preference
 * files and cache files, with no mocks. Each test drives a save, read back and remove cycle and
 * checks what survives, such as purging, deduplication, restart and matching by value. The picture
 * tests fetch /origin images from the replacement server. They poll the cache file and the paused
 * main looper until the downloads are handed back.
 */
package com.jalrelia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.Keyword;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.db.HipuDBHelper;
import com.jalrelia.client.db.HipuDBUtil;
import com.jalrelia.client.image.BigImageAsyncDownloader;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.ui.settings.AboutActivity;
import com.jalrelia.client.util.GuestAccountUtil;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.RefreshControlUtil;
import com.jalrelia.client.util.StorageUtil;
import com.jalrelia.client.util.TimeUtil;


import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/** The core's jobs that need no server: the news database, the caches that outlive a restart, the util rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	@BeforeClass
	public static void pointAppAtServer() {
		// Called for its side effect, before any test loads the app; the returned server is not
		// kept here.
		AppTestSupport.server();
	}

	private static News news(String docid, String title) {
		News n = new News();
		n.docid = docid;
		n.title = title;
		// The image URL is derived from docid, so a favorite read back can be checked by its
		// image.
		n.image = "http://img.example/" + docid + ".jpg";
		return n;
	}

	@Test
	public void newsDatabaseSavesReadsBackAndPurges() {
		SQLiteDatabase db = new HipuDBHelper(HipuApplication.getApplication()).getWritableDatabase();
		HipuDBUtil.saveOneNewsContent(db, "d1", "<p>正文内容</p>", "c1");
		News cached = HipuDBUtil.readOneNewsContent(db, "d1");
		assertEquals("<p>正文内容</p>", cached.content);
		assertEquals("c1", cached.recommendChannels);
		db.beginTransaction();
		// 6010 rows, ten past the 6000 the purge check allows, all in one transaction so the
		// inserts commit together.
		for (int i = 0; i < 6010; i++) {
			HipuDBUtil.saveOneNewsContent(db, "bulk" + i, "x", null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		// purgeNewsData takes no database, so this connection is closed before it and a fresh one
		// opened after.
		HipuDBUtil.purgeNewsData();
		db = new HipuDBHelper(HipuApplication.getApplication()).getWritableDatabase();
		assertTrue(android.database.DatabaseUtils.queryNumEntries(db, "doc_content") <= 6000);
		// The test expects the oldest row gone, read back as a News with null content, while the
		// newest row at 1046 stays.
		assertNull(HipuDBUtil.readOneNewsContent(db, "bulk0").content);
		assertEquals("x", HipuDBUtil.readOneNewsContent(db, "bulk6009").content);
		db.close();

		LinkedList<News> favs = new LinkedList<News>();
		favs.add(news("f1", "收藏一"));
		// The same docid twice: reading back must yield one favorite.
		favs.add(news("f1", "收藏一"));
		HipuDBUtil.saveFavoriteDocList(favs);
		LinkedList<News> read = HipuDBUtil.readFavoriteDocs(0, 10);
		assertEquals(1, read.size());
		assertEquals("http://img.example/f1.jpg", read.get(0).image);
		assertTrue(HipuDBUtil.isDocAlreadyFavorited("f1"));
		HipuDBUtil.removeFavoriteDoc("f1");
		assertFalse(HipuDBUtil.isDocAlreadyFavorited("f1"));
	}

	@Test
	public void accountAndChannelsSurviveRestart() {
		HipuAccount acc = new HipuAccount();
		acc.userid = 42;
		acc.username = "reader@example.com";
		acc.credits = "hash";
		GlobalDataCache cache = GlobalDataCache.getInstance();
		cache.setActiveAccount(acc);
		Channel c = new Channel();
		c.id = "ch1";
		c.name = "科技";
		c.newsList.add(news("n1", "新闻一"));
		c.dataChanged = true;
		cache.getDefaultUserData().addUserChannel(c);
		cache.getDefaultUserData().saveChannelsToCacheFile(false);
		cache.saveToCacheFile(false);

		// Dropping the in-memory cache and rerunning onCreate stands for a restart, so only what
		// the two saves above wrote can come back.
		GlobalDataCache.reset();
		HipuApplication.getApplication().onCreate();

		HipuAccount restored = GlobalDataCache.getInstance().getActiveAccount();
		assertEquals(42, restored.userid);
		assertEquals("reader@example.com", restored.username);
		Channel back = GlobalDataCache.getInstance().getDefaultUserData().getChannelById("ch1");
		assertEquals("科技", back.name);
		GlobalDataCache.getInstance().getDefaultUserData().tryToReadChannelNewsList(back);
		assertEquals("新闻一", back.newsList.get(0).title);
	}

	@Test
	public void utilRules() throws Exception {
		JSONObject o = new JSONObject("{\"a\":\"x\",\"n\":null,\"b\":1}");
		assertEquals("x", JsonUtil.readStringFromJson(o, "a"));
		assertNull(JsonUtil.readStringFromJson(o, "n"));
		assertNull(JsonUtil.readStringFromJson(o, "missing"));
		// A numeric 1 reads as true.
		assertTrue(JsonUtil.readBooleanFromJson(o, "b", false));
		// "x" is not a number, so the default 7 comes back.
		assertEquals(7, JsonUtil.readIntFromJson(o, "a", 7));

		assertTrue(RefreshControlUtil.checkNeedLogin());
		RefreshControlUtil.saveLastLoginTime();
		assertFalse(RefreshControlUtil.checkNeedLogin());
		RefreshControlUtil.clearAllRecords();
		assertTrue(RefreshControlUtil.checkNeedLogin());

		String guest = GuestAccountUtil.getGuestName();
		assertTrue(guest.startsWith("HG_"));
		assertEquals(guest, GuestAccountUtil.getGuestName());
		GuestAccountUtil.clearGuestName();
		// Clearing removes the stored name, so this call generates a different random one.
		assertFalse(guest.equals(GuestAccountUtil.getGuestName()));

		String a = StorageUtil.getCacheFileName("http://x/1.jpg", 1);
		assertFalse(a.equals(StorageUtil.getCacheFileName("http://x/1.jpg", 2)));
		assertTrue(a.contains(com.jalrelia.client.util.EncryptUtil.generateCRC32("http://x/1.jpg")));

		String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() - 5 * 60 * 1000 - 1000));
		assertEquals("5分钟前", TimeUtil.convertNewsTime(fiveMinutesAgo, HipuApplication.getApplication(), 0));
		// Not in the expected pattern, so the text is returned as given.
		assertEquals("昨天", TimeUtil.convertNewsTime("昨天", HipuApplication.getApplication(), 0));
	}

	@Test
	public void parsedCopiesMatchWhatTheAppHolds() throws Exception {
		HipuAccount acc = new HipuAccount();
		HipuAccount.ThirdPartyToken t = new HipuAccount.ThirdPartyToken();
		t.thirdPartyId = 0;
		t.sid = "weibo-7";
		acc.addThirdPartyToken(t);
		acc.saveAccount();
		HipuAccount back = HipuAccount.readAccount();
		// back holds a deserialized copy, not t itself, so removal must match the token by value.
		back.removeThirdPartyToken(t);
		assertNull(back.getThirdPartyToken(0));

		Channel c = Channel.fromJSON(new JSONObject("{\"channel_id\":\"ch9\",\"name\":\"体育\"}"));
		String word = "{\"word_id\":\"w1\",\"display\":\"球赛\"}";
		c.addKeyword(Keyword.fromJSON(new JSONObject(word)));
		// A separately parsed keyword must match the added one, so removal and hashCode go by
		// content, not identity.
		c.removeKeyword(Keyword.fromJSON(new JSONObject(word)));
		assertTrue(c.keywords.isEmpty());
		assertEquals(Keyword.fromJSON(new JSONObject(word)).hashCode(), Keyword.fromJSON(new JSONObject(word)).hashCode());

		UserDataCache data = GlobalDataCache.getInstance().getDefaultUserData();
		int had = data.getChannelsCount();
		c.dataChanged = true;
		data.addUserChannel(c);
		data.saveChannelsToCacheFile(false);
		// A second channel parsed with the same id must not raise the count past one added
		// channel.
		data.addUserChannel(Channel.fromJSON(new JSONObject("{\"channel_id\":\"ch9\",\"name\":\"体育\"}")));
		assertEquals(had + 1, data.getChannelsCount());
		assertNotNull(data.readChannelCache("ch9"));
		data.removeUserChannel("ch9");
		// Removing the channel must also drop its cached copy.
		assertNull(data.readChannelCache("ch9"));
	}

	static boolean shown(ImageView v, int width) {
		// Width tells which version landed: the assertions expect 180 for size 3 and 320 for the
		// original.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
	}

	@Test
	public void picturesOfAPausedScreenShowWhenItResumes() throws Exception {
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		ImageView first = new ImageView(about.get()), second = new ImageView(about.get()), original = new ImageView(about.get());
		String url = AppTestSupport.server().getBaseUrl() + "/origin/img_c.png";
		ImageManager.getInstance().showImageForView(first, url, 3);
		ImageManager.getInstance().showImageForView(second, url, 3);
		File cached = new File(StorageUtil.getCacheFileName(url, 3));
		// Waits up to 750 × 20 ms = 15 s for the size-3 file, so the download has finished but its
		// result may still sit on the main looper.
		for (int i = 0; i < 750 && !cached.exists(); i++) Thread.sleep(20);
		// the screen goes to the back and returns before the finished download is handed back
		about.pause().resume();
		ImageManager.getInstance().showImageForView(original, url, 0);
		// Both views that asked for the same picture must get it, along with the later
		// original-size request.
		AppTestSupport.waitFor(() -> shown(first, 180) && shown(second, 180) && shown(original, 320));
	}

	@Test
	public void bigImageDownloadsOnceAndReportsAFailure() throws Exception {
		List<String> log = AppTestSupport.server().getRequestLog();
		File f = new File(HipuApplication.getApplication().getCacheDir(), "big");
		String get = "GET /origin/img_d.png";
		// The server's log is shared with earlier tests, so the count is taken before and compared
		// after.
		int asked = Collections.frequency(log, get);
		// Runnable::run runs the task on this thread, so get() returns at once; on success the
		// result is the target path.
		assertEquals(f.getPath(), new BigImageAsyncDownloader().executeOnExecutor(Runnable::run,
				AppTestSupport.server().getBaseUrl() + "/origin/img_d.png", f.getPath()).get());
		assertEquals(asked + 1, Collections.frequency(log, get));
		assertTrue(f.delete());
		// the connection is refused, or it drops in the middle of the picture
		assertNull(new BigImageAsyncDownloader().executeOnExecutor(Runnable::run, "http://127.0.0.1:1/a.png", f.getPath()).get());
		// Port 0 picks a free port, with a backlog of 1, on loopback only.
		ServerSocket half = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = half.accept()) {
				s.getInputStream().read(new byte[4096]);
				// Sends one 5-byte chunk without the closing zero-length chunk, then the socket
				// closes, so the body ends midway.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nPNG..\r\n".getBytes());
			} catch (IOException e) {
			}
		}).start();
		assertNull(new BigImageAsyncDownloader().executeOnExecutor(Runnable::run, "http://127.0.0.1:" + half.getLocalPort() + "/a.png", f.getPath()).get());
		// The download must neither succeed nor leave a partial file behind.
		assertFalse(f.exists());
		half.close();
	}
}
