/*
 * Builds and shows MainActivity, runs pending main-thread work, then draws the decor view into a
 * bitmap of the same size. It writes that bitmap as start-screen.png under target and prints the
 * file's path.
 */
package com.melrotia.funnyphotodesigns;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app under Robolectric, its host here: launches the launcher activity and saves what
 * the screen shows as a PNG. Not one of the tests: run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// visible() attaches the window so the decor view has a size before it is drawn;
		// createBitmap needs a width and height above 0.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = TestPhotos.writePng(new File("target/start-screen.png").getAbsoluteFile(), shot);
		System.out.println("The start screen is saved at " + png);
	}
}
