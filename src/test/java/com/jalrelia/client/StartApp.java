package com.jalrelia.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalrelia.client.ui.guide.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, as its host Robolectric runs it: `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the replacement server, launches the launcher activity, runs the main looper and the app's tasks until the
 * app stops moving on by itself, then prints the screen and saves it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// one step: 100 ms of the app's clock, 30 ms for the task threads; done after 100 steps with no new screen
		for (int quiet = 0; quiet < 100; quiet++) {
			// Advances the main looper's clock by 100 ms and runs what falls due in it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Real time for the task threads, which that clock does not drive.
			Thread.sleep(30);
			// Robolectric only records a started activity; the loop builds it itself and starts
			// counting quiet steps anew.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(c, next).setup().get();
				quiet = 0;
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean dialogShown = dialog != null && dialog.isShowing();
		System.out.println("Screen: " + screen.getClass().getName()
				+ (dialogShown ? ", dialog: " + shadowOf(dialog).getTitle() : ""));

		View decor = screen.getWindow().getDecorView();
		// Drawing into a bitmap needs the native graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialogShown) {
			View d = dialog.getWindow().getDecorView();
			// Centres the dialog over the screen: a 400-pixel dialog on a 480-pixel screen is
			// shifted by 40.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved: " + png.getAbsolutePath());
	}
}
