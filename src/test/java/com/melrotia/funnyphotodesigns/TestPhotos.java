/*
 * Static helpers for the tests: a striped bitmap, writing a bitmap as PNG, polling the main looper
 * until a condition holds, copying what a view shows, and resetting the ImageLoader singleton
 * between tests.
 */
package com.melrotia.funnyphotodesigns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the tests share: photos to work on, waiting for the app, and reading what a view shows. */
class TestPhotos {

	// a photo of vertical stripes, so that any warp changes pixels
	static Bitmap stripes(int color) {
		Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Makes stripes 10 pixels wide, starting with color: x 0 to 9 is color, 10 to 19
				// white, 20 to 29 color again.
				bitmap.setPixel(x, y, (x / 10) % 2 == 0 ? color : Color.WHITE);
			}
		}
		return bitmap;
	}

	static File writePng(File file, Bitmap bitmap) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// runs the main looper until the condition holds: image loads and saves finish on other threads
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds, sleeping 10 ms between rounds so work on other threads can
		// move on.
		long deadline = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		// Checks one last time after the deadline, so a late success still passes; otherwise the
		// test fails with this message.
		assertTrue("the app did not get there in time", condition.call());
	}

	static Bitmap drawingOf(View view) {
		view.setDrawingCacheEnabled(true);
		// Copies the cached bitmap before disabling the cache, which releases it.
		Bitmap copy = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return copy;
	}

	static void destroyImageLoader() {
		if (ImageLoader.getInstance().isInited()) {
			// Destroying the singleton lets the next test's BaseActivity set it up again.
			ImageLoader.getInstance().destroy();
		}
	}
}
