package com.jalrelia.client.ui.content;

import static com.jalrelia.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.graphics.Matrix;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reading: the article, its images and links, the topic, favorite and liked lists, the internal report. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
	static ReplacementServer server;
	String guest;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	@Before
	public void signIn() {
		final CreateHideAccountApi api = new CreateHideAccountApi(null);
		api.dispatch();
		waitFor(() -> api.getResult() != null);
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		guest = api.getAccount().username;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The home screen's popular list, loaded. */
	static NewsListView popular(HomeScreenActivity home) {
		final NewsListView lv = (NewsListView) home.findViewById(R.id.listView1);
		waitFor(() -> lv.getNewsList() != null && lv.getNewsList().size() >= 20);
		return lv;
	}

	static int indexOf(List<News> list, String docid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).docid.equals(docid)) return i;
		}
		throw new AssertionError(docid + " not listed");
	}

	/** Taps the row of the list's item index; returns what the host started. */
	static Intent tapRow(Activity host, NewsListView lv, int index) {
		ListView rows = lv.getRefreshableView();
		rows.performItemClick(rows.getAdapter().getView(index + 1, null, rows), index + 1, 0);
		return shadowOf(host).getNextStartedActivity();
	}

	static NewsActivity read(Activity host, NewsListView lv, int index) {
		final NewsActivity a = start(NewsActivity.class, tapRow(host, lv, index));
		waitFor(() -> page(a).contains("hipuContentContainer"));
		idle(500);
		return a;
	}

	static String page(NewsActivity a) {
		WebView w = (WebView) a.findViewById(R.id.webView1);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	static String title(NewsActivity a) {
		Matcher m = Pattern.compile("<div id=\"hipuTitle\">(.*?)</div>").matcher(page(a));
		return m.find() ? m.group(1) : null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger drag across the article; leftwards goes to the next one. */
	static void swipe(NewsActivity a, boolean toNext) {
		View v = a.findViewById(R.id.doc_content_container);
		long t = SystemClock.uptimeMillis();
		float from = toNext ? 300 : 20, to = toNext ? 20 : 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
		idle(500);
	}

	/** Clicks the view showing text (a button without an id), as a finger would. */
	static void tap(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull(label, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Runs the screen the caller started for a result: act picks, then the caller gets the answer. */
	static <T extends Activity> T forResult(Activity caller, Class<T> c, java.util.function.Consumer<T> act) {
		Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		T screen = start(c, i);
		act.accept(screen);
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(i, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	static void pickApp(ShareAppPicker p, String label) {
		GridView grid = (GridView) p.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (label.equals(text(item, R.id.appName))) {
				grid.performItemClick(item, i, i);
				return;
			}
		}
		throw new AssertionError(label + " not offered");
	}

	static <T extends Activity> T fromSettings(HomeScreenActivity home, int row, Class<T> c) {
		home.findViewById(R.id.settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(row).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	static List<News> shown(Activity listScreen) {
		final NewsListView lv = (NewsListView) listScreen.findViewById(R.id.listview);
		waitFor(() -> lv.getNewsList() != null);
		return lv.getNewsList();
	}

	@Test
	public void likeAndFavoriteAnArticleThenFindItInTheSettingsLists() {
		HomeScreenActivity home = start(HomeScreenActivity.class, new Intent());
		NewsListView lv = popular(home);
		final NewsActivity a = read(home, lv, indexOf(lv.getNewsList(), "news_02"));
		final FavoriteNewsListActivity none = fromSettings(home, R.id.favorites, FavoriteNewsListActivity.class);
		waitFor(() -> none.findViewById(R.id.no_favorite_promt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.progress).getVisibility());

		final int likes = server.getLikeCount("news_02");
		ImageView like = (ImageView) a.findViewById(R.id.button_like);
		like.performClick();
		assertEquals(R.drawable.selector_news_like, shadowOf(like.getDrawable()).getCreatedFromResId());
		waitFor(() -> server.getLikeCount("news_02") == likes + 1);
		waitFor(() -> a.mNewsData.likeCount == likes + 1);
		assertEquals("news_02", server.getAccount(guest).likes.getFirst());
		List<News> liked = shown(fromSettings(home, R.id.recommends, RecommendNewsListActivity.class));
		assertEquals("手机厂商加速布局五寸大屏", liked.get(0).title);

		like.performClick();
		assertEquals(R.drawable.selector_news_dislike, shadowOf(like.getDrawable()).getCreatedFromResId());
		waitFor(() -> server.getLikeCount("news_02") == likes);
		assertTrue(server.getAccount(guest).likes.isEmpty());
		final RecommendNewsListActivity noLikes = fromSettings(home, R.id.recommends, RecommendNewsListActivity.class);
		waitFor(() -> noLikes.findViewById(R.id.error_info).getVisibility() == View.VISIBLE);

		// favorite: the share picker's own entry
		tap(a, "分享");
		forResult(a, ShareAppPicker.class, p -> pickApp(p, p.getString(R.string.option_favorite)));
		waitFor(() -> a.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("news_02", server.getAccount(guest).favorites.getFirst());
		List<News> favorites = shown(fromSettings(home, R.id.favorites, FavoriteNewsListActivity.class));
		assertEquals("手机厂商加速布局五寸大屏", favorites.get(0).title);
		// the picker now offers to take it back
		tap(a, "分享");
		forResult(a, ShareAppPicker.class, p -> pickApp(p, p.getString(R.string.title_favorite)));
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
		notes.activityInfo.applicationInfo.packageName = "com.example.notes";
		shadowOf(HipuApplication.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		HomeScreenActivity home = start(HomeScreenActivity.class, new Intent());
		NewsListView lv = popular(home);
		NewsActivity a = read(home, lv, indexOf(lv.getNewsList(), "news_03"));

		tap(a, "分享");
		forResult(a, ShareAppPicker.class, p -> pickApp(p, "便签"));
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.notes.ShareActivity", sent.getComponent().getClassName());
		String body = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("手机支付用户突破一亿") && body.contains("http://news.example/article/news_03"));

		// internal-report mode adds the report entry
		HipuApplication.getApplication().setReportEnabled(true);
		tap(a, "分享");
		forResult(a, ShareAppPicker.class, p -> pickApp(p, p.getString(R.string.option_report)));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("news_03", i.getStringExtra("docid"));
		final InternalReportActivity r = start(InternalReportActivity.class, i);
		tap(r, "提交");
		assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
		ExpandableListView reasons = (ExpandableListView) r.findViewById(R.id.listview);
		for (int flat : new int[] { 1, 13 }) {	// 广告和软文 (code 0), 个人不喜欢 (code 20)
			reasons.performItemClick(reasons.getAdapter().getView(flat, null, reasons), flat, 0);
		}
		tap(r, "提交");
		waitFor(r::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		StringBuilder codes = new StringBuilder();
		for (Object o : server.getIssueReports()) {
			Map<?, ?> m = (Map<?, ?>) o;
			if ("news_03".equals(m.get("docid"))) {
				codes.append(m.get("code")).append(' ').append(m.get("detail")).append(';');
				assertEquals(String.valueOf(GlobalDataCache.getInstance().getActiveAccount().userid), m.get("userId"));
			}
		}
		assertEquals("0 广告和软文;20 个人不喜欢;", codes.toString());
	}

	@Test
	public void notInterestedClosesTheArticleAndDropsItFromItsList() {
		ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, new Intent()).setup();
		NewsListView lv = popular(c.get());
		int rows = lv.getRefreshableView().getAdapter().getCount();
		NewsActivity a = read(c.get(), lv, indexOf(lv.getNewsList(), "news_07"));
		tap(a, "删除");
		forResult(a, DislikeOptionDialog.class, d -> d.findViewById(R.id.dislike_option_2).performClick());
		assertTrue(a.isFinishing());
		waitFor(() -> !server.getAccount(guest).dislikes.isEmpty());
		Map<String, String> sent = server.getAccount(guest).dislikes.get(0);
		assertEquals("news_07", sent.get("docid"));
		assertEquals("2", sent.get("reason"));
		assertTrue(server.getAccount(guest).deleted.contains("news_07"));
		c.pause().resume();
		for (News n : lv.getNewsList()) assertFalse(n.docid.equals("news_07"));
		assertEquals(rows - 1, lv.getRefreshableView().getAdapter().getCount());
	}

	static String href(String html, String part) {
		Matcher m = Pattern.compile("(?:href|src)=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html.replace("&amp;", "&"));
		assertTrue(part, m.find());
		return m.group(1);
	}

	@Test
	public void topicListAndTheLinksInItsArticles() {
		HomeScreenActivity home = start(HomeScreenActivity.class, new Intent());
		NewsListView lv = popular(home);
		Intent topic = tapRow(home, lv, indexOf(lv.getNewsList(), "news_01"));
		final TopicNewsListActivity t = start(TopicNewsListActivity.class, topic);
		final ListView rows = (ListView) t.findViewById(R.id.listview);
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

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final NewsActivity a = start(NewsActivity.class, shadowOf(t).getNextStartedActivity());
		waitFor(() -> page(a).contains("hipuContentContainer"));
		assertEquals("新款智能手机发布 续航大幅提升", title(a));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.text_comment));
		WebView w = (WebView) a.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(w).getWebViewClient();
		String html = page(a);

		assertTrue(client.shouldOverrideUrlLoading(w, href(html, "type=token")));
		Intent word = shadowOf(a).getNextStartedActivity();
		assertEquals(ContentListActivity.class.getName(), word.getComponent().getClassName());
		assertEquals(3, word.getIntExtra("source_type", 0));
		assertEquals("手机", word.getStringExtra("keywords"));
		assertTrue(client.shouldOverrideUrlLoading(w, href(html, "type=source")));
		Intent source = shadowOf(a).getNextStartedActivity();
		assertEquals(6, source.getIntExtra("source_type", 0));
		assertEquals("科技日报", source.getStringExtra("sourcename"));
		String original = href(html, "/origin/news_01.html");
		assertTrue(client.shouldOverrideUrlLoading(w, original));
		HipuWebViewActivity browser = start(HipuWebViewActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(original, shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());

		// a link to another article: it is fetched and shown, and it heads no list
		assertTrue(client.shouldOverrideUrlLoading(w, href(html, "news_19&type=news")));
		final NewsActivity linked = start(NewsActivity.class, shadowOf(a).getNextStartedActivity());
		waitFor(() -> "手机挂号减少排队时间".equals(title(linked)));
		swipe(linked, false);
		assertEquals(a.getString(R.string.first_page_notice), ShadowToast.getTextOfLatestToast());
	}

	static float[] matrix(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m;
	}

	/** One touch event of fingers at x0,y0 [, x1,y1]. */
	static void touch(View v, long down, long at, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void enlargeZoomMoveShareAndSaveAnArticleImage() {
		HomeScreenActivity home = start(HomeScreenActivity.class, new Intent());
		NewsListView lv = popular(home);
		NewsActivity a = read(home, lv, indexOf(lv.getNewsList(), "news_02"));
		String src = href(page(a), "origin/img_b.png");
		WebView w = (WebView) a.findViewById(R.id.webView1);
		((NewsActivity.JsInterface) shadowOf(w).getJavascriptInterface("android")).showPicture(src);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(src, i.getStringExtra("url"));
		EnlargeImageViewActivity v = start(EnlargeImageViewActivity.class, i);
		final ImageView img = (ImageView) v.findViewById(R.id.image);
		final ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress1);
		waitFor(() -> img.getDrawable() != null && progress.getVisibility() == View.GONE);
		assertEquals(100, progress.getProgress());
		assertEquals(View.GONE, v.findViewById(R.id.progress).getVisibility());

		// a tap shows the bar, a double tap zooms in twice as far, a pinch further
		long t = SystemClock.uptimeMillis();
		touch(img, t, t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(img, t, t + 10, MotionEvent.ACTION_UP, 160, 200);
		idle(500);
		assertEquals(View.VISIBLE, v.findViewById(R.id.bottom_bar).getVisibility());
		float start = matrix(img)[Matrix.MSCALE_X];
		t = SystemClock.uptimeMillis();
		touch(img, t, t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(img, t, t + 10, MotionEvent.ACTION_UP, 160, 200);
		touch(img, t + 100, t + 100, MotionEvent.ACTION_DOWN, 160, 200);
		touch(img, t + 100, t + 110, MotionEvent.ACTION_UP, 160, 200);
		idle(500);
		assertEquals(2 * start, matrix(img)[Matrix.MSCALE_X], 0.01);
		t = SystemClock.uptimeMillis();
		touch(img, t, t, MotionEvent.ACTION_DOWN, 100, 200);
		touch(img, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 220, 200);
		touch(img, t, t + 20, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
		touch(img, t, t + 30, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
		touch(img, t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 310, 200);
		touch(img, t, t + 50, MotionEvent.ACTION_UP, 10, 200);
		idle(500);
		assertTrue(matrix(img)[Matrix.MSCALE_X] > 2 * start);
		// a quick drag leftwards moves it, and the fling carries it on
		float x = matrix(img)[Matrix.MTRANS_X];
		t = SystemClock.uptimeMillis();
		touch(img, t, t, MotionEvent.ACTION_DOWN, 200, 200);
		touch(img, t, t + 10, MotionEvent.ACTION_MOVE, 170, 200);
		touch(img, t, t + 20, MotionEvent.ACTION_MOVE, 140, 200);
		touch(img, t, t + 25, MotionEvent.ACTION_UP, 140, 200);
		float dragged = matrix(img)[Matrix.MTRANS_X];
		assertTrue(dragged < x);
		idle(1000);
		assertTrue(matrix(img)[Matrix.MTRANS_X] < dragged);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(v, "保存");
		assertEquals(v.getString(R.string.sdcard_not_ready), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(v, "保存");
		String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存到", "");
		assertTrue(saved, saved.contains("/DCIM/img_") && new File(saved).length() > 0);
		tap(v, "分享");
		Intent share = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		String stream = share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
		assertEquals(new File(saved).length(), new File(stream.substring(7)).length());
	}

	@Test
	public void readAnArticleSwipeThroughTheListAndReadItAgainOffline() {
		GlobalDataCache.getInstance().getActiveAccount().fontSize = 2;
		HomeScreenActivity home = start(HomeScreenActivity.class, new Intent());
		NewsListView lv = popular(home);
		List<News> list = lv.getNewsList();
		int at = indexOf(list, "news_21");
		NewsActivity a = read(home, lv, at);

		String html = page(a);
		assertEquals("小城美食地图走红网络", title(a));
		assertTrue(html.contains("file:///android_asset/hipu-content-style-large.css"));
		assertTrue(html.contains("&amp;type=source\">旅行者</a>"));
		assertTrue(html.contains("地图标出了三十多家老字号小吃店"));
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.text_comment));
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatedNews).getVisibility());
		assertEquals("互联网企业扎堆招聘应届生", text(a.findViewById(R.id.relate_news1), R.id.txtTitle));
		// the channel the article suggests, one the guest has not booked
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatedChannels).getVisibility());
		assertEquals("旅游", text(a.findViewById(R.id.relate_channel1), R.id.txtTitle));

		swipe(a, true);
		waitFor(() -> list.get(at + 1).title.equals(title(a)));
		swipe(a, false);
		swipe(a, false);
		waitFor(() -> list.get(at - 1).title.equals(title(a)));

		// near the end of the first page the next page is asked for
		int firstPage = list.size();
		NewsActivity b = read(home, lv, firstPage - 5);
		swipe(b, true);
		waitFor(() -> list.size() > firstPage);
		NewsActivity last = read(home, lv, list.size() - 1);
		swipe(last, true);
		assertEquals(a.getString(R.string.last_page_notice), ShadowToast.getTextOfLatestToast());
		NewsActivity first = read(home, lv, 0);
		swipe(first, false);
		assertEquals(a.getString(R.string.first_page_notice), ShadowToast.getTextOfLatestToast());

		// no network: the article read before comes from the database
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(HipuApplication.getApplication().isNetworkAvailable());
		NewsActivity again = read(home, lv, indexOf(list, "news_21"));
		assertEquals("小城美食地图走红网络", title(again));
		assertTrue(page(again).contains("地图标出了三十多家老字号小吃店"));
	}
}
