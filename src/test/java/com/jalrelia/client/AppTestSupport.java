package com.jalrelia.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrelia.client.image.ImageManager;
import com.jalrelia.stubserver.ReplacementServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What every screen test needs: the replacement server, and a main looper run until the app is done. */
public class AppTestSupport {

	/** Starts the one replacement server and points the app's addresses at it; call before the app loads. */
	public static ReplacementServer server() {
		return ReplacementServer.shared();
	}

	/** Runs the paused main looper, letting the task threads post back, until done holds and still holds after the next run (15 s at most). */
	public static void waitFor(BooleanSupplier done) {
		// 15000 ms cap; the 20 ms sleeps give the task threads time to post back.
		long end = System.currentTimeMillis() + 15000;
		do {
			// idle runs only what is queued on the paused main looper right now.
			shadowOf(Looper.getMainLooper()).idle();
			// done must still hold once the looper has run what was posted meanwhile
			if (done.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.getAsBoolean()) {
					return;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// Fails the test rather than returning, so a wait that times out never passes silently.
		assertTrue("timed out", false);
	}

	/**
	 * Robolectric calls this before each test (META-INF/services), for what outlives a test in the JVM:
	 * <ul>
	 * <li>The one ImageManager is dropped: a download whose result was still queued on the main looper when an
	 * earlier test ended is never handed back (Robolectric drops the message), and would hold every later request
	 * for the same picture as its duplicate.</li>
	 * <li>The address settings are pointed at this sandbox's server: system properties are the JVM's, while each
	 * Robolectric sandbox (a test in another graphics mode gets its own) has its own replacement server.</li>
	 * </ul>
	 */
	public static class FreshProcessState implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			server().pointAppAtMe();
			try {
				// This name must match ImageManager's static field; after a rename every test
				// fails here with a RuntimeException.
				Field instance = ImageManager.class.getDeclaredField("mInstance");
				instance.setAccessible(true);
				// The target is null because the field is static.
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
