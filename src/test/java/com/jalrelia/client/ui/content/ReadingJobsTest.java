/*
 * Drives the reading screens end to end against the stub server, which is created once for the
 * class. Before each test a guest is signed in, the home screen is built and the popular list is
 * waited for. Each test then opens articles by tapping rows and checks the HTML the WebView was
 * handed, the related items, swipes, likes, favorites, sharing, dismissal, topic lists, in-page
 * links and the image viewer. The static helpers do the work. tapRow turns a row tap into the
 * intent it started, start and shown build an article screen and wait for its page, page and title
 * read the HTML back, and touch, swipe and tap synthesise input. Loading runs off the main thread,
 * so checks poll with waitFor or advance the main looper.
 */
package com.jalrelia.client.ui.content;

import static com.jalrelia.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.ui.HomeJobsTest;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.lists.ContentListActivity;
import com.jalrelia.client.ui.newslist.FavoriteNewsListActivity;
import com.jalrelia.client.ui.newslist.RecommendNewsListActivity;
import com.jalrelia.client.ui.newslist.TopicNewsListActivity;
import com.jalrelia.client.ui.settings.InternalReportActivity;
import com.jalrelia.client.ui.widgets.NewsListView;
import com.jalrelia.client.util.DislikeOptionDialog;
import com.jalrelia.client.util.ShareAppPicker;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Reading: the article, its images and links, the topic, favorite and liked lists, the internal report. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
	/**
	 * Assigned once in startServer, so every test of this class talks to this instance. Tests read
	 * like counts and request logs before acting and compare against those readings rather than
	 * against fixed totals.
	 */
	static ReplacementServer server;
	/**
	 * Username of the guest signed in by signInAndOpenHome; it is the key for server.getAccount in
	 * the checks.
	 */
	String guest;
	/**
	 * Kept as the controller, not just the activity, so a test can drive the lifecycle (pause,
	 * resume) of the same home screen.
	 */
	ActivityController<HomeScreenActivity> homeScreen;
	HomeScreenActivity home;
	/**
	 * Reassigned in the first test after the tab switch; the other tests use the view found in
	 * setup.
	 */
	NewsListView popular;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	/** A guest signs in as the app's first start does; the home screen shows the popular list. */
	@Before
	public void signInAndOpenHome() {
		// The guest must exist and be active before the home screen is built, because the screen
		// loads its list for the active account.
		HomeJobsTest.signInGuest();
		guest = HomeJobsTest.user;
		// setup() runs create, start and resume, so the list starts loading straight away.
		homeScreen = Robolectric.buildActivity(HomeScreenActivity.class, new Intent()).setup();
		home = homeScreen.get();
		popular = (NewsListView) home.findViewById(R.id.listView1);
		// Twenty items are needed because the tests open rows by docid within the first page and
		// swipe to their neighbours.
		waitFor(() -> popular.getNewsList() != null && popular.getNewsList().size() >= 20);
	}

	/**
	 * Builds the screen for the given intent and brings it to the resumed state, as the system
	 * would after startActivity.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Advances the paused main looper's clock by millis and runs every message that falls due in
	 * that span, such as animations and delayed posts.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Returns -1 when the docid is not in the loaded list; callers pass the result straight on, so
	 * the docid must already be loaded.
	 */
	static int indexOf(NewsListView lv, String docid) {
		return lv.getNewsList().stream().map(n -> n.docid).collect(Collectors.toList()).indexOf(docid);
	}

	/** Taps the row of item index in the list lv shown by host; returns what host started. */
	static Intent tapRow(Activity host, NewsListView lv, int index) {
		// The list view is wrapped; item clicks go to the inner ListView that the wrapper exposes.
		ListView rows = lv.getRefreshableView();
		// Adapter positions run one ahead of the news list, so item index is shown at position
		// index + 1, both for the view built and for the position reported.
		rows.performItemClick(rows.getAdapter().getView(index + 1, null, rows), index + 1, 0);
		// Reads the intent the tap queued on the host and takes it off the queue, so each tap's
		// intent is read once.
		return shadowOf(host).getNextStartedActivity();
	}

	/** Opens the article of row index of the popular list. */
	NewsActivity read(int index) {
		// Starts the article screen from the intent the tap produced, then waits until its page is
		// shown.
		return shown(start(NewsActivity.class, tapRow(home, popular, index)));
	}

	static NewsActivity shown(NewsActivity a) {
		// The marker appears only in the article HTML, so this waits past any earlier load of the
		// WebView.
		waitFor(() -> page(a).contains("hipuContentContainer"));
		idle(500);	// the related news and channels follow the page
		return a;
	}

	static String page(NewsActivity a) {
		// Reads the data of the last loadDataWithBaseURL call, which is the HTML the activity
		// built for the article.
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	static String title(NewsActivity a) {
		// The lazy group stops at the first closing div, so only the title's text is captured.
		Matcher m = Pattern.compile("<div id=\"hipuTitle\">(.*?)</div>").matcher(page(a));
		// Returns null while no title is on the page, so a waitFor can simply compare titles until
		// one appears.
		return m.find() ? m.group(1) : null;
	}

	/** The first link (or picture) of the page whose address contains part, as the WebView hands it over. */
	static String link(NewsActivity a, String part) {
		// Entities are decoded before matching so the address comes back with plain ampersands, as
		// shouldOverrideUrlLoading receives it. For part "type=token", href="...&amp;type=token"
		// yields "...&type=token". The part is quoted so dots and question marks match literally.
		Matcher m = Pattern.compile("(?:href|src)=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(page(a).replace("&amp;", "&"));
		// Fails the test with the searched part as its message when the page has no such address.
		assertTrue(part, m.find());
		return m.group(1);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger drag across the article; leftwards goes to the next one. */
	static void swipe(NewsActivity a, boolean toNext) {
		// The drag is dispatched to the article's container, which is the view that turns a
		// horizontal drag into a change of article.
		View v = a.findViewById(R.id.doc_content_container);
		long t = SystemClock.uptimeMillis();
		// Next starts the finger at x 300 and lifts it at x 20, a leftward drag of 280 px over 100
		// ms. Previous mirrors it, and y stays 100, so the drag is purely horizontal.
		touch(v, t, t, MotionEvent.ACTION_DOWN, toNext ? 300 : 20, 100);
		touch(v, t, t + 50, MotionEvent.ACTION_MOVE, 160, 100);
		touch(v, t, t + 100, MotionEvent.ACTION_UP, toNext ? 20 : 300, 100);
		// Gives the switch and the page load half a second of looper time before the caller checks
		// the title.
		idle(500);
	}

	/** One touch event of fingers at x0,y0 [, x1,y1]. */
	static void touch(View v, long down, long at, int action, float... xy) {
		// Coordinates come in x,y pairs; integer division drops any unpaired trailing value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow array order, so the first pair is pointer 0 and the second is
			// pointer 1.
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			// Nonzero pressure and size make the event look like a real finger contact.
			pc[i].pressure = pc[i].size = 1;
		}
		// The action is passed as given, so for ACTION_POINTER_DOWN and ACTION_POINTER_UP the
		// caller must already have shifted the pointer index into it.
		v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** Clicks the view showing label (a button without an id). */
	static void tap(Activity a, String label) {
		// Searches from the decor view so dialogs and bars of the window are included.
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull(label, v);
		v.performClick();
		// Runs what the click posted to the main thread before the caller checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search in child order: the first view whose whole text equals label wins, and
	 * null means there is no such view.
	 */
	static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}

	/** Runs the screen the caller started for a result: act picks, then the caller gets the answer. */
	static <T extends Activity> void forResult(Activity caller, Class<T> c, Consumer<T> act) {
		// Takes the intent the caller started for a result; an earlier queued one would be taken
		// instead.
		Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		T screen = start(c, i);
		act.accept(screen);
		// The picked screen must finish itself, otherwise no result would be delivered.
		assertTrue(screen.isFinishing());
		// Hands the screen's result code and data to the caller's onActivityResult, as the system
		// would after the screen closed.
		shadowOf(caller).receiveResult(i, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Lets the caller finish the work it posted on receiving the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void share(NewsActivity a, final String app) {
		// The share button is found by its label, since it has no id.
		tap(a, "分享");
		forResult(a, ShareAppPicker.class, p -> {
			GridView grid = (GridView) p.findViewById(R.id.gridView1);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each item view is built fresh from the adapter; the grid's on-screen children
				// are not used.
				View item = grid.getAdapter().getView(i, null, grid);
				// The loop runs on after a match, so every item labelled app is clicked.
				if (app.equals(text(item, R.id.appName))) grid.performItemClick(item, i, i);
			}
		});
	}

	<T extends Activity> T fromSettings(int row, Class<T> c) {
		// Settings is a tab of the home screen; its rows exist only once the tab is shown and the
		// looper has run.
		home.findViewById(R.id.settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(row).performClick();
		// The row must start the screen directly, not for a result; the assert below checks which
		// screen it was.
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	static List<News> listed(Activity listScreen) {
		final NewsListView lv = (NewsListView) listScreen.findViewById(R.id.listview);
		// Waits only for the list to exist, so callers may get an empty list; the liked and
		// favorite checks read item 0 after an action that fills it.
		waitFor(() -> lv.getNewsList() != null);
		return lv.getNewsList();
	}

	@Test
	public void readAnArticleSwipeThroughTheListAndReadItAgainOffline() {
		// the reader picks the large font in Settings, then goes back to the popular list
		home.findViewById(R.id.settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.btnFontSize).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 2, 2);
		home.findViewById(R.id.popular).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up again after the tab switch so the field refers to the list the popular tab now
		// shows.
		popular = (NewsListView) home.findViewById(R.id.listView1);
		// This is the list view's own List, so pages loaded later are appended to it and seen
		// through this reference.
		final List<News> list = popular.getNewsList();
		final int at = indexOf(popular, "news_21");
		final NewsActivity a = read(at);
		assertEquals("小城美食地图走红网络", title(a));
		assertTrue(page(a).contains("file:///android_asset/hipu-content-style-large.css"));
		assertTrue(page(a).contains("&amp;type=source\">旅行者</a>"));
		assertTrue(page(a).contains("地图标出了三十多家老字号小吃店"));
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.text_comment));
		assertEquals("互联网企业扎堆招聘应届生", text(a.findViewById(R.id.relate_news1), R.id.txtTitle));
		// the channel the article suggests, one the guest has not booked
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatedChannels).getVisibility());
		assertEquals("旅游", text(a.findViewById(R.id.relate_channel1), R.id.txtTitle));
		// the page's font comes from the assets; with pictures turned off only pictures become the placeholder
		WebView w = (WebView) a.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(w).getWebViewClient();
		// Asset fonts are served by the client itself, so the response carries data.
		assertNotNull(client.shouldInterceptRequest(w, "file:///android_asset/fonts/fangzheng.ttf").getData());
		// Setting 0 turns pictures off. Style sheets then load normally (null), while a picture
		// request is answered with a response, the placeholder.
		GlobalDataCache.getInstance().mLoadingImage = 0;
		assertNull(client.shouldInterceptRequest(w, "file:///android_asset/hipu-content-style-large.css"));
		assertNotNull(client.shouldInterceptRequest(w, server.getBaseUrl() + "/image.php?url=x"));
		// Restored so the later steps load pictures again.
		GlobalDataCache.getInstance().mLoadingImage = 1;

		swipe(a, true);
		waitFor(() -> list.get(at + 1).title.equals(title(a)));
		// Two swipes back from item at + 1 are needed to reach at - 1.
		swipe(a, false);
		swipe(a, false);
		waitFor(() -> list.get(at - 1).title.equals(title(a)));
		// in a channel's list the row of recommended channels is no article: swiping steps over it
		ContentListActivity channel = start(ContentListActivity.class, new Intent().putExtra("channelid", "u101"));
		final NewsListView lv = (NewsListView) channel.findViewById(R.id.listView1);
		waitFor(() -> lv.getNewsList() != null && lv.getNewsList().size() > 5);
		// The recommended-channels row sits at rec. Opening rec - 1 and swiping to the next
		// article must land on rec + 1, skipping that row.
		final int rec = indexOf(lv, "recommend_channel");
		final NewsActivity c = shown(start(NewsActivity.class, tapRow(channel, lv, rec - 1)));
		swipe(c, true);
		waitFor(() -> lv.getNewsList().get(rec + 1).title.equals(title(c)));
		// the process ends while one of the guest's channels' articles is open: it comes back from its saved state
		home.findViewById(R.id.channels).performClick();
		// Switching to the channels tab loads the guest's channels; u101 must be among them before
		// the cache is reset.
		waitFor(() -> GlobalDataCache.getInstance().getDefaultUserData().isUserChannel("u101"));
		Bundle saved = new Bundle();
		Intent ci = tapRow(channel, lv, rec - 1);
		// Only the bundle is kept from this first instance; the one built after the reset gets it
		// through setup(saved).
		Robolectric.buildActivity(NewsActivity.class, ci).setup().saveInstanceState(saved);
		// Reset and restore mimic a new process: the in-memory cache is emptied and refilled from
		// what was cached.
		GlobalDataCache.reset();
		GlobalDataCache.getInstance().restoreFromCache();
		assertEquals(lv.getNewsList().get(rec - 1).title, title(shown(Robolectric.buildActivity(NewsActivity.class, ci).setup(saved).get())));
		// the screen turns: the activity comes back from its saved state with its article and list
		ActivityController<NewsActivity> turned = Robolectric.buildActivity(NewsActivity.class, tapRow(home, popular, at)).setup();
		// recreate() saves state, destroys and rebuilds the activity, as a screen rotation does.
		final NewsActivity r = shown(turned.recreate().get());
		assertEquals("小城美食地图走红网络", title(r));
		swipe(r, true);
		waitFor(() -> list.get(at + 1).title.equals(title(r)));
		// near the end of the first page the next page is asked for
		final int firstPage = list.size();
		// Swiping from five before the end makes the screen ask for the next page.
		swipe(read(firstPage - 5), true);
		waitFor(() -> list.size() > firstPage);
		// The last loaded item has no next article, so swiping on shows the last-page toast.
		swipe(read(list.size() - 1), true);
		assertEquals(a.getString(R.string.last_page_notice), ShadowToast.getTextOfLatestToast());

		// no network: the article read before comes from the database
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the app reports itself offline once the connectivity broadcast
		// has been handled.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(HipuApplication.getApplication().isNetworkAvailable());
		// The article was read earlier in this test, so it can be shown from the database with no
		// network.
		NewsActivity again = read(indexOf(popular, "news_21"));
		assertEquals("小城美食地图走红网络", title(again));
		assertTrue(page(again).contains("地图标出了三十多家老字号小吃店"));
		// with pictures off, a page's style sheet from the web still loads
		GlobalDataCache.getInstance().mLoadingImage = 0;
		// Only picture requests get the placeholder; a style sheet from the server still returns
		// null and loads as usual.
		assertNull(client.shouldInterceptRequest(w, server.getBaseUrl() + "/style.css"));
		GlobalDataCache.getInstance().mLoadingImage = 1;
		// a row of recommended channels that cannot be read shows empty, then leaves the list
		News bad = lv.getNewsList().get(rec);
		// The channel data of this row can no longer be parsed.
		bad.channelName = "{}";
		// Building the row must still return a view, position rec + 1 for item rec.
		assertNotNull(lv.getRefreshableView().getAdapter().getView(rec + 1, null, lv.getRefreshableView()));
		// The row's removal is posted, so the looper is run before checking that the item is gone
		// from the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lv.getNewsList().contains(bad));
	}

	@Test
	public void likeAndFavoriteAnArticleThenFindItInTheSettingsLists() {
		final NewsActivity a = read(indexOf(popular, "news_02"));
		// Before anything is favorited, the favorites screen shows its empty prompt and hides its
		// progress bar.
		final FavoriteNewsListActivity none = fromSettings(R.id.favorites, FavoriteNewsListActivity.class);
		waitFor(() -> none.findViewById(R.id.no_favorite_promt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.progress).getVisibility());

		// The server's count before the tap; every check is relative to it.
		final int likes = server.getLikeCount("news_02");
		ImageView like = (ImageView) a.findViewById(R.id.button_like);
		like.performClick();
		// The icon switches at once to the liked drawable, before the server has answered.
		assertEquals(R.drawable.selector_news_like, shadowOf(like.getDrawable()).getCreatedFromResId());
		waitFor(() -> server.getLikeCount("news_02") == likes + 1);
		// The screen's own copy of the news item also takes the server's new count.
		waitFor(() -> a.mNewsData.likeCount == likes + 1);
		assertEquals("news_02", server.getAccount(guest).likes.getFirst());
		// The liked list in Settings lists the liked article first, with its liked flag and the
		// new count.
		News liked = listed(fromSettings(R.id.recommends, RecommendNewsListActivity.class)).get(0);
		assertEquals("手机厂商加速布局五寸大屏", liked.title);
		assertTrue(liked.isLike);
		assertEquals(likes + 1, liked.likeCount);
		// A second tap takes the like back, so the count returns to the baseline and the liked
		// list ends up empty.
		like.performClick();
		assertEquals(R.drawable.selector_news_dislike, shadowOf(like.getDrawable()).getCreatedFromResId());
		waitFor(() -> server.getLikeCount("news_02") == likes);
		assertTrue(server.getAccount(guest).likes.isEmpty());
		final RecommendNewsListActivity noLikes = fromSettings(R.id.recommends, RecommendNewsListActivity.class);
		// With no likes, the liked list shows its error view.
		waitFor(() -> noLikes.findViewById(R.id.error_info).getVisibility() == View.VISIBLE);

		// favorite: the share picker's own entry, which then offers to take it back
		share(a, a.getString(R.string.option_favorite));
		waitFor(() -> a.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("news_02", server.getAccount(guest).favorites.getFirst());
		assertEquals("手机厂商加速布局五寸大屏", listed(fromSettings(R.id.favorites, FavoriteNewsListActivity.class)).get(0).title);
		// Once the article is a favorite, the picker offers the entry under another label, and
		// choosing that removes it again.
		share(a, a.getString(R.string.title_favorite));
		waitFor(() -> server.getAccount(guest).favorites.isEmpty());
	}

	@Test
	public void shareToAnAppAndSendAnInternalReport() {
		ResolveInfo notes = new ResolveInfo();
		notes.nonLocalizedLabel = "便签";
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.ShareActivity";
		notes.activityInfo.applicationInfo = new ApplicationInfo();
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		NewsActivity a = read(indexOf(popular, "news_03"));
		share(a, "便签");
		// Choosing the app starts its activity directly with a send intent.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.notes.ShareActivity", sent.getComponent().getClassName());
		String body = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text carries the article's title and its web address.
		assertTrue(body, body.contains("手机支付用户突破一亿") && body.contains("http://news.example/article/news_03"));

		// internal-report mode adds the report entry
		HipuApplication.getApplication().setReportEnabled(true);
		share(a, a.getString(R.string.option_report));
		final InternalReportActivity r = start(InternalReportActivity.class, shadowOf(a).getNextStartedActivity());
		tap(r, "提交");
		// Submitting with no reason chosen is refused with a toast, and the screen stays open.
		assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
		ExpandableListView reasons = (ExpandableListView) r.findViewById(R.id.listview);
		for (int flat : new int[] { 1, 13 }) {	// 广告和软文 (code 0), 个人不喜欢 (code 20)
			// The positions are flat positions in the expandable list, group rows included.
			reasons.performItemClick(reasons.getAdapter().getView(flat, null, reasons), flat, 0);
		}
		tap(r, "提交");
		// A successful send closes the report screen.
		waitFor(r::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		StringBuilder got = new StringBuilder();
		// Reports for other articles are skipped; the two for news_03 are joined as code, detail,
		// user id and a semicolon, in the order the server received them.
		for (Object o : server.getIssueReports()) {
			Map<?, ?> m = (Map<?, ?>) o;
			if ("news_03".equals(m.get("docid"))) got.append(m.get("code")).append(m.get("detail")).append(m.get("userId")).append(';');
		}
		String user = String.valueOf(GlobalDataCache.getInstance().getActiveAccount().userid);
		// Both reports carry the active account's user id.
		assertEquals("0广告和软文" + user + ";20个人不喜欢" + user + ";", got.toString());
	}

	@Test
	public void notInterestedClosesTheArticleAndDropsItFromItsList() {
		// Adapter rows of the popular list before dismissal, counting any extra rows.
		int rows = popular.getRefreshableView().getAdapter().getCount();
		NewsActivity a = read(indexOf(popular, "news_07"));
		tap(a, "删除");
		// The dislike dialog is started for a result; the second option is picked, and its number
		// is the reason sent.
		forResult(a, DislikeOptionDialog.class, d -> d.findViewById(R.id.dislike_option_2).performClick());
		// Dismissing an article closes the article screen.
		assertTrue(a.isFinishing());
		waitFor(() -> !server.getAccount(guest).dislikes.isEmpty());
		Map<String, String> sent = server.getAccount(guest).dislikes.get(0);
		assertEquals("news_07", sent.get("docid"));
		assertEquals("2", sent.get("reason"));
		// The server also records the article as deleted for the guest.
		assertTrue(server.getAccount(guest).deleted.contains("news_07"));
		// Pausing and resuming the home screen lets the popular list drop the dismissed article.
		homeScreen.pause().resume();
		for (News n : popular.getNewsList()) assertFalse(n.docid.equals("news_07"));
		// Exactly one row fewer: only the dismissed article left.
		assertEquals(rows - 1, popular.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void topicListAndTheLinksInItsArticles() {
		// The news_01 row opens a topic list, not an article.
		Intent topic = tapRow(home, popular, indexOf(popular, "news_01"));
		final TopicNewsListActivity t = start(TopicNewsListActivity.class, topic);
		final ListView rows = (ListView) t.findViewById(R.id.listview);
		// Four rows: the topic's own row at 0 (title view) and three articles after it (news_title
		// views).
		waitFor(() -> rows.getAdapter().getCount() == 4);
		assertEquals(View.GONE, t.findViewById(R.id.progress).getVisibility());
		assertEquals("新款智能手机发布 续航大幅提升", text(rows.getAdapter().getView(0, null, rows), R.id.title));
		assertEquals("手机厂商加速布局五寸大屏", text(rows.getAdapter().getView(1, null, rows), R.id.news_title));
		assertEquals("手机挂号减少排队时间", text(rows.getAdapter().getView(3, null, rows), R.id.news_title));
		// a second visit reads the topic from the database
		int asked = server.getRequestLog().size();
		final ListView again = (ListView) start(TopicNewsListActivity.class, topic).findViewById(R.id.listview);
		waitFor(() -> again.getAdapter().getCount() == 4);
		assertEquals(asked, server.getRequestLog().size());
		int likes = server.getLikeCount("news_02");
		// A long press on row 1 brings up the like action for news_02.
		HomeJobsTest.longPress(rows, 1, R.id.txtLikeNews);
		waitFor(() -> server.getLikeCount("news_02") == likes + 1);

		// Tapping the topic row opens the topic's article.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		NewsActivity a = shown(start(NewsActivity.class, shadowOf(t).getNextStartedActivity()));
		assertEquals("新款智能手机发布 续航大幅提升", title(a));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.text_comment));
		WebView w = (WebView) a.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(w).getWebViewClient();
		// A true return means the app handles the link itself instead of the WebView loading it.
		assertTrue(client.shouldOverrideUrlLoading(w, link(a, "type=token")));
		Intent word = shadowOf(a).getNextStartedActivity();
		// Class name and source_type are checked in one comparison: a token link opens the content
		// list with source_type 3.
		assertEquals(ContentListActivity.class.getName() + 3, word.getComponent().getClassName() + word.getIntExtra("source_type", 0));
		assertEquals("手机", word.getStringExtra("keywords"));
		assertTrue(client.shouldOverrideUrlLoading(w, link(a, "type=source")));
		Intent source = shadowOf(a).getNextStartedActivity();
		// A source link opens the content list with source_type 6 and the source's name.
		assertEquals(6, source.getIntExtra("source_type", 0));
		assertEquals("科技日报", source.getStringExtra("sourcename"));
		String original = link(a, "/origin/news_01.html");
		// The article's original page opens in the app's own browser screen, which loads that
		// exact address.
		assertTrue(client.shouldOverrideUrlLoading(w, original));
		HipuWebViewActivity browser = start(HipuWebViewActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(original, shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());
		// a link to another article: it is fetched and shown, and it heads no list
		assertTrue(client.shouldOverrideUrlLoading(w, link(a, "news_19&type=news")));
		final NewsActivity linked = start(NewsActivity.class, shadowOf(a).getNextStartedActivity());
		waitFor(() -> "手机挂号减少排队时间".equals(title(linked)));
		swipe(linked, false);
		// An article opened from a link heads no list, so swiping to the previous one shows the
		// first-page notice.
		assertEquals(a.getString(R.string.first_page_notice), ShadowToast.getTextOfLatestToast());
	}

	static float matrix(ImageView v, int index) {
		// The nine values come back in row-major order; MSCALE_X is the horizontal scale and
		// MTRANS_X the horizontal offset.
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[index];
	}

	@Test
	public void enlargeZoomMoveShareAndSaveAnArticleImage() {
		NewsActivity a = read(indexOf(popular, "news_02"));
		String src = link(a, "origin/img_b.png");
		WebView w = (WebView) a.findViewById(R.id.webView1);
		((NewsActivity.JsInterface) shadowOf(w).getJavascriptInterface("android")).showPicture(src);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(src, i.getStringExtra("url"));
		final EnlargeImageViewActivity v = start(EnlargeImageViewActivity.class, i);
		final ImageView img = (ImageView) v.findViewById(R.id.image);
		// the list's large copy shows while the original downloads into the cache, then the original
		waitFor(() -> v.findViewById(R.id.progress1).getVisibility() == View.GONE && new File(v.mImageFileName).length() > 0);
		assertEquals(View.GONE, v.findViewById(R.id.progress).getVisibility());
		assertEquals(320, img.getDrawable().getIntrinsicWidth());
		// a picture its site no longer has comes from the image server
		final EnlargeImageViewActivity moved = start(EnlargeImageViewActivity.class, i.putExtra("url", src.replace("origin/", "moved/")));
		waitFor(() -> moved.findViewById(R.id.progress1).getVisibility() == View.GONE);
		assertTrue(new File(moved.mImageFileName).length() > 0);

		// a double tap zooms in twice as far, a pinch further
		float start = matrix(img, Matrix.MSCALE_X);
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < 2; k++) {
			// Two taps 100 ms apart at the same point form a double tap.
			touch(img, t + 100 * k, t + 100 * k, MotionEvent.ACTION_DOWN, 160, 200);
			touch(img, t + 100 * k, t + 100 * k + 10, MotionEvent.ACTION_UP, 160, 200);
		}
		idle(500);
		assertEquals(2 * start, matrix(img, Matrix.MSCALE_X), 0.01);
		t = SystemClock.uptimeMillis();
		// Pointer index 1 shifted into the action bits, so the pointer-down and pointer-up actions
		// refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(img, t, t, MotionEvent.ACTION_DOWN, 100, 200);
		// The fingers start 120 px apart and spread to 300 px apart, a pinch outwards.
		touch(img, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 220, 200);
		touch(img, t, t + 20, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
		touch(img, t, t + 30, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
		touch(img, t, t + 40, MotionEvent.ACTION_POINTER_UP | second, 10, 200, 310, 200);
		touch(img, t, t + 50, MotionEvent.ACTION_UP, 10, 200);
		idle(500);
		assertTrue(matrix(img, Matrix.MSCALE_X) > 2 * start);
		// a quick drag leftwards moves it, and the fling carries it on
		float x = matrix(img, Matrix.MTRANS_X);
		t = SystemClock.uptimeMillis();
		touch(img, t, t, MotionEvent.ACTION_DOWN, 200, 200);
		// A 60 px leftward drag in 20 ms is quick enough to fling.
		touch(img, t, t + 10, MotionEvent.ACTION_MOVE, 170, 200);
		touch(img, t, t + 20, MotionEvent.ACTION_MOVE, 140, 200);
		touch(img, t, t + 25, MotionEvent.ACTION_UP, 140, 200);
		// Read right after the drag, before the looper runs, so any later movement comes from the
		// fling.
		float dragged = matrix(img, Matrix.MTRANS_X);
		assertTrue(dragged < x);
		idle(1000);
		// After a second of looper time the fling has moved the image further left.
		assertTrue(matrix(img, Matrix.MTRANS_X) < dragged);

		// a tap shows the bar of buttons
		t = SystemClock.uptimeMillis();
		touch(img, t, t, MotionEvent.ACTION_DOWN, 160, 200);
		// A single tap with no second tap following shows the bar once the double-tap timeout has
		// passed.
		touch(img, t, t + 10, MotionEvent.ACTION_UP, 160, 200);
		idle(500);
		assertEquals(View.VISIBLE, v.findViewById(R.id.bottom_bar).getVisibility());
		// With storage removed, saving is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(v, "保存");
		assertEquals(v.getString(R.string.sdcard_not_ready), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(v, "保存");
		// The toast gives the saved file's path after a fixed prefix, which is stripped to get the
		// path.
		String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存到", "");
		assertTrue(saved, saved.contains("/DCIM/img_") && new File(saved).length() > 0);
		tap(v, "分享");
		// Sharing starts a chooser; the real send intent is wrapped in its EXTRA_INTENT.
		Intent sent = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", sent.getType());
		String stream = sent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
		// The shared stream is a file: address; its file must be as long as the saved copy.
		assertEquals(new File(saved).length(), new File(stream.substring("file://".length())).length());
	}
}
