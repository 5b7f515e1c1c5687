/*
 * Exercises the app's start-up path and account screens against the stub server: the splash with
 * its update check, the slides and guide hub, the guide's questions and channel picking,
 * registering, logging in, password reset, sign-off and installing a downloaded update. Screens
 * are chained by next, which polls the queue of started activities with until and builds each
 * started screen as the system would, so a test follows the route a user takes. When a test only
 * needs an account to exist, it makes one through the app's own API classes (guest, register,
 * signedIn). What the screens sent is checked by reading the server's account records back.
 */
package com.jalrelia.client.ui.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.account.RegisterApi;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.settings.AccountDetailActivity;
import com.jalrelia.client.ui.settings.LoginActivity;
import com.jalrelia.client.ui.settings.RegisterActivity;
import com.jalrelia.client.ui.settings.SettingsJobsTest;
import com.jalrelia.client.ui.weibo.BindWeiboActivity;
import com.jalrelia.client.util.RefreshControlUtil;
import com.jalrelia.client.util.SettingsUtil;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 4: the splash, the first-run guide, accounts (log in, register, sign off, log in again), the update check. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
	/**
	 * Assigned once per class in startServer and shared by all its tests; account names built from
	 * System.nanoTime keep the tests' accounts apart.
	 */
	static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	/** Runs the main looper 100 ms of app time a step (the splash waits on the clock) while the tasks work. */
	static void until(BooleanSupplier done) {
		// A fifteen-second wall-clock limit, so a condition that never comes true fails the test
		// instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advances the looper clock 100 ms a step so the splash screen's timed steps fall due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short real sleep gives background tasks time to finish and post back.
			SystemClock.sleep(20);
		}
	}

	/** Waits for from to start the next screen, checks it is c, and launches it as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// One-element array, so the lambda can keep the intent it found; a plain local cannot be
		// assigned inside it.
		Intent[] i = new Intent[1];
		// Each poll takes the next started intent off the queue; the first non-null one is the
		// screen checked below.
		until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(c.getName(), i[0].getComponent().getClassName());
		// Built and resumed from the intent actually started, so its extras reach the new screen.
		return Robolectric.buildActivity(c, i[0]).setup().get();
	}

	/** Taps the (last) view showing text, or the clickable tile around a label. */
	static void tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Matches views whose text contains the given text, so a longer label that contains it
		// also counts.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The last match is used; with no match this throws, failing the test.
		View v = found.get(found.size() - 1);
		(v.isClickable() ? v : (View) v.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest dialog. */
	static void press(int which) {
		// which is one of the AlertDialog.BUTTON_* constants; the latest dialog must have that
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the e-mail and the password fields. */
	static void fill(Activity a, int mail, String m, int pwd, String p) {
		((EditText) a.findViewById(mail)).setText(m);
		((EditText) a.findViewById(pwd)).setText(p);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String error(Activity a, int id) {
		// Null while the field shows no error, so a check can compare straight against an expected
		// message.
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static HipuApplication app() {
		return HipuApplication.getApplication();
	}

	/** A guest account made by the app's own API and made active, as the guide hub does. */
	static HipuAccount guest() {
		// The API call runs without a listener; the loop below waits for its result instead.
		CreateHideAccountApi api = new CreateHideAccountApi(null);
		api.dispatch();
		AppTestSupport.waitFor(() -> api.getResult() != null);
		// Made active, so later API calls and screens act for this guest.
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		return api.getAccount();
	}

	static String register(String name, String pwd) {
		// Makes the account on the server and returns the same name for use in a later login.
		RegisterApi api = new RegisterApi(null);
		api.setLoginInfo(name, pwd);
		api.dispatch();
		AppTestSupport.waitFor(() -> api.getResult() != null);
		return name;
	}

	/** Signs a new reader in as LoginActivity does: the server's account, saved and active. */
	static HipuAccount signedIn() {
		// nanoTime makes each address new, so it cannot collide with accounts other tests made.
		String name = register("reader" + System.nanoTime() + "@mail.example", "secret123");
		LoginApi api = new LoginApi(null);
		api.setLoginInfo(name, "secret123");
		api.dispatch();
		AppTestSupport.waitFor(() -> api.getResult() != null);
		// Saved, so a later start of the app finds the account.
		api.getAccount().saveAccount();
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		return api.getAccount();
	}

	/** What an earlier run left: a saved account that finished the guide, and today's update check done. */
	static String savedAccount() {
		// The guide counts as done, and today's update check is recorded, so the splash neither
		// shows the slides nor offers an update.
		app().getSharedPreferences("hipu", 0).edit().putBoolean("login_finished", true).commit();
		RefreshControlUtil.saveCheckUpdateTime();
		return signedIn().username;
	}

	static ShadowDownloadManager.ShadowRequest download(long id) {
		// The outer shadow gives the request the download manager queued under id, with its
		// address, status and destination.
		return shadowOf(shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
	}

	@Test
	public void firstRunOffersTheUpdateThenShowsTheSlidesThenTheGuideHub() throws Exception {
		// The installed version is set lower than the one the server offers, so the splash offers
		// an update.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1.5";
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog's title names the offered version.
		assertEquals(str(R.string.find_new_version) + " 1.1.6", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// The download id is kept in preferences; it is the key to the queued request.
		long id = app().getSharedPreferences("update_download", 0).getLong("downloadId", -1);
		assertEquals(server.getBaseUrl() + "/download/hipu-1.1.6.apk", download(id).getUri().toString());
		// A real HTTP fetch from the stub server checks that the offered package exists and has
		// the package type.
		HttpURLConnection apk = (HttpURLConnection) new URL(download(id).getUri().toString()).openConnection();
		assertEquals(200, apk.getResponseCode()); // the package the download manager fetches is there
		assertEquals("application/vnd.android.package-archive", apk.getContentType());
		assertEquals(str(R.string.begin_download_new_version), ShadowToast.getTextOfLatestToast());

		// the update check over, the splash goes on by itself to the slides
		UserGuideSlideActivity slides = next(splash, UserGuideSlideActivity.class);
		((ViewPager) slides.findViewById(R.id.viewflipper)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.introduce3, shadowOf(((ImageView) slides.findViewById(R.id.imgPos)).getDrawable()).getCreatedFromResId());
		// Finishing the slides records that they were shown and opens the guide hub.
		tap(slides, str(R.string.start_use));
		assertTrue(SettingsUtil.readBoolean("guide_slide_showed"));
		next(slides, UserGuideActivity.class);
		// the next start skips the seen slides (and the update check, done today)
		next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), UserGuideActivity.class);
	}

	@Test
	public void savedAccountLogsInFetchesItsChannelsAndGoesHome() {
		// A saved account with the guide done, so the splash logs in and goes home.
		String name = savedAccount();
		next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), HomeScreenActivity.class);
		// The session cookie the app now holds belongs to the saved account.
		assertEquals(name, server.getAccountBySession(GlobalDataCache.getInstance().getCookie()).username);
		// The account's three channels were fetched into the user data.
		assertEquals(3, GlobalDataCache.getInstance().getDefaultUserData().getChannelsCount());
		assertFalse(RefreshControlUtil.checkNeedLogin());
	}

	@Test
	public void splashShowsItsErrorWhenTheNetworkIsDown() {
		savedAccount();
		// Network off before the splash is built, so its first request cannot get through.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash shows its error view and hides its progress bar.
		until(() -> splash.findViewById(R.id.error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, splash.findViewById(R.id.progressbar).getVisibility());
		next(splash, HomeScreenActivity.class); // with what was cached
	}

	@Test
	public void aFinishedGuideWithNoSavedAccountOpensTheGuideAlone() {
		// The guide is marked done and the update check recorded, but no account is saved.
		app().getSharedPreferences("hipu", 0).edit().putBoolean("login_finished", true).commit();
		RefreshControlUtil.saveCheckUpdateTime();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(splash, UserGuideSlideActivity.class);
		// Three seconds of looper time pass with no further screen started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aGuestAccountThatCannotBeMadeIsTriedOnceMoreThenOnTheNextTap() {
		// With no network the guest account cannot be made; the tap ends in the
		// communication-error toast.
		SettingsJobsTest.setNetwork(null);
		UserGuideActivity hub = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		tap(hub, str(R.string.answer_two_question));
		until(() -> str(R.string.communication_error).equals(ShadowToast.getTextOfLatestToast()));
		SettingsJobsTest.setNetwork(ConnectivityManager.TYPE_MOBILE);
		// With the network back, the same tap makes the guest and opens the questions.
		tap(hub, str(R.string.answer_two_question));
		next(hub, UserGuideQuestionActivity.class);
	}

	@Test
	public void guestAnswersTheTwoQuestionsPicksChannelsAndSkipsRegistering() {
		UserGuideActivity hub = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		tap(hub, str(R.string.answer_two_question));
		UserGuideQuestionActivity questions = next(hub, UserGuideQuestionActivity.class);
		// The tap made a guest and set it active; its name is the key to the server's record.
		String guest = GlobalDataCache.getInstance().getActiveAccount().username;
		// a guest holds no channels yet, so all six channel questions are open
		assertTrue(guest.startsWith("HG_") && server.getAccount(guest).guest && server.getAccount(guest).channels.isEmpty());

		// Waits until three question rows have been built.
		until(() -> ((LinearLayout) questions.findViewById(R.id.questionsContainer)).getChildCount() == 3);
		tap(questions, str(R.string.gender_male));
		tap(questions, str(R.string.gender_female));
		tap(questions, "学生");
		tap(questions, str(R.string.next));
		UserGuideChannelSelectActivity pick = next(questions, UserGuideChannelSelectActivity.class);
		// The answers as the server stored them once the next screen opened.
		Map<String, Object> answer = (Map<String, Object>) server.getAccount(guest).answers;
		assertEquals(0, ((Number) answer.get("gender")).intValue());
		assertEquals(List.of("role_xs"), answer.get("roles"));

		// the student's channels come first, four tiles, all chosen; fewer than three will not do
		GridView grid = ((PullToRefreshGridView) pick.findViewById(R.id.gridview)).getRefreshableView();
		// Four tiles are offered first.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("体育", ((ChannelQuestionItem) grid.getAdapter().getItem(0)).name);
		// Each click toggles a tile; taking the first two out leaves two chosen, too few to go on.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		tap(pick, str(R.string.next));
		// The refusal comes as a dialog naming the three-channel minimum.
		assertEquals(str(R.string.select_3_channels), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a pull from the end sends the choices and appends the next questions
		pull(pick.findViewById(R.id.gridview));
		// The pull appends two tiles, six in all; the sixth is chosen to make three.
		until(() -> grid.getChildCount() == 6);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		tap(pick, str(R.string.next));
		UserGuideRegisterActivity reg = next(pick, UserGuideRegisterActivity.class);
		// The chosen channel ids reach the register screen in the order checked.
		assertEquals(List.of("u101", "u103", "u106"), reg.mSelectedChannels);

		// Skipping registration goes home and leaves the guest's three channels stored on the
		// server.
		tap(reg, str(R.string.skip));
		next(reg, HomeScreenActivity.class);
		List<Object> ids = new ArrayList<>();
		for (Map<String, Object> c : server.getAccount(guest).channels) ids.add(c.get("channel_id"));
		assertEquals(List.of("u101", "u103", "u106"), ids);
		// The guide counts as done once home is reached.
		assertTrue(app().getSharedPreferences("hipu", 0).getBoolean("login_finished", false));
	}

	@Test
	public void guideHubBindsWeiboThenOffersTheChannelsWeiboSuggests() {
		UserGuideActivity hub = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		tap(hub, str(R.string.bind_weibo));
		BindWeiboActivity bind = next(hub, BindWeiboActivity.class);
		// The bind screen finishes on its own; its result is then handed to the hub by hand.
		until(bind::isFinishing);
		shadowOf(hub).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		UserGuideChannelSelectActivity pick = next(hub, UserGuideChannelSelectActivity.class);
		// The channel screen greets the bound account by name before its tip.
		assertEquals("小明, " + str(R.string.recommend_for_you), ((TextView) pick.findViewById(R.id.channel_tip)).getText().toString());
		// all six channels: a guest holds none yet
		assertEquals(6, ((PullToRefreshGridView) pick.findViewById(R.id.gridview)).getRefreshableView().getAdapter().getCount());
	}

	/** Drags a view up from its bottom, as a finger would. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom, in the middle of the view.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 40 px each, 10 ms apart, carry the finger 400 px upwards.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	@Test
	public void guideRegisterChecksTheFieldsThenTurnsTheGuestIntoTheNewAccountWithItsChannels() {
		// An address already registered, for the taken-name check.
		String taken = register("taken" + System.nanoTime() + "@mail.example", "secret123");
		HipuAccount guest = guest();
		// The channels chosen earlier in the guide, passed as the register screen expects them.
		Intent i = new Intent(app(), UserGuideRegisterActivity.class).putExtra("selectedChannels", new LinkedList<>(List.of("u104", "u105")));
		UserGuideRegisterActivity reg = Robolectric.buildActivity(UserGuideRegisterActivity.class, i).setup().get();
		tap(reg, str(R.string.register));
		// With both fields empty, the password field reports the required-field error.
		assertEquals(str(R.string.error_field_required), error(reg, R.id.txtPwd));
		// An address without an at sign and a five-character password each get their own error.
		fill(reg, R.id.txtMail, "reader.mail.example", R.id.txtPwd, "12345");
		tap(reg, str(R.string.register));
		assertEquals(str(R.string.error_invalid_email), error(reg, R.id.txtMail));
		assertEquals(str(R.string.error_passwd_length), error(reg, R.id.txtPwd));
		fill(reg, R.id.txtMail, taken, R.id.txtPwd, "secret123");
		tap(reg, str(R.string.register));
		// The taken address comes back from the server as already used.
		until(() -> str(R.string.error_username_used).equals(error(reg, R.id.txtMail)));

		String name = "guide" + System.nanoTime() + "@mail.example";
		fill(reg, R.id.txtMail, name, R.id.txtPwd, "secret123");
		tap(reg, str(R.string.register));
		next(reg, HomeScreenActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		ReplacementServer.Account a = server.getAccount(name);
		// The guest account is turned into the new one: same user id, no longer a guest.
		assertEquals(guest.userid, a.userid);
		assertFalse(a.guest);
		assertEquals(name, GlobalDataCache.getInstance().getActiveAccount().username);
		// the account holds the two channels chosen in the guide
		assertEquals(2, a.channels.size());
		assertTrue(GlobalDataCache.getInstance().getDefaultUserData().isUserChannel("u105"));
	}

	/** The home screen of a guest, on its Settings tab. */
	static HomeScreenActivity settings() {
		guest();
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		// Switches to the Settings tab and waits until its update row exists.
		home.findViewById(R.id.settings).performClick();
		until(() -> home.findViewById(R.id.update_check) != null);
		return home;
	}

	/** Installs the offered update; the download finishes with an APK of this package signed with sig. */
	static Intent installAndFinish(String sig) {
		// Confirms the offered update, which queues the download.
		press(AlertDialog.BUTTON_POSITIVE);
		long id = app().getSharedPreferences("update_download", 0).getLong("downloadId", -1);
		ShadowDownloadManager.ShadowRequest r = download(id);
		// Marks the download finished and gives its file package info, as if the APK had been
		// fetched.
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		PackageInfo apk = new PackageInfo();
		apk.packageName = app().getPackageName();
		// The signature is the one the app compares with the installed package's.
		apk.signatures = new Signature[] {new Signature(sig)};
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(r.getDestination().getPath(), apk);
		// The broadcast the download manager would send, for the caller to deliver.
		return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
	}

	static Intent installerAfter(Intent broadcast) {
		app().sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the broadcast started nothing.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void settingsUpdateRowComparesVersionsAndOnlyAnApkSignedLikeTheAppOpensTheInstaller() {
		HomeScreenActivity home = settings();
		PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// The installed package's signature, against which downloaded packages are checked.
		installed.signatures = new Signature[] {new Signature("0102")};
		installed.versionName = "1.1.6";
		// With the installed version equal to the offered one, the check ends in a toast with no
		// dialog.
		home.findViewById(R.id.update_check).performClick();
		until(() -> str(R.string.no_new_version).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		installed.versionName = "1.1.5";
		home.findViewById(R.id.update_check).performClick();
		// The progress indicator shows while the check runs and hides when the dialog comes up.
		assertEquals(View.VISIBLE, home.findViewById(R.id.check_update_progress).getVisibility());
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(View.GONE, home.findViewById(R.id.check_update_progress).getVisibility());
		// A package signed with another signature does not open the installer.
		assertNull(installerAfter(installAndFinish("0a0b")));

		// The dialog already shown, so the wait below detects a new one.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		home.findViewById(R.id.update_check).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		Intent done = installAndFinish("0102");
		Intent installer = installerAfter(done);
		// A matching signature opens the installer on the downloaded file.
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(download(done.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)).getDestination(), installer.getData());
		// once only
		assertNull(installerAfter(done));
	}

	@Test
	public void logInFromTheGuideHubAfterAWrongPasswordAndResetAForgottenOne() {
		String name = register("login" + System.nanoTime() + "@mail.example", "secret123");
		UserGuideActivity hub = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		tap(hub, str(R.string.login));
		LoginActivity login = next(hub, LoginActivity.class);
		// With the fields empty, the e-mail field reports the required-field error.
		click(login, R.id.btnLogin);
		assertEquals(str(R.string.error_field_required), error(login, R.id.email));
		fill(login, R.id.email, name, R.id.password, "wrong-password");
		click(login, R.id.btnLogin);
		// The server's rejection shows on the password field.
		until(() -> str(R.string.error_incorrect_password).equals(error(login, R.id.password)));

		// "forgot password": a malformed address, an unknown one, then the reader's own
		fill(login, R.id.email, "reader", R.id.password, "");
		// An address without an at sign is refused before anything is sent.
		tap(login, str(R.string.menu_forgot_password));
		assertEquals(str(R.string.error_invalid_email), error(login, R.id.email));
		fill(login, R.id.email, "nobody@mail.example", R.id.password, "");
		tap(login, str(R.string.menu_forgot_password));
		// An unknown address fails at the server and shows the failure toast.
		until(() -> str(R.string.reset_passwd_failed).equals(ShadowToast.getTextOfLatestToast()));
		fill(login, R.id.email, name, R.id.password, "secret123");
		tap(login, str(R.string.menu_forgot_password));
		until(() -> str(R.string.reset_passwd_success).equals(ShadowToast.getTextOfLatestToast()));
		// Logging in with the right password closes the login screen, saves the account and makes
		// it active.
		click(login, R.id.btnLogin);
		until(login::isFinishing);
		assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(name, HipuAccount.readAccount().username);
		assertEquals(server.getAccount(name).userid, GlobalDataCache.getInstance().getActiveAccount().userid);
		// The login result is handed to the hub, which then goes home and marks the guide done.
		shadowOf(hub).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		next(hub, HomeScreenActivity.class);
		assertTrue(hub.getSharedPreferences("hipu", 0).getBoolean("login_finished", false));
	}

	@Test
	public void registerFromSettingsTurnsTheGuestIntoAnAccountElseMakesANewOne() {
		HipuAccount guest = guest();
		Intent i = new Intent(app(), RegisterActivity.class).putExtra("from", "Settings");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		// A malformed address and a three-character password each get their own error.
		fill(reg, R.id.email, "reader", R.id.password, "123");
		click(reg, R.id.btnRegister);
		assertEquals(str(R.string.error_invalid_email), error(reg, R.id.email));
		assertEquals(str(R.string.error_passwd_length), error(reg, R.id.password));
		String name = "settings" + System.nanoTime() + "@mail.example";
		fill(reg, R.id.email, name, R.id.password, "secret123");
		click(reg, R.id.btnRegister);
		until(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Registering from Settings turns the active guest into the account, keeping its user id.
		assertEquals(guest.userid, server.getAccount(name).userid);
		assertFalse(server.getAccount(name).guest);
		assertEquals(name, GlobalDataCache.getInstance().getActiveAccount().username);

		// a registered reader who registers another address gets a second account
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		String other = "other" + System.nanoTime() + "@mail.example";
		fill(again, R.id.email, other, R.id.password, "secret456");
		click(again, R.id.btnRegister);
		until(again::isFinishing);
		assertNotEquals(guest.userid, server.getAccount(other).userid);
		// The first account keeps its user id, and the new account becomes active.
		assertEquals(guest.userid, server.getAccount(name).userid);
		assertEquals(server.getAccount(other).userid, GlobalDataCache.getInstance().getActiveAccount().userid);
	}

	@Test
	public void accountScreenShowsTheReaderAndSignOffGoesBackThroughTheSplashToTheGuide() throws InterruptedException {
		HipuAccount acc = signedIn();
		ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		HomeScreenActivity home = c.get();
		click(home, R.id.settings);
		until(() -> home.findViewById(R.id.account_setting) != null);
		click(home, R.id.account_setting);
		AccountDetailActivity account = next(home, AccountDetailActivity.class);
		// The account screen shows the address, and as nickname the part before the at sign.
		assertEquals(acc.username, ((TextView) account.findViewById(R.id.mailbox)).getText().toString());
		assertEquals(acc.username.split("@")[0], ((TextView) account.findViewById(R.id.nickname)).getText().toString());

		tap(account, str(R.string.signoff));
		// Confirming sign-off closes the account screen, clears the saved account and marks the
		// guide as not done.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(account.isFinishing());
		assertEquals(-1, HipuAccount.readAccount().userid);
		assertFalse(home.getSharedPreferences("hipu", 0).getBoolean("login_finished", true));
		// The home screen is paused, then gets the account screen's result and restarts through
		// the splash.
		c.pause();
		shadowOf(home).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), null);
		WelcomeActivity splash = next(home, WelcomeActivity.class);
		next(splash, UserGuideSlideActivity.class);
		// the home screen it closes reports no close for the account that is gone
		int logged = server.getLogEvents().size();
		c.stop().destroy();
		// Gives any event sent while destroying time to reach the server.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.getLogEvents().subList(logged, server.getLogEvents().size()).toString().contains("closeApp"));
	}

	@Test
	public void aSessionTheServerRejectsAtLoginBringsUpTheLoginScreen() {
		HipuAccount acc = signedIn();
		Activity visible = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		// the password changed elsewhere, and the server forgot its sessions
		server.getAccount(acc.username).password = LoginApi.encryptCredits(acc.username, "changed-elsewhere");
		server.expireSessions();
		// Any call that needs the session is enough to trigger the login screen.
		new UserChannelListApi(null).dispatch();
		next(visible, LoginActivity.class);
		// The rejected session's cookie is dropped.
		assertNull(GlobalDataCache.getInstance().getCookie());
	}
}
