package com.jalrelia.client.ui.settings;

import static com.jalrelia.client.ui.guide.GuideJobsTest.guest;
import static com.jalrelia.client.ui.guide.GuideJobsTest.next;
import static com.jalrelia.client.ui.guide.GuideJobsTest.register;
import static com.jalrelia.client.ui.guide.GuideJobsTest.tap;
import static com.jalrelia.client.ui.guide.GuideJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.guide.UserGuideActivity;
import com.jalrelia.client.ui.guide.UserGuideSlideActivity;
import com.jalrelia.client.ui.guide.WelcomeActivity;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: logging in, resetting a password, registering from Settings, the account screen and sign-off. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	static String str(int id) {
		return HipuApplication.getApplication().getString(id);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs a new reader in as LoginActivity does: the server's account, saved and active. */
	static HipuAccount signedIn() {
		String name = register("reader" + System.nanoTime() + "@mail.example", "secret123");
		LoginApi api = new LoginApi(null);
		api.setLoginInfo(name, "secret123");
		api.dispatch();
		AppTestSupport.waitFor(() -> api.getResult() != null);
		api.getAccount().saveAccount();
		GlobalDataCache.getInstance().setActiveAccount(api.getAccount());
		return api.getAccount();
	}

	@Test
	public void logInFromTheGuideHubAfterAWrongPasswordAndResetAForgottenOne() {
		String name = register("login" + System.nanoTime() + "@mail.example", "secret123");
		UserGuideActivity hub = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		tap(hub, str(R.string.login));
		LoginActivity login = next(hub, LoginActivity.class);
		click(login, R.id.btnLogin);
		assertEquals(str(R.string.error_field_required), error(login, R.id.email));
		assertEquals(str(R.string.error_field_required), error(login, R.id.password));
		type(login, R.id.email, name);
		type(login, R.id.password, "wrong-password");
		click(login, R.id.btnLogin);
		until(() -> str(R.string.error_incorrect_password).equals(error(login, R.id.password)));

		// "forgot password": a malformed address, an unknown one, then the reader's own
		type(login, R.id.email, "reader");
		tap(login, str(R.string.menu_forgot_password));
		assertEquals(str(R.string.error_invalid_email), error(login, R.id.email));
		type(login, R.id.email, "nobody@mail.example");
		tap(login, str(R.string.menu_forgot_password));
		until(() -> str(R.string.reset_passwd_failed).equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.email, name);
		tap(login, str(R.string.menu_forgot_password));
		until(() -> str(R.string.reset_passwd_success).equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.password, "secret123");
		click(login, R.id.btnLogin);
		until(login::isFinishing);
		assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(name, HipuAccount.readAccount().username);
		assertEquals(server.getAccount(name).userid, GlobalDataCache.getInstance().getActiveAccount().userid);
		shadowOf(hub).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		next(hub, HomeScreenActivity.class);
		assertTrue(hub.getSharedPreferences("hipu", 0).getBoolean("login_finished", false));
	}

	@Test
	public void registerFromSettingsTurnsTheGuestIntoAnAccountElseMakesANewOne() {
		HipuAccount guest = guest();
		Intent i = new Intent(HipuApplication.getApplication(), RegisterActivity.class).putExtra("from", "Settings");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		click(reg, R.id.btnRegister);
		assertEquals(str(R.string.error_field_required), error(reg, R.id.email));
		type(reg, R.id.email, "reader");
		type(reg, R.id.password, "123");
		click(reg, R.id.btnRegister);
		assertEquals(str(R.string.error_invalid_email), error(reg, R.id.email));
		assertEquals(str(R.string.error_passwd_length), error(reg, R.id.password));
		String name = "settings" + System.nanoTime() + "@mail.example";
		type(reg, R.id.email, name);
		type(reg, R.id.password, "secret123");
		click(reg, R.id.btnRegister);
		until(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(guest.userid, server.getAccount(name).userid);
		assertFalse(server.getAccount(name).guest);
		assertEquals(name, GlobalDataCache.getInstance().getActiveAccount().username);

		// a registered reader who registers another address gets a second account
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		String other = "other" + System.nanoTime() + "@mail.example";
		type(again, R.id.email, other);
		type(again, R.id.password, "secret456");
		click(again, R.id.btnRegister);
		until(again::isFinishing);
		assertNotEquals(guest.userid, server.getAccount(other).userid);
		assertEquals(guest.userid, server.getAccount(name).userid);
		assertEquals(server.getAccount(other).userid, GlobalDataCache.getInstance().getActiveAccount().userid);
	}

	@Test
	public void accountScreenShowsTheReaderAndSignOffGoesBackThroughTheSplashToTheGuide() {
		HipuAccount acc = signedIn();
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		click(home, R.id.settings);
		until(() -> home.findViewById(R.id.account_setting) != null);
		click(home, R.id.account_setting);
		AccountDetailActivity account = next(home, AccountDetailActivity.class);
		assertEquals(acc.username, ((TextView) account.findViewById(R.id.mailbox)).getText().toString());
		assertEquals(acc.username.split("@")[0], ((TextView) account.findViewById(R.id.nickname)).getText().toString());

		tap(account, str(R.string.signoff));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(account.isFinishing());
		assertEquals(-1, HipuAccount.readAccount().userid);
		assertFalse(home.getSharedPreferences("hipu", 0).getBoolean("login_finished", true));
		shadowOf(home).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), null);
		next(next(home, WelcomeActivity.class), UserGuideSlideActivity.class);
	}

	@Test
	public void aSessionTheServerRejectsAtLoginBringsUpTheLoginScreen() {
		HipuAccount acc = signedIn();
		Activity visible = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		// the password changed elsewhere, and the server forgot its sessions
		server.getAccount(acc.username).password = LoginApi.encryptCredits(acc.username, "changed-elsewhere");
		server.expireSessions();
		new UserChannelListApi(null).dispatch();
		next(visible, LoginActivity.class);
		assertNull(GlobalDataCache.getInstance().getCookie());
	}
}
