/*
 * Tests the settings page rows, login across a lifecycle change, font, image and night modes in
 * the article view, cache clearing and the push switch, feedback and the about screen, the hourly
 * push alarm, and the Wi-Fi prompt. The public helpers login, text, html and setNetwork are also
 * called by other test classes. localHour changes the default time zone, so the zone is saved once
 * at class load and restored after every test. Every test talks to the one stub server started in
 * startServer.
 */
package com.jalrelia.client.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuService;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.RegisterApi;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.UserDataCache;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.content.NewsActivity;
import com.jalrelia.client.ui.newslist.FavoriteNewsListActivity;
import com.jalrelia.client.ui.newslist.RecommendNewsListActivity;
import com.jalrelia.client.ui.offline.OfflineDownloadActivity;
import com.jalrelia.client.util.StorageUtil;
import com.jalrelia.stubserver.ReplacementServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the settings page, feedback, about, push notifications and the Wi-Fi prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	static ReplacementServer server;
	/**
	 * Captured when the class initialises, before any test has called localHour.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	@After
	public void restoreZone() {
		// Without this, a zone set by localHour would leak into later tests and change their local
		// hour.
		TimeZone.setDefault(ZONE);
	}

	/** Registers a reader and makes it the active account as LoginActivity does; the session cookie is set. */
	public static String login() {
		// nanoTime makes each name unique, so repeated logins never collide on the shared server.
		String name = "reader" + System.nanoTime() + "@mail.example";
		RegisterApi api = new RegisterApi(null);
		api.setLoginInfo(name, "secret123");
		api.dispatch();
		// dispatch returns before the reply arrives, so the test polls until a result exists.
		AppTestSupport.waitFor(() -> api.getResult() != null);
		HipuAccount acc = api.getAccount();
		acc.saveAccount();
		GlobalDataCache.getInstance().setActiveAccount(acc);
		UserDataCache data = new UserDataCache();
		data.userid = acc.userid;
		// The user data is keyed by the new userid, so later lookups of the default user data find
		// it.
		GlobalDataCache.getInstance().addNewUserData(data);
		return name;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the article screen last loaded into its WebView. */
	public static String html(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	static String started(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call checks the
		// launch caused by this click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Picks row pos of the list the latest dialog shows, returning that row's label. */
	static String pick(int pos) {
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The row is built from the adapter rather than from attached children, so the label can
		// be read even if the dialog list is not laid out.
		String label = ((TextView) list.getAdapter().getView(pos, null, list).findViewById(android.R.id.text1)).getText().toString();
		// Position and id are both pos, which the code expects to be the same for this list.
		list.performItemClick(null, pos, pos);
		return label;
	}

	/** Switches the phone to a network of that type, or to none. */
	public static void setNetwork(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) HipuApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null clears the active network, so the app reports no connection; otherwise it
		// gets a connected network of the given type.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// Only the broadcast tells the app's receivers that the connection changed; changing the
		// shadow alone would go unnoticed.
		HipuApplication.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppTestSupport.waitFor(() -> true);
	}

	static HomeScreenActivity openSettings(ActivityController<HomeScreenActivity> c) {
		c.get().findViewById(R.id.settings).performClick();
		// The settings content is inflated after the tab click, so the test waits for the
		// font-size button to exist.
		AppTestSupport.waitFor(() -> c.get().findViewById(R.id.btnFontSize) != null);
		return c.get();
	}

	@Test
	public void settingsRowsOpenTheirScreensAndShowTheAccount() throws Exception {
		ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		HomeScreenActivity home = openSettings(c);
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_account_container).getVisibility());
		// Before login the login prompt container shows and the test view stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.test).getVisibility());
		assertEquals(LoginActivity.class.getName(), started(home, R.id.btn_login));
		assertEquals(RegisterActivity.class.getName(), started(home, R.id.btn_register));

		login();
		// Pause and resume make the screen reread the account that login just activated.
		c.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.no_account_container).getVisibility());
		home.findViewById(R.id.account_setting).performClick();
		// The account row starts its screen for a result, with the SIGN_OFF request code.
		assertEquals(HomeScreenActivity.SIGN_OFF, shadowOf(home).getNextStartedActivityForResult().requestCode);
		assertEquals(FavoriteNewsListActivity.class.getName(), started(home, R.id.favorites));
		assertEquals(RecommendNewsListActivity.class.getName(), started(home, R.id.recommends));
		assertEquals(FeedbackActivity.class.getName(), started(home, R.id.feedback));
		assertEquals(AboutActivity.class.getName(), started(home, R.id.about));
		assertEquals(OfflineDownloadActivity.class.getName(), started(home, R.id.offline_download));
	}

	@Test
	public void aLoginUnderWayWhileTheReaderLooksAwayEndsWhenTheReaderIsBack() {
		String name = login();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		((TextView) c.get().findViewById(R.id.email)).setText(name);
		((TextView) c.get().findViewById(R.id.password)).setText("secret123");
		c.get().findViewById(R.id.btnLogin).performClick();
		// The whole stop–restart cycle runs after the click but before the reply is awaited, so
		// the reply lands on a screen that has come back.
		c.pause().stop().restart().start().resume();
		AppTestSupport.waitFor(c.get()::isFinishing);
		assertEquals(c.get().getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fontSizeImageModeAndNightModeReachTheArticle() throws Exception {
		login();
		HomeScreenActivity home = openSettings(Robolectric.buildActivity(HomeScreenActivity.class).setup());
		home.findViewById(R.id.btnFontSize).performClick();
		// Row 2 of the font dialog is the large size; it is stored as fontSize 2 and shown as 大.
		assertEquals("大号字体", pick(2));
		assertEquals("大", text(home, R.id.text_size_hint));
		assertEquals(2, HipuAccount.readAccount().fontSize);
		home.findViewById(R.id.btnLoadImage).performClick();
		assertEquals("不加载图片", pick(0));
		assertEquals("不加载图片", text(home, R.id.image_setting));
		home.findViewById(R.id.toggleNightMode).performClick();
		// Night mode dims the settings window to a brightness of 0.1.
		assertEquals(0.1f, home.getWindow().getAttributes().screenBrightness, 0.001f);

		NewsListApi list = new NewsListApi(null);
		// Three items of channel u102 give the article screen a list that contains news_06.
		list.queryByChannelId("u102", 0, 3, true, true);
		list.dispatch();
		AppTestSupport.waitFor(() -> list.getResult() != null);
		GlobalDataCache.getInstance().mTempNewsList = list.getResultList();
		Intent i = new Intent(home, NewsActivity.class).putExtra("docid", "news_06").putExtra("index", 0).putExtra("source_type", 1);
		NewsActivity article = Robolectric.buildActivity(NewsActivity.class, i).setup().get();
		AppTestSupport.waitFor(() -> html(article).contains("国家队"));
		String html = html(article);
		// The font size of 2 chosen above selects the large stylesheet.
		assertTrue(html.contains("hipu-content-style-large.css"));
		// no images: the page's picture request is answered with the placeholder, not fetched
		WebView web = (WebView) article.findViewById(R.id.webView1);
		// The leading greedy .* makes the capture the last <img src> in the page. For example,
		// `…<img src="a">…<img src="b">…` gives b. The &amp; entities are then turned back into &
		// so the URL matches what the WebView would request.
		String img = html.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
		// In no-image mode the client's interceptor answers with a text/bin response instead of
		// letting the picture load.
		assertEquals("text/bin", shadowOf(web).getWebViewClient().shouldInterceptRequest(web, img).getMimeType());
		assertEquals(0.1f, article.getWindow().getAttributes().screenBrightness, 0.001f);

		home.findViewById(R.id.toggleNightMode).performClick();
		// A second toggle restores the application's default brightness.
		assertEquals(HipuApplication.getApplication().mDefaultBrightness, home.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void pushSwitchAndCacheSize() throws Exception {
		File big = new File(StorageUtil.getInternalCacheBasePath() + "/users/big.bin");
		// setLength makes a 2,500,000-byte file without writing its content; the screen is then
		// expected to show 2M.
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(2_500_000);
		}
		String name = login();
		HomeScreenActivity home = openSettings(Robolectric.buildActivity(HomeScreenActivity.class).setup());
		AppTestSupport.waitFor(() -> text(home, R.id.cache_size).equals("2M"));
		home.findViewById(R.id.clear_cache_container).performClick();
		AppTestSupport.waitFor(() -> text(home, R.id.cache_size).equals("0M"));
		// Clearing deletes the file under users, and the label drops to 0M.
		assertFalse(big.exists());
		// The image cache folder survives the clear.
		assertTrue(new File(StorageUtil.getImageCachePath()).isDirectory()); // image downloads write there

		home.findViewById(R.id.togglePush).performClick();
		// Each toggle is sent to the server asynchronously, so the test waits for the account flag
		// to change.
		AppTestSupport.waitFor(() -> !server.getAccount(name).pushEnabled);
		home.findViewById(R.id.togglePush).performClick();
		AppTestSupport.waitFor(() -> server.getAccount(name).pushEnabled);
	}

	@Test
	public void feedbackReachesTheFeedbackAddressAndAboutShowsTheVersion() throws Exception {
		assertEquals("版本 1.1.6", text(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.version));
		String name = login();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(name, text(a, R.id.email));
		int before = server.getFeedbacks().size();
		// This click with an empty feedback field sends nothing; the count check below allows
		// exactly one new entry.
		a.findViewById(R.id.btnSend).performClick(); // nothing typed: nothing sent
		((TextView) a.findViewById(R.id.feedback)).setText("离线下载很好用");
		((TextView) a.findViewById(R.id.email)).setText("me@mail.example");
		a.findViewById(R.id.btnSend).performClick();
		AppTestSupport.waitFor(a::isFinishing);
		assertEquals("反馈已发送，谢谢你的支持", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.getFeedbacks().size());
		assertEquals("离线下载很好用", server.getFeedbacks().get(before).get("feedback"));
		// The email typed on the screen reaches the server under the key username.
		assertEquals("me@mail.example", server.getFeedbacks().get(before).get("username"));
	}

	/** Sets the default zone so that the local hour is now the given one. */
	static void localHour(int hour) {
		// The current hour in UTC is the reference for the offset.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Maps the difference into -11..12. For example, with UTC hour 20 and hour 3: (3-20)%24 =
		// -17, then -17+24+11 = 18, 18%24 = 18, and 18-11 = 7. The zone is GMT+07:00, and 20+7 is
		// 3 the next day.
		int off = ((hour - utc) % 24 + 24 + 11) % 24 - 11; // -11..12
		// %+03d always writes a sign and two digits, for example +07 or -11, which gives a zone ID
		// in the GMT±hh:00 form.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
	}

	@Test
	public void hourlyAlarmShowsThePushAndTappingItOpensTheArticle() throws Exception {
		String name = login();
		// Queues one push for news_06 on the server for this reader.
		server.addPush(name, "news_06", null);
		AlarmManager am = (AlarmManager) HipuApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The app has already scheduled a repeating alarm; the test reads it without firing it.
		ShadowAlarmManager.ScheduledAlarm hourly = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
		Intent alarm = shadowOf(hourly.operation).getSavedIntent();
		assertEquals(HipuService.class.getName(), alarm.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) HipuApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		localHour(3); // overnight the service asks nothing, and stops so that the next alarm creates it again
		// Start id 1 is passed to the service's start command.
		ServiceController<HipuService> night = Robolectric.buildService(HipuService.class, alarm).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> shadowOf(night.get()).isStoppedBySelf());
		assertEquals(0, shadowOf(nm).size());
		// The service asked nothing overnight, so the push is still queued on the server.
		assertEquals(1, server.getAccount(name).pushes.size());

		localHour(12);
		ServiceController<HipuService> svc = Robolectric.buildService(HipuService.class, alarm).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> shadowOf(nm).size() == 1);
		// At midday the service shows the notification and then stops itself.
		assertTrue(shadowOf(svc.get()).isStoppedBySelf());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("国家队公布足球集训名单", shadowOf(n).getContentText());
		// Showing the push leaves one unread item on the server.
		assertEquals(1, server.getAccount(name).unread);

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// A tapped notification opens the article with source_type 9.
		assertEquals(9, tap.getIntExtra("source_type", 0));
		NewsActivity article = Robolectric.buildActivity(NewsActivity.class, tap).setup().get();
		// Opening the article clears the server's unread count and removes the notification.
		AppTestSupport.waitFor(() -> html(article).contains("国家队") && server.getAccount(name).unread == 0);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void leavingWifiWhileImagesAlwaysLoadOffersTheNoImageMode() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		GlobalDataCache.getInstance().mLoadingImage = 1;
		// AboutActivity is set up between the two network switches; the prompt is expected when
		// the network goes from Wi-Fi to mobile.
		Robolectric.buildActivity(AboutActivity.class).setup();
		// With images set to always load (mLoadingImage 1), leaving Wi-Fi must raise the prompt.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals("当前不是Wi-Fi网络，加载图片会消耗流量，是否切换到无图模式？", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> !dlg.isShowing());
		// Accepting the prompt switches to no-image mode, stored as mLoadingImage 0.
		assertEquals(0, GlobalDataCache.getInstance().mLoadingImage);
	}
}
