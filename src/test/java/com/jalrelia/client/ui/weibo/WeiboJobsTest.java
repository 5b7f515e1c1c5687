/*
 * Tests the Weibo features against the shared stub server: binding and unbinding the account from
 * settings, the Weibo tab of a channel or keyword list, an article's comment list, posting a
 * comment after binding, picking friends to mention, the comment length rules and network failure,
 * and the pinyin and length helpers. Before each test a new hidden guest account is created and
 * made active. Because of this, every test starts unbound, and tests that post must first run
 * BindWeiboActivity through runForResult. Screens started for a result are driven by hand: the
 * test takes the caller's pending intent, runs the target until it finishes, and feeds its result
 * back to the caller.
 */
package com.jalrelia.client.ui.weibo;

import static com.jalrelia.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.report.LogOfflineFile;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.lists.ContentListActivity;
import com.jalrelia.client.ui.widgets.WeiboTextView;
import com.jalrelia.client.util.PinyinUtils;
import com.jalrelia.client.util.StorageUtil;
import com.jalrelia.client.util.StringLengthUtil;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** The Weibo jobs: bind/unbind, the Weibo tab, reading and posting comments, picking friends to @mention. */
@RunWith(RobolectricTestRunner.class)
public class WeiboJobsTest {
	static ReplacementServer server;
	/**
	 * Username of the guest created for the current test, used to look up its account on the
	 * server.
	 */
	String guest;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	@Before
	public void signInGuest() throws Exception {
		final CreateHideAccountApi api = new CreateHideAccountApi(null);
		api.dispatch();
		// Account creation completes asynchronously; the account is read only after a result
		// exists.
		waitFor(() -> api.getResult() != null);
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		guest = api.getAccount().username;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Runs the activity the caller started for a result through to its finish, and hands the result back. */
	static void runForResult(Activity caller, Class<? extends Activity> expected) throws Exception {
		// Takes the caller's most recent start-for-result off the shadow queue, so the caller must
		// already have made that call.
		Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), i.getComponent().getClassName());
		final Activity a = start(expected, i);
		waitFor(a::isFinishing);
		// receiveResult hands over the original intent with the finished screen's code and data,
		// so the caller's result handling runs as it would in the app.
		shadowOf(caller).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	static String share(String docid) {
		// The share text embeds the docid in an article URL; posted comments must end with exactly
		// this string.
		return "【新闻标题http://news.example/article/" + docid + "】（来自即刻新闻）";
	}

	static Intent comments(String docid, int count) {
		// comment_count is the count shown in the list title; shareData is appended to any comment
		// posted from this screen.
		return new Intent().putExtra("docid", docid).putExtra("comment_count", count).putExtra("shareData", share(docid));
	}

	static HipuAccount acc() {
		return GlobalDataCache.getInstance().getActiveAccount();
	}

	static byte[] readAllBytes(File f) {
		try {
			return java.nio.file.Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			// The IOException is wrapped so this helper can be used inside waitFor lambdas.
			throw new RuntimeException(e);
		}
	}

	static TextView row(ListView list, int pos, int id) {
		// A new row view is built from the adapter, so rows can be read whether or not the list
		// has laid them out.
		return (TextView) list.getAdapter().getView(pos, null, list).findViewById(id);
	}

	@Test
	public void bindAndUnbindWeiboInSettings() throws Exception {
		ActivityController<HomeScreenActivity> hc = Robolectric.buildActivity(HomeScreenActivity.class, new Intent()).setup();
		HomeScreenActivity home = hc.get();
		home.findViewById(R.id.settings).performClick();
		// Running the main looper lets the settings page finish inflating before the Weibo switch
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.toggleWeibo).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals("Settings", i.getStringExtra("from"));
		final BindWeiboActivity bind;
		synchronized (server) { // back from sign-in, the bind request takes longer than the screen's one second
			// windowFocusChanged(true) is applied after setup, standing for the return from
			// sign-in.
			bind = Robolectric.buildActivity(BindWeiboActivity.class, i).setup().windowFocusChanged(true).get();
			Thread.sleep(1500);
			// After 1.5 s, more than the screen's one second, the screen must still be open while
			// the bind request is pending.
			assertFalse(bind.isFinishing());
		}
		waitFor(bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

		HipuAccount.ThirdPartyToken t = acc().getThirdPartyToken(0);
		assertEquals("1900000001", t.sid);
		assertEquals("小明", t.name);
		// expires_in is parsed as milliseconds and must lie later than now.
		assertTrue(Long.parseLong(t.expires_in) > System.currentTimeMillis());
		// The server stores the token under key "0", the same index the app uses in
		// getThirdPartyToken(0).
		Map<String, Object> onServer = server.getAccount(guest).tokens.get("0");
		assertEquals(t.access_token, onServer.get("access_token"));
		assertEquals("小明", onServer.get("username"));
		// Reading the account back from storage proves the token was saved, not only held in
		// memory.
		assertEquals(t.access_token, HipuAccount.readAccount().getThirdPartyToken(0).access_token);

		// back on the settings screen: the switch shows bound, and a tap unbinds on the server and here
		hc.pause().resume();
		ImageView toggle = (ImageView) home.findViewById(R.id.toggleWeibo);
		assertEquals(R.drawable.sync_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		// Unbinding runs asynchronously; the test waits until the local token is gone, then checks
		// the toast and the server.
		waitFor(() -> acc().getThirdPartyToken(0) == null);
		assertEquals(home.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
		assertFalse(server.getAccount(guest).tokens.containsKey("0"));
		assertEquals(R.drawable.sync_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured with real fonts
	public void weiboTabOfAChannelShowsTheServersStatuses() throws Exception {
		ContentListActivity content = start(ContentListActivity.class, new Intent()
				.putExtra("channelid", "u101").putExtra("channelname", "科技").putExtra("source_type", 1));
		content.findViewById(R.id.button_weibo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final WeiboListFragment f = (WeiboListFragment) content.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// Statuses load in the background; the test waits for the first to arrive before measuring
		// rows.
		waitFor(() -> f.mWeiboList.size() > 0);
		// the channel's words (手机, 互联网, 人工智能) pick two of the seed statuses, newest first
		assertEquals(2, f.mWeiboList.size());
		View r0 = f.mAdapter.getView(0, null, f.mListView);
		assertEquals("小明", ((TextView) r0.findViewById(R.id.username)).getText().toString());
		assertEquals("2", ((TextView) r0.findViewById(R.id.comment_count)).getText().toString());
		assertTrue(((WeiboTextView) r0.findViewById(R.id.weibo)).getText().toString().contains("续航"));
		assertEquals("李华", ((TextView) f.mAdapter.getView(1, null, f.mListView).findViewById(R.id.username)).getText().toString());
		// The loading animation is hidden once the list has data.
		assertEquals(View.GONE, f.mLoadingAnimation.getVisibility());
		// a status shows in full as the list measures its row, on one line and on many
		WeiboTextView status = (WeiboTextView) r0.findViewById(R.id.weibo);
		for (int chars : new int[] { 1, 120 }) {
			// The ten-character phrase repeated twelve times is 120 characters long, so both
			// substring lengths fit.
			status.setText("续航提升三成值得期待".repeat(12).substring(0, chars));
			r0.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.UNSPECIFIED));
			// Treats each character as about one text size wide. For example, at a text size of 20
			// px, 120 characters need 2400/320 = 7.5, rounded up to 8 lines, so the height must be
			// at least 160 px.
			double lines = Math.ceil(chars * status.getTextSize() / 320);
			assertTrue(status.getMeasuredHeight() + " for " + chars, status.getMeasuredHeight() >= lines * status.getTextSize());
		}
		// a short status keeps its height in a row measured at most so wide, with an open height of size 0
		status.setText("续航");
		// AT_MOST width with an UNSPECIFIED height of 0 must still give at least one line of
		// height.
		r0.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(status.getMeasuredHeight() >= status.getTextSize());
		// a view narrower than one character draws a character a line
		status.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		status.layout(0, 0, 10, status.getMeasuredHeight());
		// Drawing into a real bitmap exercises the drawing path at this narrow width, not only
		// measurement.
		status.draw(new Canvas(Bitmap.createBitmap(10, status.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		// At 10 px wide, a two-character status needs at least two lines.
		assertTrue(status.getMeasuredHeight() >= 2 * status.getTextSize());

		// pulling to refresh loads the list again, in place of the old one
		final Object first = f.mWeiboList.get(0);
		f.refreshData();
		// Refresh swaps in new objects, so a different first element shows the list was reloaded.
		waitFor(() -> f.mWeiboList.get(0) != first);
		assertEquals(2, f.mWeiboList.size());
	}

	@Test
	public void weiboTabPagesOnceAndRefreshesFromTheTop() throws Exception {
		// Formats the current time as weekday, month, day, time, zone and year in the US locale,
		// the created_at form the app reads.
		String now = String.format(Locale.US, "%ta %<tb %<td %<tT %<tz %<tY", new Date());
		// 31 posts whose text contains 翻页 all match the keyword search, one more than a full page
		// of 30.
		for (int n = 0; n < 31; n++) server.getWeiboPosts().add(Map.of("_id", "p" + n, "text", "翻页第" + n + "条",
				"created_at", now, "reposts_count", 0, "comments_count", 0, "user", "1900000001"));
		ContentListActivity content = start(ContentListActivity.class, new Intent()
				.putExtra("source_type", 3).putExtra("keywords", "翻页").putExtra("display", "翻页"));
		content.findViewById(R.id.button_weibo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final WeiboListFragment f = (WeiboListFragment) content.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		waitFor(() -> f.mWeiboList.size() == 30);
		assertEquals(31, f.mAdapter.getCount()); // a loading row follows a full page
		// the end of the list comes into view twice while the next page loads: it is asked for once
		long asked = server.getRequestLog().stream().filter(r -> r.contains("weibo-comments")).count();
		// Selecting the next-to-last row brings the end of the list into view.
		f.mListView.setSelection(f.mListView.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		f.mP2RListView.onScrollStateChanged(f.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two idle scroll events arrive while the next page is still loading; exactly one request
		// may result.
		f.mP2RListView.onScrollStateChanged(f.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page holds only the one remaining post.
		waitFor(() -> f.mWeiboList.size() >= 31);
		assertEquals(31, f.mWeiboList.size());
		assertEquals(asked + 1, server.getRequestLog().stream().filter(r -> r.contains("weibo-comments")).count());
		// a refresh starts again from the first page, with more to come
		f.refreshData();
		waitFor(() -> f.mWeiboList.size() == 30);
		// A refresh drops the second page and again shows 30 items plus the loading row.
		assertEquals(31, f.mAdapter.getCount());
	}

	@Test
	public void readTheWeiboCommentsOfAnArticle() throws Exception {
		final WeiboCommentsListActivity a = start(WeiboCommentsListActivity.class, comments("news_01", 2));
		// The count in the title comes from the comment_count extra, not from the loaded list.
		assertEquals("微博评论（2）", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
		final ListView list = (ListView) a.findViewById(R.id.listview);
		// Comments load asynchronously; the test waits for both rows before reading them.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("小明", row(list, 0, R.id.txtUser).getText().toString());
		assertTrue(row(list, 0, R.id.txtTime).getText().toString().endsWith("年前")); // a time the app reads
		assertEquals("续航提升三成，值得期待。", row(list, 0, R.id.txtComment).getText().toString());
		assertEquals("张伟", row(list, 1, R.id.txtUser).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.loadingAnimation).getVisibility());
		// Once the list has loaded, neither the loading animation nor the failure view stays
		// visible.
		assertEquals(View.GONE, a.findViewById(R.id.loadingFailed).getVisibility());
	}

	@Test
	public void postACommentBindingWeiboFirst() throws Exception {
		// the user taps 评论 while not bound: bind first, then write
		WeiboCommentsListActivity list = start(WeiboCommentsListActivity.class, comments("news_06", 1));
		// The guest is not bound, so tapping add comment first starts BindWeiboActivity for a
		// result.
		list.onAddComment(null);
		runForResult(list, BindWeiboActivity.class);
		// Once the bind result is received, the list screen starts the comment editor for a
		// result.
		Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AddWeiboCommentActivity.class.getName(), i.getComponent().getClassName());
		final AddWeiboCommentActivity add = start(AddWeiboCommentActivity.class, i);
		((EditText) add.findViewById(R.id.edtComment)).setText("说得很好");
		Field writer = LogOfflineFile.class.getDeclaredField("mInstance"); // process-wide: may hold an earlier test's folder
		writer.setAccessible(true);
		writer.set(null, null);
		add.findViewById(R.id.btnSend).performClick();
		// The send button is disabled while the post is in flight, which prevents a second send.
		assertFalse(add.findViewById(R.id.btnSend).isEnabled());
		waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
		// the post is logged as a click event for the next report upload
		File log = new File(StorageUtil.getInternalCacheBasePath(), "report.log");
		// The log is written in the background, so the test polls for the file and the event name.
		waitFor(() -> log.exists() && new String(readAllBytes(log)).contains("\"addWeiboComment\""));

		// The newest post is the last one in the server's list.
		Map<String, Object> post = server.getWeiboPosts().get(server.getWeiboPosts().size() - 1);
		// The posted text is the typed comment followed directly by the share text.
		assertEquals("说得很好" + share("news_06"), post.get("text"));
		assertEquals("小明", ((Map<?, ?>) post.get("user")).get("screen_name"));
		// the app reports the post for the article, so it shows among the article's comments
		final ListView again = (ListView) start(WeiboCommentsListActivity.class, comments("news_06", 2)).findViewById(R.id.listview);
		waitFor(() -> again.getAdapter().getCount() == 2);
		assertEquals("说得很好" + share("news_06"), row(again, 1, R.id.txtComment).getText().toString());
		assertEquals("小明", row(again, 1, R.id.txtUser).getText().toString());
	}

	@Test
	public void pickAFriendToMention() throws Exception {
		WeiboCommentsListActivity list = start(WeiboCommentsListActivity.class, comments("news_01", 2));
		list.onAddComment(null);
		runForResult(list, BindWeiboActivity.class);
		AddWeiboCommentActivity add = start(AddWeiboCommentActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		add.findViewById(R.id.btn_add_people).performClick();
		Intent i = shadowOf(add).getNextStartedActivityForResult().intent;
		// Records the friends request count before the picker opens, so the first load can be
		// checked as one call.
		final long asked = friendsCalls();
		final WeiboFriendsPickerActivity picker = start(WeiboFriendsPickerActivity.class, i);
		final ListView lv = (ListView) picker.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(asked + 1, friendsCalls());
		// everyone but the signed-in user, by pinyin initials, with a letter header where the letter changes
		assertEquals("李华", row(lv, 0, R.id.tv_nick).getText().toString());
		assertEquals("L", row(lv, 0, R.id.tv_catalog).getText().toString());
		assertEquals("王芳", row(lv, 1, R.id.tv_nick).getText().toString());
		assertEquals("张伟", row(lv, 2, R.id.tv_nick).getText().toString());
		// The first load also writes all three friends to the cache that the next picker reads.
		assertEquals(3, WeiboFriendsCacheUtil.readWeiboFriendsFromCache().size());

		// the side bar: touching W shows the letter and scrolls to 王芳
		View bar = picker.findViewById(R.id.sideBar);
		// y is the middle of slot 23 of 27 equal slots down the bar, the slot the test expects to
		// be W. For example, on a 540 px bar, y = 540 × 23.5 / 27 = 470.
		float y = bar.getHeight() * (23 + 0.5f) / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Down and up at the same point make a touch without a move.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		TextView overlay = (TextView) picker.findViewById(R.id.tvLetter);
		assertEquals("W", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// W maps to row 1, where 王芳 is; a letter that no friend starts with gives -1.
		assertEquals(1, picker.alphaIndexer("W"));
		assertEquals(-1, picker.alphaIndexer("A"));
		// Advancing the clock 1.1 s lets the delayed hide of the letter overlay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.GONE, overlay.getVisibility());

		// a tap on a friend hands "@name " back, which goes in at the cursor
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertTrue(picker.isFinishing());
		shadowOf(add).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The editor was empty, so inserting at the cursor gives exactly "@张伟 ".
		assertEquals("@张伟 ", ((EditText) add.findViewById(R.id.edtComment)).getText().toString());

		// the next picker reads the cache; 刷新 asks the server again
		final WeiboFriendsPickerActivity p2 = start(WeiboFriendsPickerActivity.class, i);
		waitFor(() -> ((ListView) p2.findViewById(R.id.listview)).getAdapter().getCount() == 3);
		// The second picker fills from the cache, so the request count stays the same.
		assertEquals(asked + 1, friendsCalls());
		p2.onRefresh(null);
		// The progress bar shows as soon as refresh starts and is hidden once the server replies.
		assertEquals(View.VISIBLE, p2.findViewById(R.id.progressbar).getVisibility());
		waitFor(() -> p2.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(asked + 2, friendsCalls());
	}

	static long friendsCalls() {
		// Counts logged requests to the friends endpoint, whichever test or screen made them.
		return server.getRequestLog().stream().filter(s -> s.contains("friendships/friends.json")).count();
	}

	@Test
	public void commentRulesAndNetworkFailure() throws Exception {
		WeiboCommentsListActivity list = start(WeiboCommentsListActivity.class, comments("news_01", 2));
		list.onAddComment(null);
		runForResult(list, BindWeiboActivity.class);
		final String share = share("news_01");
		final AddWeiboCommentActivity add = start(AddWeiboCommentActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		EditText edt = (EditText) add.findViewById(R.id.edtComment);
		TextView left = (TextView) add.findViewById(R.id.txt_left_count);
		// Sending with nothing typed shows the empty-comment toast.
		add.findViewById(R.id.btnSend).performClick();
		assertEquals(add.getString(R.string.empty_comment), ShadowToast.getTextOfLatestToast());
		// 140 characters in all: the share text counts too, Chinese characters twice
		StringBuilder s = new StringBuilder();
		while (StringLengthUtil.getStringLength(s.toString()) < 280 - StringLengthUtil.getStringLength(share) - 20) s.append("长");
		edt.setText(s);
		// The remaining count must already be small, under 15, near the limit.
		assertTrue(Integer.parseInt(left.getText().toString()) < 15);
		edt.setText(s + "超出字数限制的部分超出字数限制的部分");
		// 18 more Chinese characters push the total past the limit, so the remaining count goes
		// negative.
		assertTrue(Integer.parseInt(left.getText().toString()) < 0);
		add.findViewById(R.id.btnSend).performClick();
		assertEquals(add.getString(R.string.weibo_length_limit), ShadowToast.getTextOfLatestToast());
		// Saves the post count so the failed send can be shown to add nothing.
		int posts = server.getWeiboPosts().size();

		// the Weibo server out of reach: a network message, and the screen stays for another try
		String base = System.getProperty("weibo.api.server");
		// Nothing is expected to answer on port 1 of the loopback address, so the post fails to
		// connect.
		System.setProperty("weibo.api.server", "http://127.0.0.1:1/");
		try {
			edt.setText("短评");
			add.findViewById(R.id.btnSend).performClick();
			// The button is enabled again once the failed request has returned.
			waitFor(() -> add.findViewById(R.id.btnSend).isEnabled());
		} finally {
			// Restored in finally so later tests reach the stub server again, even if this wait
			// fails.
			System.setProperty("weibo.api.server", base);
		}
		assertEquals(add.getString(R.string.communication_error), ShadowToast.getTextOfLatestToast());
		// After the failure the editor stays open with the text, so the reader can try again.
		assertFalse(add.isFinishing());
		assertEquals(posts, server.getWeiboPosts().size());
	}

	@Test
	public void pinyinInitialsForTheFriendsIndex() {
		assertEquals("ZW", PinyinUtils.converterToFirstSpell("张伟"));
		// Latin letters are kept and upper-cased after the initials; digits and the underscore are
		// dropped. So 小明_tom2 gives XMTOM.
		assertEquals("XMTOM", PinyinUtils.converterToFirstSpell("小明_tom2"));
		// A name with no letter to index, such as all digits or null, falls under #.
		assertEquals("#", PinyinUtils.converterToFirstSpell("2013"));
		assertEquals("#", PinyinUtils.converterToFirstSpell(null));
		assertEquals(0, StringLengthUtil.getStringLength(null));
		// a and b count 1 each, and 中 and 文 count 2 each, which gives 6.
		assertEquals(6, StringLengthUtil.getStringLength("ab中文"));
	}
}
