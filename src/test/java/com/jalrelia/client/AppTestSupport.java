package com.jalrelia.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrelia.stubserver.ReplacementServer;

import java.util.function.BooleanSupplier;

/** What every screen test needs: the replacement server, and a main looper run until the app is done. */
public class AppTestSupport {

	/** Starts the one replacement server and points the app's addresses at it; call before the app loads. */
	public static ReplacementServer server() {
		return ReplacementServer.shared();
	}

	/** Runs the paused main looper, letting the task threads post back, until done holds (15 s at most). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
