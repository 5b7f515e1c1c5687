package com.jalrelia.client.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.account.RegisterApi;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.util.RefreshControlUtil;
import com.jalrelia.client.util.SettingsUtil;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 4: the splash, the first-run guide, the update check from the splash and the installer. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
	static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	/** Runs the main looper 100 ms of app time per step (the splash waits on the clock) while the tasks work. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			SystemClock.sleep(20);
		}
	}

	/** Waits for from to start the next screen, checks it is c, and launches it as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent[] i = new Intent[1];
		until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(c.getName(), i[0].getComponent().getClassName());
		return Robolectric.buildActivity(c, i[0]).setup().get();
	}

	/** Taps the view showing text (its clickable parent for a tile label). */
	public static void tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(found.size() - 1);
		(v.isClickable() ? v : (View) v.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	static String str(int id) {
		return HipuApplication.getApplication().getString(id);
	}

	/** A guest account made by the app's own API and made active, as the guide hub does. */
	public static HipuAccount guest() {
		CreateHideAccountApi api = new CreateHideAccountApi(null);
		api.dispatch();
		AppTestSupport.waitFor(() -> api.getResult() != null);
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		return api.getAccount();
	}

	public static String register(String name, String pwd) {
		RegisterApi api = new RegisterApi(null);
		api.setLoginInfo(name, pwd);
		api.dispatch();
		AppTestSupport.waitFor(() -> api.getResult() != null);
		assertEquals(0, api.getAPIResult().getErrorCode());
		return name;
	}

	@Test
	public void firstRunOffersTheUpdateThenShowsTheSlidesThenTheGuideHub() {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.find_new_version) + " 1.1.7", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		long id = splash.getSharedPreferences("update_download", 0).getLong("downloadId", -1);
		DownloadManager dm = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(server.getBaseUrl() + "/download/hipu-1.1.7.apk",
				shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		assertEquals(str(R.string.begin_download_new_version), ShadowToast.getTextOfLatestToast());

		// the update check over, the splash goes on by itself to the slides
		UserGuideSlideActivity slides = next(splash, UserGuideSlideActivity.class);
		((ViewPager) slides.findViewById(R.id.viewflipper)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.introduce3,
				shadowOf(((ImageView) slides.findViewById(R.id.imgPos)).getDrawable()).getCreatedFromResId());
		tap(slides, str(R.string.start_use));
		assertTrue(SettingsUtil.readBoolean("guide_slide_showed"));
		next(slides, UserGuideActivity.class);

		// the next start skips the seen slides (and the update check, done today)
		next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), UserGuideActivity.class);
	}

	/** What an earlier run left: a saved account that finished the guide, and today's update check. */
	static String savedAccount() {
		String name = register("home" + System.nanoTime() + "@mail.example", "secret123");
		HipuAccount acc = new HipuAccount();
		acc.userid = server.getAccount(name).userid;
		acc.username = name;
		acc.credits = LoginApi.encryptCredits(name, "secret123");
		acc.saveAccount();
		HipuApplication.getApplication().getSharedPreferences("hipu", 0).edit().putBoolean("login_finished", true).commit();
		RefreshControlUtil.saveCheckUpdateTime();
		return name;
	}

	@Test
	public void savedAccountLogsInFetchesItsChannelsAndGoesHome() {
		String name = savedAccount();
		next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), HomeScreenActivity.class);
		assertEquals(name, server.getAccountBySession(GlobalDataCache.getInstance().getCookie()).username);
		assertEquals(3, GlobalDataCache.getInstance().getDefaultUserData().getChannelsCount());
		assertFalse(RefreshControlUtil.checkNeedLogin());
	}

	@Test
	public void splashShowsItsErrorWhenTheNetworkIsDown() {
		savedAccount();
		shadowOf((ConnectivityManager) HipuApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		HipuApplication.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(HipuApplication.getApplication().isNetworkAvailable());
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		until(() -> splash.findViewById(R.id.error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, splash.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void guestAnswersTheTwoQuestionsPicksChannelsAndSkipsRegistering() {
		UserGuideActivity hub = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		tap(hub, str(R.string.answer_two_question));
		UserGuideQuestionActivity questions = next(hub, UserGuideQuestionActivity.class);
		String guest = GlobalDataCache.getInstance().getActiveAccount().username;
		assertTrue(guest.startsWith("HG_") && server.getAccount(guest).guest);
		// the guest gives its server-made channels away, so all six channel questions are open
		server.getAccount(guest).channels.clear();

		LinearLayout roles = (LinearLayout) questions.findViewById(R.id.questionsContainer);
		until(() -> roles.getChildCount() == 3);
		tap(questions, str(R.string.gender_male));
		tap(questions, str(R.string.gender_female));
		tap(questions, "学生");
		tap(questions, str(R.string.next));
		UserGuideChannelSelectActivity pick = next(questions, UserGuideChannelSelectActivity.class);
		Map<String, Object> answer = (Map<String, Object>) server.getAccount(guest).answers;
		assertEquals(0, ((Number) answer.get("gender")).intValue());
		assertEquals(List.of("role_xs"), answer.get("roles"));

		// the student's channels come first; the first five tiles are chosen
		GridView grid = ((PullToRefreshGridView) pick.findViewById(R.id.gridview)).getRefreshableView();
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("体育", ((ChannelQuestionItem) grid.getAdapter().getItem(0)).name);
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		tap(pick, str(R.string.next));
		assertEquals(str(R.string.select_3_channels), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a pull from the end sends the choices and appends the next questions
		pull(pick);
		until(() -> grid.getChildCount() == 6);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		tap(pick, str(R.string.next));
		UserGuideRegisterActivity reg = next(pick, UserGuideRegisterActivity.class);
		assertEquals(Arrays.asList("u101", "u103", "u106"), reg.mSelectedChannels);

		tap(reg, str(R.string.skip));
		next(reg, HomeScreenActivity.class);
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> c : server.getAccount(guest).channels) ids.add((String) c.get("channel_id"));
		assertEquals(Arrays.asList("u101", "u103", "u106"), ids);
		assertTrue(HipuApplication.getApplication().getSharedPreferences("hipu", 0).getBoolean("login_finished", false));
	}

	@Test
	public void guideRegisterChecksTheFieldsThenTurnsTheGuestIntoTheNewAccountWithItsChannels() {
		String taken = register("taken" + System.nanoTime() + "@mail.example", "secret123");
		HipuAccount guest = guest();
		Intent i = new Intent(HipuApplication.getApplication(), UserGuideRegisterActivity.class);
		i.putExtra("selectedChannels", new LinkedList<>(List.of("u104", "u105")));
		UserGuideRegisterActivity reg = Robolectric.buildActivity(UserGuideRegisterActivity.class, i).setup().get();
		tap(reg, str(R.string.register));
		assertEquals(str(R.string.error_field_required), error(reg, R.id.txtMail));
		assertEquals(str(R.string.error_field_required), error(reg, R.id.txtPwd));
		type(reg, R.id.txtMail, "reader.mail.example");
		type(reg, R.id.txtPwd, "12345");
		tap(reg, str(R.string.register));
		assertEquals(str(R.string.error_invalid_email), error(reg, R.id.txtMail));
		assertEquals(str(R.string.error_passwd_length), error(reg, R.id.txtPwd));
		type(reg, R.id.txtMail, taken);
		type(reg, R.id.txtPwd, "secret123");
		tap(reg, str(R.string.register));
		until(() -> str(R.string.error_username_used).equals(error(reg, R.id.txtMail)));

		String name = "guide" + System.nanoTime() + "@mail.example";
		type(reg, R.id.txtMail, name);
		tap(reg, str(R.string.register));
		next(reg, HomeScreenActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		ReplacementServer.Account a = server.getAccount(name);
		assertEquals(guest.userid, a.userid);
		assertFalse(a.guest);
		assertEquals(name, GlobalDataCache.getInstance().getActiveAccount().username);
		// the three channels a new account gets, and the two chosen
		assertEquals(5, a.channels.size());
		assertTrue(GlobalDataCache.getInstance().getDefaultUserData().isUserChannel("u105"));
	}

	@Test
	public void settingsUpdateRowOffersTheNewVersionAndTheFinishedDownloadOpensTheInstaller() {
		HomeScreenActivity home = settings();
		home.findViewById(R.id.update_check).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.check_update_progress).getVisibility());
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(View.GONE, home.findViewById(R.id.check_update_progress).getVisibility());
		long id = install(home);

		// the download completes: the installer opens for an APK of this app, signed as it is
		HipuApplication app = HipuApplication.getApplication();
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		apk(r.getDestination(), "0102");
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		app.sendBroadcast(done);
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(r.getDestination(), installer.getData());
		assertEquals(-1, app.getSharedPreferences("update_download", 0).getLong("downloadId", 0));
		app.sendBroadcast(done);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateCheckFindsNothingNewerAndAnApkSignedByOthersIsNotInstalled() {
		HomeScreenActivity home = settings();
		HipuApplication app = HipuApplication.getApplication();
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionName = "1.1.7";
		home.findViewById(R.id.update_check).performClick();
		until(() -> str(R.string.no_new_version).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		installed.versionName = "1.1.6";
		home.findViewById(R.id.update_check).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		long id = install(home);
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		apk(r.getDestination(), "0102");
		installed.signatures = new Signature[] {new Signature("0a0b")};
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The home screen of a signed-in reader, on its Settings tab. */
	static HomeScreenActivity settings() {
		guest();
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(R.id.settings).performClick();
		until(() -> home.findViewById(R.id.update_check) != null);
		return home;
	}

	/** Taps Install in the update offer; returns the download id kept for HipuReceiver. */
	static long install(Activity a) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSharedPreferences("update_download", 0).getLong("downloadId", -1);
	}

	/** The downloaded file is an APK of this package signed with sig; the installed app is signed with 0102. */
	static void apk(Uri file, String sig) {
		HipuApplication app = HipuApplication.getApplication();
		PackageInfo apk = new PackageInfo();
		apk.packageName = app.getPackageName();
		apk.signatures = new Signature[] {new Signature(sig)};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), apk);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0102")};
	}

	/** Drags the grid up from its end, as a finger would. */
	static void pull(Activity a) {
		View ptr = a.findViewById(R.id.gridview);
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
