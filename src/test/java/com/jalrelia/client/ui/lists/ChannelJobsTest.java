/*
 * Robolectric tests that drive the channel screens against a test server: adding channels from the
 * recommended, popular and "more" lists, searching and booking, following a keyword into an
 * existing or new channel, and editing a channel's words and name. Each test starts from a guest
 * whose channel list has been fetched and placed in the global cache. Activities are built with
 * start. Results from screens started for a result are handed back by hand through runForResult or
 * receiveResult. Outcomes are checked against the server's stored account, mostly through
 * serverChannels.
 */
package com.jalrelia.client.ui.lists;

import static com.jalrelia.client.AppTestSupport.waitFor;
import static com.jalrelia.client.ui.HomeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.jalrelia.client.*;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.data.*;
import com.jalrelia.client.ui.channel.*;
import com.jalrelia.client.ui.search.SearchChannelActivity;
import com.jalrelia.client.ui.weibo.WeiboListFragment;
import com.jalrelia.client.ui.widgets.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.stream.Collectors;

/** Finding, booking, reading and editing channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
	/**
	 * A headline the 科技 channel list lacks until the keyword 音乐 is followed into that channel, so
	 * its presence marks that the keyword's news reached a list.
	 */
	static final String MUSIC_NEWS = "音乐节门票开售即告罄";

	@BeforeClass
	public static void startServer() {
		// Assigned once before any test; serverChannels and the account checks all read this
		// field.
		server = AppTestSupport.server();
	}

	/** A guest with the channels it chose in the guide (科技, 体育, 财经), loaded as the welcome screen does. */
	@Before
	public void signIn() {
		signInGuest();
		// The list is fetched asynchronously and then copied into the cache, because the screens
		// and the 50-channel limit check count the cached list, not the server's.
		UserChannelListApi api = new UserChannelListApi(null);
		api.dispatch();
		waitFor(() -> api.getResult() != null);
		GlobalDataCache.getInstance().getDefaultUserData().addUserChannels(api.getResultList());
	}

	@Test
	public void discoverAndBookSeveral() {
		AddChannelsListActivity add = start(AddChannelsListActivity.class, new Intent());
		LinearLayout rec = (LinearLayout) add.findViewById(R.id.recommend_container);
		LinearLayout pop = (LinearLayout) add.findViewById(R.id.popular_container);
		// Both containers are filled asynchronously; 3 recommended and 6 popular rows mean loading
		// finished.
		waitFor(() -> rec.getChildCount() == 3 && pop.getChildCount() == 6);
		assertEquals("娱乐", text(rec.getChildAt(0), R.id.title));
		assertEquals("电影,音乐", text(rec.getChildAt(0), R.id.keywords));
		rec.getChildAt(0).performClick();
		// Tapping a recommended row opens that channel's list, keyed by the "channelid" extra.
		assertEquals("u104", shadowOf(add).getNextStartedActivity().getStringExtra("channelid"));

		tap(add, R.string.display_more_channels);
		Intent i = shadowOf(add).getNextStartedActivity();
		// The "more" screen learns which API list to show from the "from" extra.
		assertEquals(APIConstants.API_RECOMMEND_CHANNEL_LIST, i.getIntExtra("from", -1));
		assertTrue(bookTwo(i).isFinishing());
		// Booked channels are appended on the server after the guest's three, in list order.
		waitFor(() -> serverChannels().equals("[科技, 体育, 财经, 娱乐, 健康]"));
		assertTrue(GlobalDataCache.getInstance().mHasChannelChange);

		// more than 50 channels in all are refused
		LinkedList<Channel> mine = GlobalDataCache.getInstance().getDefaultUserData().getUserChannels();
		while (mine.size() < 49) mine.add(new Channel("x" + mine.size(), "x" + mine.size(), "category", null));
		// The cache now holds 49 channels, so booking two more would make 51; the same intent is
		// reused to open the same list.
		Activity more = bookTwo(i);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is formatted with the limit 50 and with 1, which equals 50 minus the 49
		// already held.
		assertEquals(more.getString(R.string.channel_limitation, 50, 1), shadowOf(d).getMessage().toString());
		// The server list is unchanged, so neither channel was booked; the filler channels exist
		// only in the local cache.
		assertEquals("[科技, 体育, 财经, 娱乐, 健康]", serverChannels());
	}

	/** Books the first two channels of a "more" list. */
	static Activity bookTwo(Intent i) {
		AddMoreChannelListActivity more = start(AddMoreChannelListActivity.class, i);
		ListView list = (ListView) more.findViewById(R.id.listview);
		idle();
		// The rows exist only after the looper has run, hence the idle just before.
		assertEquals(3, list.getChildCount());
		list.getChildAt(0).findViewById(R.id.btnBook).performClick();
		list.getChildAt(1).findViewById(R.id.btnBook).performClick();
		// Booking taps only mark rows; the bookings are sent when done is tapped.
		tap(more, R.string.done);
		return more;
	}

	@Test
	public void searchAndBook() {
		SearchChannelActivity search = start(SearchChannelActivity.class, new Intent());
		EditText edit = (EditText) search.findViewById(R.id.edtKeyword);
		ListView list = (ListView) search.findViewById(R.id.listSearch);
		edit.setText("音乐");
		// The search is started by the text change alone; three result rows mean it completed.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("音乐", text(row(list, 0), R.id.txtTitle));
		assertEquals("娱乐", text(row(list, 2), R.id.txtTitle));
		// As on the "more" screen, these taps only mark rows; btnCancel sends them.
		row(list, 0).findViewById(R.id.btnBook).performClick();
		row(list, 2).findViewById(R.id.btnBook).performClick();
		// no network: the request fails and the button is there for another try
		HipuApplication.getApplication().setNetworkAvailable(false);
		search.findViewById(R.id.btnCancel).performClick();
		// With no network the request fails and the button is enabled again, so the same bookings
		// can be retried.
		waitFor(() -> search.findViewById(R.id.btnCancel).isEnabled());
		HipuApplication.getApplication().setNetworkAvailable(true);
		search.findViewById(R.id.btnCancel).performClick();
		waitFor(search::isFinishing);
		assertEquals(search.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Row 0 (音乐) was tapped before row 2 (娱乐), yet 娱乐 comes first on the server.
		assertEquals("[科技, 体育, 财经, 娱乐, 音乐]", serverChannels());

		// the two hidden words
		edit = (EditText) start(SearchChannelActivity.class, new Intent()).findViewById(R.id.edtKeyword);
		// Typing these exact strings switches application flags directly, with no search result
		// needed.
		edit.setText("hipu1234hipu");
		assertTrue(HipuApplication.getApplication().isReportEnabled());
		edit.setText("HIPU1234TEST");
		assertTrue(HipuApplication.getApplication().isTestEnabled());
	}

	@Test
	public void channelListAndKeywordFollow() {
		Intent tech = new Intent().putExtra("channelid", "u101").putExtra("channelname", "科技");
		// A controller is kept instead of start so that the activity can be paused, destroyed and
		// later recreated.
		ActivityController<ContentListActivity> c = Robolectric.buildActivity(ContentListActivity.class, tech).setup();
		NewsListView nlv = loaded(c.get());
		assertEquals("科技", text(c.get().getWindow().getDecorView(), R.id.channel_title));
		assertFalse(titles(nlv).contains(MUSIC_NEWS));
		// row 4 offers channels not yet booked
		row(nlv.getRefreshableView(), 5).findViewById(R.id.recommend_channel_1).performClick();
		assertEquals("u104", shadowOf(c.get()).getNextStartedActivity().getStringExtra("channelid"));
		// The channel screen is torn down before the keyword screen is opened.
		c.pause().stop().destroy();

		// follow a keyword: add it to one of my channels
		ContentListActivity kw = start(ContentListActivity.class, keyword("音乐"));
		assertTrue(titles(loaded(kw)).contains(MUSIC_NEWS));
		assertEquals(kw.getString(R.string.follow), text(kw.getWindow().getDecorView(), R.id.button_book));
		kw.findViewById(R.id.button_book).performClick();
		// Choosing to add to a channel makes the keyword screen start the channel picker for a
		// result, which the next line reads.
		runForResult(kw, FocusKeywordActivity.class, R.string.add_to_channel);
		Intent i = shadowOf(kw).getNextStartedActivityForResult().intent;
		ChannelSelectActivity pick = start(ChannelSelectActivity.class, i);
		ListView channels = (ListView) pick.findViewById(R.id.listview);
		idle();
		// Row 2 is picked and then row 0; the flags then show only row 0 on, so a later pick
		// replaces the earlier one.
		channels.performItemClick(channels.getChildAt(2), 2, 2);
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		assertEquals(R.drawable.keyword_on, flag(channels, 0));
		assertEquals(R.drawable.keyword_off, flag(channels, 2));
		tap(pick, R.string.done);
		// The picker's result is delivered by hand, because the shadow does not pass it back to
		// kw.
		shadowOf(kw).receiveResult(i, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		waitFor(() -> kw.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast()));
		// Channel 0 on the server is 科技, the channel picked as row 0.
		assertTrue(server.getAccount(user).channels.get(0).get("selected_words").toString().contains("音乐"));

		// back on the channel, refresh shows the keyword's news
		c = Robolectric.buildActivity(ContentListActivity.class, tech).setup();
		NewsListView again = loaded(c.get());
		// A fresh load does not yet include the followed keyword's news; only the refresh below
		// brings it.
		assertFalse(titles(again).contains(MUSIC_NEWS));
		tap(c.get(), R.string.refresh);
		waitFor(() -> titles(again).contains(MUSIC_NEWS));
		c.get().findViewById(R.id.button_weibo).performClick();
		c.recreate();
		idle();
		// After switching to the weibo view and recreating the activity, exactly one fragment is
		// restored rather than a stacked duplicate.
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WeiboListFragment);
	}

	@Test
	public void newChannelFromKeywordAndBooking() {
		ContentListActivity kw = start(ContentListActivity.class, keyword("养生"));
		loaded(kw);
		kw.findViewById(R.id.button_book).performClick();
		runForResult(kw, FocusKeywordActivity.class, R.string.create_new_channel);
		// Once the new channel exists, the follow button is hidden.
		waitFor(() -> kw.findViewById(R.id.button_book).getVisibility() == View.GONE);
		assertEquals(kw.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
		assertEquals("[科技, 体育, 财经, 养生]", serverChannels());
		ContentListActivity again = start(ContentListActivity.class, keyword("养生"));
		again.findViewById(R.id.button_book).performClick();
		runForResult(again, FocusKeywordActivity.class, R.string.create_new_channel);
		// Creating the same keyword channel a second time is refused with a toast.
		assertEquals(kw.getString(R.string.duplicated_channel_found), ShadowToast.getTextOfLatestToast());

		// a source's list: its news only, nothing to book
		ContentListActivity src = start(ContentListActivity.class,
				new Intent().putExtra("source_type", 6).putExtra("sourcename", "健康时讯").putExtra("display", "健康时讯"));
		// Source type 6 lists only stories whose source equals the source name given.
		assertTrue(loaded(src).getNewsList().stream().allMatch(n -> "健康时讯".equals(n.source)));
		assertEquals(View.GONE, src.findViewById(R.id.button_book).getVisibility());

		// book a channel from its list
		ContentListActivity health = start(ContentListActivity.class,
				new Intent().putExtra("channelid", "u105").putExtra("channelname", "健康"));
		loaded(health);
		// A channel's own list books it directly, with no choice screen in between.
		health.findViewById(R.id.button_book).performClick();
		waitFor(() -> health.findViewById(R.id.button_book).getVisibility() == View.GONE);
		assertEquals("[科技, 体育, 财经, 养生, 健康]", serverChannels());
	}

	@Test
	public void editChannel() {
		ActivityController<ContentListActivity> c = Robolectric.buildActivity(ContentListActivity.class,
				new Intent().putExtra("channelid", "u101").putExtra("channelname", "科技")).setup();
		loaded(c.get());
		// The edit button starts ChannelEditActivity for a result; its intent is reused below for
		// both edit sessions.
		c.get().findViewById(R.id.button_edit).performClick();
		Intent i = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		ChannelEditActivity edit = start(ChannelEditActivity.class, i);
		LinearLayout on = (LinearLayout) edit.findViewById(R.id.selected);
		LinearLayout off = (LinearLayout) edit.findViewById(R.id.unselected);
		assertEquals("手机", text(on.getChildAt(0), R.id.keyword_left));
		// Suggested words arrive asynchronously, while selected words are shown at once.
		waitFor(() -> off.getChildCount() > 0);
		String suggested = text(off.getChildAt(0), R.id.keyword_left);
		// The first suggestion is switched on and 手机 is switched off; both changes are saved when
		// back is pressed.
		off.getChildAt(0).findViewById(R.id.select_flag_left).performClick();
		on.getChildAt(0).findViewById(R.id.select_flag_left).performClick();
		edit.findViewById(R.id.btnBack).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		String words = server.getAccount(user).channels.get(0).get("selected_words").toString();
		assertTrue(words, words.contains(suggested) && !words.contains("手机"));
		NewsListView nlv = loaded(c.get());
		List<String> before = titles(nlv);
		// RESULT_OK makes the list reload, so its titles change at once.
		shadowOf(c.get()).receiveResult(i, Activity.RESULT_OK, null);
		waitFor(() -> !titles(nlv).equals(before)); // the list shows the edited channel's stories at once

		// rename: empty and too long names are refused
		ChannelEditActivity edit2 = start(ChannelEditActivity.class, i);
		rename(edit2, "");
		assertEquals(edit2.getString(R.string.channel_name_empty), ShadowToast.getTextOfLatestToast());
		// A null text opens the dialog without confirming it, so the field can be probed directly.
		ChannelNameEdit name = rename(edit2, null);
		// Nine characters are too long: an error is set and the text is cleared.
		name.setText("一二三四五六七八九");
		assertEquals(edit2.getString(R.string.channel_name_too_long), name.getError().toString());
		assertEquals("", name.getText().toString());
		// a word switched off before the rename goes too
		LinearLayout on2 = (LinearLayout) edit2.findViewById(R.id.selected);
		String dropped = text(on2.getChildAt(0), R.id.keyword_left);
		on2.getChildAt(0).findViewById(R.id.select_flag_left).performClick();
		// Confirming the rename also saves the word switched off just before.
		rename(edit2, "数码");
		waitFor(edit2::isFinishing);
		assertEquals("数码", server.getAccount(user).channels.get(0).get("name"));
		assertFalse(server.getAccount(user).channels.get(0).get("selected_words").toString().contains(dropped));
		shadowOf(c.get()).receiveResult(i, shadowOf(edit2).getResultCode(), null);
		// The title is read again on resume, so pause and resume show the new name.
		c.pause().resume();
		assertEquals("数码", text(c.get().getWindow().getDecorView(), R.id.channel_title));
	}

	/** Opens the rename dialog; a name given is typed and confirmed. */
	static ChannelNameEdit rename(Activity edit, String text) {
		tap(edit, R.string.channel_edit_name);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ChannelNameEdit name = (ChannelNameEdit) d.findViewById(R.id.edtChannelName);
		// With a null text the dialog stays open and no request is made.
		if (text != null) {
			name.setText(text);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		return name;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Taps the view that shows the given text. */
	static void tap(Activity a, int text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// The first view with that text is tapped; if none matches, the list is empty and get
		// throws, failing the test.
		found.get(0).performClick();
		idle();
	}

	/** Runs the screen the caller started for a result, taps one of its buttons and hands the result back. */
	static void runForResult(Activity caller, Class<? extends Activity> c, int button) {
		Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
		// This guards against tapping a button on a screen other than the one the caller started.
		assertEquals(c.getName(), i.getComponent().getClassName());
		Activity a = start(c, i);
		tap(a, button);
		// The result is passed back by hand, as the shadow does not deliver it.
		shadowOf(caller).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idle();
	}

	static String serverChannels() {
		// The names are listed in server order and printed with List.toString, so "[a, b]"
		// literals compare directly.
		return server.getAccount(user).channels.stream().map(c -> c.get("name")).collect(Collectors.toList()).toString();
	}

	static Intent keyword(String word) {
		// Source type 3 opens a keyword list; the word is also used as the shown title.
		return new Intent().putExtra("source_type", 3).putExtra("keywords", word).putExtra("display", word);
	}

	static NewsListView loaded(Activity a) {
		NewsListView nlv = (NewsListView) a.findViewById(R.id.listView1);
		// An empty list counts as not loaded, so callers can read titles right away.
		waitFor(() -> nlv.getNewsList() != null && nlv.getNewsList().size() > 0);
		return nlv;
	}

	static List<String> titles(NewsListView nlv) {
		return nlv.getNewsList().stream().map(n -> n.title).collect(Collectors.toList());
	}

	static int flag(ListView list, int pos) {
		// Returns the drawable's resource id, so the on and off states compare as R.drawable
		// values.
		return shadowOf(((ImageView) list.getChildAt(pos).findViewById(R.id.select_flag)).getDrawable()).getCreatedFromResId();
	}
}
