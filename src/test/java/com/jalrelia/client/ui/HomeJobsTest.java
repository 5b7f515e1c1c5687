package com.jalrelia.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.News;
import com.jalrelia.client.ui.content.NewsActivity;
import com.jalrelia.client.ui.newslist.TopicNewsListActivity;
import com.jalrelia.client.ui.widgets.NewsListView;
import com.jalrelia.client.util.StorageUtil;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.LinkedList;

import com.jalrelia.client.AppTestSupport;

/** The home screen's jobs: its tabs, the popular news list, hot words and the grid of my channels. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	static ReplacementServer server;
	static String user;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	/** Signs a guest in the way HipuApplication does, so the session cookie is set. */
	@Before
	public void signIn() {
		GlobalDataCache.reset();
		CreateHideAccountApi api = new CreateHideAccountApi(null);
		api.dispatch();
		AppTestSupport.waitFor(() -> api.getResult() != null);
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		user = api.getAccount().username;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeTabsBackAndLeave() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, new Intent()).setup().get();
		idle();
		assertTrue(fragment(home) instanceof com.jalrelia.client.ui.newslist.PopularNewsListFragment);
		home.findViewById(R.id.channels).performClick();
		idle();
		assertTrue(fragment(home) instanceof com.jalrelia.client.ui.lists.UserChannelListFragment);
		home.findViewById(R.id.settings).performClick();
		idle();
		assertTrue(fragment(home) instanceof com.jalrelia.client.ui.settings.SettingsFragment);
		home.findViewById(R.id.popular).performClick();
		idle();
		assertTrue(fragment(home) instanceof com.jalrelia.client.ui.newslist.PopularNewsListFragment);

		home.onBackPressed();
		assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void popularNews() throws Exception {
		ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, new Intent()).setup();
		NewsListView nlv = (NewsListView) c.get().findViewById(R.id.listView1);
		ListView list = nlv.getRefreshableView();
		AppTestSupport.waitFor(() -> nlv.getNewsList() != null && nlv.getNewsList().size() == 50);
		assertEquals("人工智能翻译准确率再创新高", text(row(list, 1), R.id.news_title));
		News pic = nlv.getNewsList().get(2);
		AppTestSupport.waitFor(() -> new File(StorageUtil.getCacheFileName(pic.image, 3)).exists());
		// scrolling near the end loads the next page
		list.setSelection(45);
		AppTestSupport.waitFor(() -> nlv.getNewsList().size() == 54);

		// a row opens the article, the topic row the topic's list
		Intent i = click(c.get(), list, 1);
		assertEquals(NewsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("news_05", i.getStringExtra("docid"));
		int topic = indexOf(nlv, "news_01") + 1;
		i = click(c.get(), list, topic);
		assertEquals(TopicNewsListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(17, i.getIntExtra("topicid", 0));

		// long press: like, then not interested
		int likes = server.getLikeCount("news_05");
		longPress(list, 1, R.id.txtLikeNews);
		assertEquals(c.get().getString(R.string.recommend_more_prompt), ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitFor(() -> server.getLikeCount("news_05") == likes + 1);
		longPress(list, 1, R.id.txtDeleteNews);
		assertEquals(c.get().getString(R.string.recommend_less_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals("news_17", nlv.getNewsList().get(0).docid);
		AppTestSupport.waitFor(() -> server.getAccount(user).deleted.contains("news_05"));

		// back later: the saved list shows at once, and pulling it down fetches it again
		leave(c);
		c = Robolectric.buildActivity(HomeScreenActivity.class, new Intent()).setup();
		NewsListView again = (NewsListView) c.get().findViewById(R.id.listView1);
		AppTestSupport.waitFor(() -> again.getNewsList() != null && again.getNewsList().size() == 54);
		assertEquals("news_05", again.getNewsList().get(0).docid);
		pull(again);
		System.out.println("HOME refreshing=" + again.isRefreshing() + " state=" + again.getState() + " first=" + again.getRefreshableView().getFirstVisiblePosition() + " h=" + again.getHeight() + " req=" + server.getRequestLog());
		AppTestSupport.waitFor(() -> "news_17".equals(again.getNewsList().get(0).docid));
	}

	/** Leaves the home screen: it reports the close, drops the cached lists and purges old news. */
	static void leave(ActivityController<HomeScreenActivity> c) {
		c.pause().stop().destroy();
		AppTestSupport.waitFor(() -> GlobalDataCache.getInstance().mBestNewsList == null
				&& server.getLogEvents().toString().contains("closeApp"));
	}

	/** Drags a pull-to-refresh view down from its top and lets go. */
	static void pull(View v) {
		idle();
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		idle();
	}

	static View row(ListView list, int pos) {
		idle();
		list.setSelection(pos);
		idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent click(Activity a, ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	static void longPress(ListView list, int pos, int option) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		w.getContentView().findViewById(option).performClick();
		idle();
	}

	static int indexOf(NewsListView nlv, String docid) {
		for (int i = 0; i < nlv.getNewsList().size(); i++) {
			if (docid.equals(nlv.getNewsList().get(i).docid)) return i;
		}
		return -1;
	}

	static Object fragment(HomeScreenActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
