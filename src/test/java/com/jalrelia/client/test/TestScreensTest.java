/*
 * Walks the internal test menu that Settings offers once test mode is on, opening each row's
 * screen in turn. It checks what each screen shows, or what it sends to the ReplacementServer. The
 * test signs in, loads the home screen, clears the image cache and opens the menu. From there,
 * open and assertApiResult tap a row and check the started activity or the result dialog.
 * Downloads and API calls are counted in the server's shared request log, each against a count
 * read just before.
 */
package com.jalrelia.client.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelia.client.AppTestSupport;
import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.ui.HomeScreenActivity;
import com.jalrelia.client.ui.settings.LoginActivity;
import com.jalrelia.client.ui.settings.SettingsJobsTest;
import com.jalrelia.stubserver.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 8: the internal test screens, reached from Settings once test mode is on. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
	/**
	 * The server is set once for the class and read by the static helpers below.
	 */
	static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		server = AppTestSupport.server();
	}

	/** Taps row pos of the test menu and starts the screen it asks for. */
	static Activity open(ListActivity menu, int pos, Class<?> expected) {
		// The click starts nothing by itself: Robolectric records the intent, and this helper
		// checks it names the expected class before building that activity for real.
		menu.getListView().performItemClick(null, pos, pos);
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected.asSubclass(Activity.class), i).setup().get();
	}

	static long imageRequests() {
		// Counts only request lines equal to GET /image.php, so other paths do not affect the
		// number.
		return server.getRequestLog().stream().filter(r -> r.equals("GET /image.php")).count();
	}

	@Test
	public void eachTestRowOpensItsScreenAndDoesWhatItSays() throws Exception {
		SettingsJobsTest.login();
		// Test mode is turned on before the home screen is built, so that Settings offers the test
		// entry awaited below.
		HipuApplication.getApplication().setTestEnabled(true);
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		AppTestSupport.waitFor(() -> GlobalDataCache.getInstance().mBestNewsList != null); // the popular tab loaded
		home.findViewById(R.id.settings).performClick();
		AppTestSupport.waitFor(() -> home.findViewById(R.id.test) != null);
		// Emptying the cache removes the pictures the popular tab loaded, so the duplicate-loading
		// screen must download again and the count below measures that screen alone.
		home.findViewById(R.id.clear_cache_container).performClick(); // the popular tab's pictures are gone
		// The size label reads 0M once the clear has finished.
		AppTestSupport.waitFor(() -> "0M".equals(SettingsJobsTest.text(home, R.id.cache_size)));
		home.findViewById(R.id.test).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		ListActivity menu = Robolectric.buildActivity(MainTestActivity.class, i).setup().get();

		ListActivity version = (ListActivity) open(menu, 0, InternalVersionInfoActivity.class);
		assertEquals("版本: 1.1.6(17614:4)", version.getListView().getAdapter().getItem(0));

		// The count is read before the screen opens, so only that screen's downloads are counted.
		long before = imageRequests();
		Activity dup = open(menu, 1, TestDuplicateBitmapLoading.class);
		int[] ids = { R.id.image, R.id.imageView, R.id.imageView1 };
		AppTestSupport.waitFor(() -> {
			for (int id : ids) {
				Drawable d = ((ImageView) dup.findViewById(id)).getDrawable();
				// Every one of the three image views must hold a bitmap 180 pixels wide. Any other
				// drawable means loading is still in progress.
				if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 180) return false;
			}
			return true;
		});
		assertEquals(before + 1, imageRequests()); // one download filled all three

		Activity recycle = open(menu, 2, TestBitmapRecycle.class);
		ViewGroup content = (ViewGroup) recycle.findViewById(android.R.id.content);
		// The second child of the content view still has a drawable after the recycle screen's
		// setup.
		assertNotNull(((ImageView) content.getChildAt(1)).getDrawable());

		// The run button is the count field's sibling at index 1. A count of 3 gives three result
		// lines, one per finished task.
		Activity tasks = open(menu, 3, TestTaskActivity.class);
		((TextView) tasks.findViewById(R.id.test_task_count)).setText("3");
		((ViewGroup) tasks.findViewById(R.id.test_task_count).getParent()).getChildAt(1).performClick();
		AppTestSupport.waitFor(() -> SettingsJobsTest.text(tasks, R.id.test_task_result).split("\n").length == 3);
		assertTrue(SettingsJobsTest.text(tasks, R.id.test_task_result).contains("Finished Task2"));
		((TextView) tasks.findViewById(R.id.test_task_count)).setText(""); // no number: one task
		((ViewGroup) tasks.findViewById(R.id.test_task_count).getParent()).getChildAt(1).performClick();
		// An empty count runs one task, and the screen writes 1 back into the field.
		AppTestSupport.waitFor(() -> SettingsJobsTest.text(tasks, R.id.test_task_result).equals("Finished Task0\n"));
		assertEquals("1", SettingsJobsTest.text(tasks, R.id.test_task_count));

		Activity net = open(menu, 4, TestNetworkActivity.class);
		ViewGroup buttons = (ViewGroup) net.findViewById(R.id.test_task_result).getParent();
		buttons.getChildAt(0).performClick();
		// The first button reports the connectivity that Robolectric provides by default, which
		// reads as connected over mobile.
		assertEquals("Network connected.\nMobile network", SettingsJobsTest.text(net, R.id.test_task_result));
		// Only requests logged after this point are searched, so an earlier get-info call cannot
		// satisfy the wait.
		int requests = server.getRequestLog().size();
		buttons.getChildAt(1).performClick();
		AppTestSupport.waitFor(() -> {
			// Copies the log before slicing, so the sublist comes from a fixed snapshot even while
			// the server keeps appending.
			java.util.List<String> log = new java.util.ArrayList<String>(server.getRequestLog());
			return log.subList(requests, log.size()).contains("GET /Website/user/get-info");
		});

		ListActivity apis = (ListActivity) open(menu, 5, TestAPIsActivity.class);
		assertApiResult(apis, 2, "List User Channels", "success", "user_channels");
		assertApiResult(apis, 9, "Hot recommend channel list", "success", "\"channels\"");
		// The login row reports failed, with code 31 in its response body.
		assertApiResult(apis, 0, "Login Api", "failed", "\"code\":31");

		open(menu, 6, LoginActivity.class);
		// Once the login row has opened LoginActivity, the active account has no username.
		assertNull(GlobalDataCache.getInstance().getActiveAccount().username);

		Activity screen = open(menu, 7, TestScreenActivity.class);
		View v = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The screen-info view's first content child is a TextView whose text begins with width:.
		assertTrue(((TextView) v).getText().toString().startsWith("width:"));
	}

	static void assertApiResult(ListActivity apis, int row, String name, String result, String response) {
		// Resetting first means the wait below can only be met by the dialog this click opens, not
		// by one left from an earlier row.
		ShadowAlertDialog.reset();
		apis.getListView().performItemClick(null, row, row);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Test API Result", shadowOf(dlg).getTitle().toString());
		assertEquals(name, ((TextView) dlg.findViewById(R.id.api_test_name)).getText().toString());
		assertEquals(result, ((TextView) dlg.findViewById(R.id.api_test_result)).getText().toString());
		String body = ((TextView) dlg.findViewById(R.id.api_test_response)).getText().toString();
		// The whole body serves as the failure message, so a mismatch shows what the API actually
		// returned.
		assertTrue(body, body.contains(response));
	}
}
