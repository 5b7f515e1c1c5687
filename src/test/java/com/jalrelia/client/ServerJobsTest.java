/*
 * Drives the client's API tasks end to end against a ReplacementServer that AppTestSupport starts
 * once for the class, and checks both the client's results and the server's recorded state. Each
 * task is dispatched with a Done listener, and run blocks until that listener has seen the task
 * finish, so results are read only after completion. The tests share the process-wide
 * GlobalDataCache and TaskDispatcher singletons. For that reason some tests first wait for the
 * dispatcher's idle thread count, or clear a cached writer, before relying on them.
 */
package com.jalrelia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalrelia.client.AppTestSupport.waitFor;

import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.api.account.CreateHideAccountApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.account.RegisterApi;
import com.jalrelia.client.api.misc.GetServerTimeApi;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.api.misc.SendFeedbackApi;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.api.push.PushNewsApi;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.data.News;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskDispatcher;
import com.jalrelia.stubserver.ReplacementServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 3's core jobs against the replacement server: accounts and sessions, news lists, pushes, reports. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * The server is set once for the class and is not reset between tests, so tests use unique
	 * names or compare against counts read before they act.
	 */
	private static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server(); // also points the app's address settings at it
	}

	/** A listener that remembers which tasks have finished. */
	private static class Done implements BaseTaskListener {
		/**
		 * Holds each task passed to onAllFinish. Task threads write it and run reads it, both
		 * under the Done instance's lock, which is why run synchronizes on done.
		 */
		final List<BaseTask> tasks = new ArrayList<BaseTask>();
		public void onChildTaskFinish(BaseTask task) {}
		public synchronized void onAllFinish(BaseTask task) { tasks.add(task); }
		public void onCancel() {}
	}

	/**
	 * Dispatches api and polls until done has recorded it, then returns the same instance so the
	 * caller can read its result in one expression. The listener given to the api's constructor
	 * must be this same done, or nothing records the task for the wait to find.
	 */
	private static <T extends BaseAPITask> T run(Done done, T api) throws InterruptedException {
		api.dispatch();
		// Other tasks reported to the same listener stay in the list, so the check looks for this
		// api itself.
		waitFor(() -> { synchronized (done) { return done.tasks.contains(api); } });
		return api;
	}

	@Test
	public void registerAndLoginRulesAndABadStoredPasswordAsksForLoginAgain() throws Exception {
		Done done = new Done();
		// nanoTime keeps the name unique, because the shared server keeps the accounts of earlier
		// tests.
		String name = "reader" + System.nanoTime() + "@mail.example";
		RegisterApi reg = new RegisterApi(done);
		reg.setLoginInfo(name, "secret123");
		assertEquals(0, run(done, reg).getAPIResult().getErrorCode());
		assertTrue(reg.getAccount().userid > 0);
		// The server holds exactly what LoginApi.encryptCredits derives from the name and
		// password, so the password is checked only in that derived form.
		assertEquals(LoginApi.encryptCredits(name, "secret123"), server.getAccount(name).password);
		RegisterApi again = new RegisterApi(done);
		again.setLoginInfo(name, "other");
		// Registering the same name again, even with another password, returns error code 32
		// instead of success.
		assertEquals(32, run(done, again).getAPIResult().getErrorCode());

		LoginApi wrong = new LoginApi(done);
		wrong.setLoginInfo(name, "wrong-password");
		// A wrong password for an existing account returns error code 31.
		assertEquals(31, run(done, wrong).getAPIResult().getErrorCode());
		LoginApi right = new LoginApi(done);
		right.setLoginInfo(name, "secret123");
		assertEquals(0, run(done, right).getAPIResult().getErrorCode());
		// After a successful login, GlobalDataCache holds a cookie that the server maps to a live
		// session.
		assertNotNull(server.getAccountBySession(GlobalDataCache.getInstance().getCookie()));

		// a stored account whose credits the server no longer takes: the background login drops the cookie
		HipuAccount acc = new HipuAccount();
		acc.userid = reg.getAccount().userid;
		acc.username = name;
		// These credits are derived from a password the server does not hold, so the server
		// refuses a login built from this account.
		acc.credits = LoginApi.encryptCredits(name, "changed-elsewhere");
		GlobalDataCache.getInstance().setActiveAccount(acc);
		HipuApplication.getApplication().loginInBackGround();
		// The test passes only once the cookie is null, which is how the refused background login
		// shows on the client.
		waitFor(() -> GlobalDataCache.getInstance().getCookie() == null);
	}

	@Test
	public void guestAccountLogsInAgainWhenItsSessionExpiresAndGetsItsPushes() throws Exception {
		// a background login while the new install has no account name yet must not block the later one
		waitFor(() -> TaskDispatcher.getInstance().getIdleThreadNum() == 5);
		HipuApplication.getApplication().loginInBackGround();
		Done done = new Done();
		// run waits for the guest creation to finish. If the earlier background login had held up
		// the pool, this wait would never be met.
		CreateHideAccountApi create = run(done, new CreateHideAccountApi(done));
		assertEquals(0, create.getAPIResult().getErrorCode());
		HipuAccount guest = create.getAccount();
		// Guest names start with HG_, and the server's record marks them as guests.
		assertTrue(guest.username.startsWith("HG_"));
		GlobalDataCache.getInstance().setActiveAccount(guest);
		assertTrue(server.getAccount(guest.username).guest);
		// the login answer's cookie also sent the push token
		waitFor(() -> server.getAccount(guest.username).pushToken != null);

		// Drops every server session, so the next request with the current cookie is refused and
		// the client must log in again by itself.
		server.expireSessions();
		// The old cookie is kept so the test can show that the re-login produced a different one.
		String oldCookie = GlobalDataCache.getInstance().getCookie();
		UserChannelListApi expired = run(done, new UserChannelListApi(done));
		// The first request after expiry still fails with code 33. The re-login follows it in the
		// background, so the test then waits for a cookie the server knows.
		assertEquals(33, expired.getAPIResult().getErrorCode());
		waitFor(() -> server.getAccountBySession(GlobalDataCache.getInstance().getCookie()) != null);
		assertFalse(oldCookie.equals(GlobalDataCache.getInstance().getCookie()));
		UserChannelListApi list = run(done, new UserChannelListApi(done));
		assertEquals(0, list.getAPIResult().getErrorCode());
		// The client's list has as many channels as the server holds for the guest.
		assertEquals(server.getAccount(guest.username).channels.size(), list.getResultList().size());

		// Queues one push for the guest. The first PushNewsApi takes it, and the second finds
		// none, so its rid is null.
		server.addPush(guest.username, "news_06", null);
		PushNewsApi push = run(done, new PushNewsApi(done));
		assertEquals("news_06", push.getPushData().rid);
		assertEquals("国家队公布足球集训名单", push.getPushData().title);
		assertNull(run(done, new PushNewsApi(done)).getPushData().rid);
	}

	/**
	 * Reduces a finished list to its docids in result order, so a page compares as a single List.
	 */
	private static List<String> docids(NewsListApi api) {
		List<String> ids = new ArrayList<String>();
		for (News n : api.getResultList()) ids.add(n.docid);
		return ids;
	}

	@Test
	public void appStartSyncsTheServerTime() {
		// Starts from an offset of 3600000 ms, one hour. The sync that onCreate starts must bring
		// it under 60000 ms, one minute.
		GlobalDataCache.getInstance().mServerTimeOffset = 3600000;
		HipuApplication.getApplication().onCreate();
		waitFor(() -> Math.abs(GlobalDataCache.getInstance().mServerTimeOffset) < 60000);
	}

	@Test
	public void newsListsPageThroughChannelKeywordAndSource() throws Exception {
		Done done = new Done();
		NewsListApi first = new NewsListApi(done);
		first.queryByChannelId("u102", 0, 3, true, true);
		assertEquals(List.of("news_06", "news_07", "news_08"), docids(run(done, first)));
		assertEquals("体育周刊", first.getResultList().get(0).source);
		NewsListApi second = new NewsListApi(done);
		// This page starts at 3, where the first page of three ended, and brings only news_09.
		second.queryByChannelId("u102", 3, 6, true, true);
		assertEquals(List.of("news_09"), docids(run(done, second)));

		NewsListApi keyword = new NewsListApi(done);
		keyword.queryByKeyword(null, "房价", "房价", null, 0, 50, true, true);
		assertEquals(List.of("news_12", "news_13"), docids(run(done, keyword)));

		NewsListApi source = new NewsListApi(done);
		source.queryBySource("晨报", 3, 50, true, true);
		assertEquals(List.of("news_22", "news_23"), docids(run(done, source)));
	}

	@Test
	public void reportsAndFeedbackArriveAtTheServer() throws Exception {
		// Events are appended to a shared log, so the size before acting is the index where this
		// test's first event lands.
		int before = server.getLogEvents().size();
		new ReportRealTimeEvent().reportOpenApp();
		waitFor(() -> server.getLogEvents().size() > before);
		Map<String, Object> event = server.getLogEvents().get(before);
		assertEquals("openApp", event.get("subtype"));
		assertEquals("hipu", event.get("appid"));

		// click events go to the offline log file, which is sent gzipped at the next start; the log's
		// writer is process-wide and may still point at an earlier test's files folder
		java.lang.reflect.Field writer = com.jalrelia.client.report.LogOfflineFile.class.getDeclaredField("mInstance");
		writer.setAccessible(true);
		// Clears the private static mInstance by reflection, so the click below creates a writer
		// for the current files folder.
		writer.set(null, null);
		new ReportClickEvent().reportClick("skipRegister", "userGuideRegisterScreen");
		// The count is taken after the click because the click only writes to the file. No server
		// event is expected until sendOffLineLogFile runs.
		int beforeFile = server.getLogEvents().size();
		HipuApplication.getApplication().sendOffLineLogFile();
		waitFor(() -> server.getLogEvents().size() > beforeFile);
		// Events from the file carry the key subType, while the real-time event above uses
		// subtype. Each is read under its own spelling.
		assertEquals("skipRegister", server.getLogEvents().get(beforeFile).get("subType"));
		java.io.File sent = new java.io.File(com.jalrelia.client.util.StorageUtil.getInternalCacheBasePath(), "report.log1");
		// The file is gone once its upload is done, so this wait keeps the send from overlapping
		// the feedback step.
		waitFor(() -> !sent.exists());

		Done done = new Done();
		SendFeedbackApi feedback = new SendFeedbackApi(done);
		// The text mixes non-ASCII characters with an ampersand, and both must reach the server
		// unchanged.
		feedback.setFeedbackParams("图片加载太慢 & 字体太小", "reader@mail.example");
		assertEquals(0, run(done, feedback).getAPIResult().getErrorCode());
		// The last stored feedback is taken as this test's own, since run returned only after the
		// API finished.
		Map<String, Object> last = server.getFeedbacks().get(server.getFeedbacks().size() - 1);
		assertEquals("图片加载太慢 & 字体太小", last.get("feedback"));
		assertEquals("reader@mail.example", last.get("username"));
	}

	@Test
	public void aTaskCancelledAfterItEndedAndEmptyDispatchesLeaveThePoolAlone() throws Exception {
		// The task gets a null listener because it runs directly on this thread and nothing waits
		// on it.
		GetServerTimeApi ended = new GetServerTimeApi(null);
		ended.run(); // on this thread, as a pool thread runs it
		ended.cancelTask(); // as a closing screen cancels its tasks
		// Cancelling a task that has already ended must not leave the calling thread interrupted;
		// here that thread stands in for a pool thread.
		assertFalse(Thread.interrupted());
		waitFor(() -> TaskDispatcher.getInstance().getIdleThreadNum() == 5); // the start's own tasks are done
		// Adds five empty tasks, one per idle thread. The real call after them still returns 0, so
		// the empty tasks neither held nor broke the pool.
		for (int i = 0; i < 5; i++) TaskDispatcher.getInstance().addEmptyTask(false);
		Done done = new Done();
		assertEquals(0, run(done, new GetServerTimeApi(done)).getAPIResult().getErrorCode());
	}
}
