package com.jalrelia.client.ui;

import static com.jalrelia.client.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrelia.client.*;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.api.channel.CreateChannelApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.ui.content.NewsActivity;
import com.jalrelia.client.ui.lists.*;
import com.jalrelia.client.ui.newslist.*;
import com.jalrelia.client.ui.settings.*;
import com.jalrelia.client.ui.widgets.NewsListView;
import com.jalrelia.client.util.StorageUtil;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

/** The home screen's jobs: its tabs, the popular news list, hot words and the grid of my channels. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	public static ReplacementServer server;
	public static String user;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	@Before
	public void signIn() {
		// Each test starts on a fresh guest with the same three channels.
		signInGuest();
	}

	/** Signs a guest in the way HipuApplication does, so the session cookie is set; it takes 科技, 体育, 财经 as the guide does. */
	public static void signInGuest() {
		// Drops the cached account, cookie and lists of the earlier test.
		GlobalDataCache.reset();
		CreateHideAccountApi api = new CreateHideAccountApi(null);
		api.dispatch();
		// With no listener, the result appearing is the only sign the task has ended.
		waitFor(() -> api.getResult() != null);
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		user = api.getAccount().username;
		CreateChannelApi chosen = new CreateChannelApi(null);
		chosen.createWithExistChannel(new String[] { "u101", "u102", "u103" });
		chosen.dispatch();
		waitFor(() -> chosen.getResult() != null);
	}

	@Test
	public void homeTabsBackAndLeave() {
		ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		HomeScreenActivity home = c.get();
		waitFor(() -> GlobalDataCache.getInstance().mBestNewsList != null);
		assertTrue(tab(home, 0) instanceof PopularNewsListFragment);
		assertTrue(tab(home, R.id.channels) instanceof UserChannelListFragment);
		assertTrue(tab(home, R.id.settings) instanceof SettingsFragment);
		long n = closes();
		// Recreating reports a close for the old instance and must bring back the tab last shown,
		// here settings.
		home = c.recreate().get();
		waitFor(() -> closes() > n);
		assertTrue(tab(home, 0) instanceof SettingsFragment);
		assertTrue(tab(home, R.id.popular) instanceof PopularNewsListFragment);

		// The first back press only warns; the second finishes the screen.
		home.onBackPressed();
		assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		leave(c);
	}

	@Test
	public void popularNews() {
		ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		NewsListView nlv = (NewsListView) c.get().findViewById(R.id.listView1);
		ListView list = nlv.getRefreshableView();
		// The first page holds 50 items.
		waitFor(() -> nlv.getNewsList() != null && nlv.getNewsList().size() == 50);
		assertEquals("人工智能翻译准确率再创新高", text(row(list, 1), R.id.news_title));
		String pic = nlv.getNewsList().get(2).image;
		waitFor(() -> new File(StorageUtil.getCacheFileName(pic, 3)).exists());
		list.setSelection(45); // near the end the next page comes
		// Scrolling to 45 of 50 loads a second page of 4, giving 54.
		waitFor(() -> nlv.getNewsList().size() == 54);

		// a row opens the article, the topic row the topic's list
		Intent i = click(c.get(), list, 1);
		assertEquals(NewsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("news_05", i.getStringExtra("docid"));
		int topic = 1;
		while (!"news_01".equals(nlv.getNewsList().get(topic - 1).docid)) topic++;
		i = click(c.get(), list, topic);
		assertEquals(TopicNewsListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(17, i.getIntExtra("topicid", 0));

		// long press: like, then not interested
		int likes = server.getLikeCount("news_05");
		longPress(list, 1, R.id.txtLikeNews);
		assertEquals(c.get().getString(R.string.recommend_more_prompt), ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.getLikeCount("news_05") == likes + 1);
		longPress(list, 1, R.id.txtDeleteNews);
		assertEquals(c.get().getString(R.string.recommend_less_prompt), ShadowToast.getTextOfLatestToast());
		// The dismissed item leaves the list at once, before the server confirms it.
		assertEquals("news_17", nlv.getNewsList().get(0).docid);
		waitFor(() -> server.getAccount(user).deleted.contains("news_05"));

		// back later: the saved list shows at once, and pulling it down fetches it again
		leave(c);
		c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		NewsListView again = (NewsListView) c.get().findViewById(R.id.listView1);
		waitFor(() -> again.getNewsList() != null && again.getNewsList().size() == 54);
		// The saved list is shown as stored, still headed by news_05, until the pull replaces it
		// with the server's.
		assertEquals("news_05", again.getNewsList().get(0).docid);
		pull(again);
		waitFor(() -> "news_17".equals(again.getNewsList().get(0).docid));
	}

	@Test
	public void hotWords() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(R.id.hotwords).performClick();
		HotWordsListActivity hot = Robolectric.buildActivity(HotWordsListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		GridView grid = ((PullToRefreshGridView) hot.findViewById(R.id.gridview)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 12);
		// Lays out the grid so its first child exists.
		idle();
		String word = ((TextView) grid.getChildAt(0)).getText().toString();
		assertEquals(GlobalDataCache.getInstance().mHotWordsList.get(0).display, word);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent i = shadowOf(hot).getNextStartedActivity();
		assertEquals(ContentListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("source_type", 0));
		// The word is sent as both the display text and the keywords.
		assertEquals(word + word, i.getStringExtra("display") + i.getStringExtra("keywords"));
	}

	@Test
	public void myChannels() throws InterruptedException {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		tab(home, R.id.channels);
		PullToRefreshGridView ptr = (PullToRefreshGridView) home.findViewById(R.id.grid_channels);
		GridView grid = ptr.getRefreshableView();
		waitFor(() -> tiles(grid).equals("[科技, 体育, 财经]"));
		// booked elsewhere, and the server forgot the session: a pull logs in again and brings it in
		server.getAccount(user).channels.add(new HashMap<>(Map.of("channel_id", "u104", "name", "娱乐")));
		server.expireSessions();
		pull(ptr);
		waitFor(() -> tiles(grid).equals("[科技, 体育, 财经, 娱乐]"));
		// no network: the pull fails, and its indicator stops all the same
		HipuApplication.getApplication().setNetworkAvailable(false);
		pull(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		HipuApplication.getApplication().setNetworkAvailable(true);

		// edit mode: a tile asks before it goes
		home.findViewById(R.id.button_edit).performClick();
		assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.delete_icon).getVisibility());
		// Tile ids run one behind positions: the add tile at 0 has id -1, so 体育 at position 2 has
		// id 1.
		grid.performItemClick(grid.getChildAt(2), 2, 1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.confirm_channel_delete, "体育"), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> tiles(grid).equals("[科技, 财经, 娱乐]"));
		// Three remain on the server: the two kept from the guide and the one added above.
		assertEquals(3, server.getAccount(user).channels.size());
		home.findViewById(R.id.channels).performClick(); // the open tab, tapped again, refreshes
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing());

		// out of edit mode the add tile opens the discover screen, a channel its list
		home.findViewById(R.id.button_edit).performClick();
		// Redraws the tiles out of edit mode before they are tapped.
		idle();
		grid.performItemClick(grid.getChildAt(0), 0, -1);
		assertEquals(AddChannelsListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("u101", shadowOf(home).getNextStartedActivity().getStringExtra("channelid"));

		// the password changed elsewhere too: the refused re-login asks for it, and the fetches stop
		server.getAccount(user).password = "changed-elsewhere";
		server.expireSessions();
		pull(ptr);
		// Peeking leaves the intent in place for the read on the next line.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		long asked = getInfos();
		// About two seconds of main-looper work; the refused login must stop the fetches, so at
		// most four get-info requests follow.
		for (int i = 0; i < 100; i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(getInfos() - asked <= 4);
	}

	static long getInfos() {
		return server.getRequestLog().stream().filter(r -> r.endsWith("/user/get-info")).count();
	}

	public static void idle() {
		// Runs every message already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tab (0: none) and returns the fragment shown. */
	static Object tab(HomeScreenActivity home, int id) {
		// Id 0 taps nothing and only reads the fragment shown.
		if (id != 0) home.findViewById(id).performClick();
		idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static String tiles(GridView grid) {
		idle();
		List<String> names = new ArrayList<>();
		// Child 0 is the add tile, so names start at child 1.
		for (int i = 1; i < grid.getChildCount(); i++) names.add(text(grid.getChildAt(i), R.id.channel_name));
		return names.toString();
	}

	/** Leaves the home screen: it reports the close and drops the cached lists. */
	static void leave(ActivityController<HomeScreenActivity> c) {
		long closes = closes();
		c.pause().stop().destroy();
		// Waits for both the close report and the cleared list, which can arrive in either order.
		waitFor(() -> closes() > closes && GlobalDataCache.getInstance().mBestNewsList == null);
	}

	static long closes() {
		return server.getLogEvents().stream().filter(e -> e.toString().contains("closeApp")).count();
	}

	/** Drags a pull-to-refresh view down from its top and lets go. */
	static void pull(View v) {
		idle();
		// All events share one down time; the pointer goes down at y 10 and, after moves through
		// 60 and 80, is lifted at 900, far past any pull threshold.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
				{MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		idle();
	}

	public static View row(AbsListView list, int pos) {
		idle();
		// Scrolling lays out the row; children are indexed from the first visible position, so
		// position 45 with 43 first visible is child 2.
		list.setSelection(pos);
		idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent click(Activity a, ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Long-presses a row, which shows its menu and takes the press (the lift is no tap), and taps an option. */
	public static void longPress(ListView list, int pos, int option) {
		// True means the long press was taken, so lifting the finger does not also count as a tap.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos));
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		w.getContentView().findViewById(option).performClick();
		idle();
	}
}
