/*
 * Bitmap sizing helpers: converting dp to pixels, decoding a content uri at a reduced sample size,
 * and fitting a bitmap inside a box. The decode opens the uri twice, once to read only the bounds
 * and once for the pixels.
 */
package com.melrotia.funnyphotodesigns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel; for example, 10 dp at density 1.5 gives 15.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Decodes the image with the largest power-of-two sample size that still leaves it at least
	 * width x height, so it is not much larger than asked.
	 */
	public static Bitmap decodeScaledBitmap(Context context, Uri uri, float width, float height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		int sampleSize = 1;
		// Doubles while the next halving still meets both sizes. For example, a 4000x3000 image
		// asked at 900x900 takes 2 (2000x1500) and stops there, because 4 would give a height of
		// 750. A source smaller than asked keeps 1, so it is never enlarged.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	// the bitmap scaled to fit within width x height, keeping its aspect ratio
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// The smaller ratio wins, so both sides fit; for example, 400x200 into 100x100 gives a
		// scale of 0.25 and 100x50. Math.max keeps each side at least 1 for createScaledBitmap.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
	}
}
