/*
 * Static helpers shared by the screens: a connectivity check, small file wrappers, and the
 * saved-photos folder in the public Pictures directory. saveImage writes the editor's bitmaps
 * there and getSavedImagePaths lists them newest first for the gallery, so both depend on the same
 * folder.
 */
package com.melrotia.funnyphotodesigns.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AppUtils {

	/**
	 * The gallery reads from this folder only, so renaming it hides pictures saved under the old
	 * name.
	 */
	private static final String SAVED_PHOTOS_FOLDER = "Body Shape Editor";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when there is no active network, or when one exists but is not yet connected.
		return info != null && info.isConnected();
	}

	public static boolean fileExists(Context context, String path) {
		// isFile is false for a directory and for a missing path alike.
		return new File(path).isFile();
	}

	public static boolean deleteFile(Context context, File file) {
		return file.delete();
	}

	public static Context getDialogContext(Activity activity) {
		return activity;
	}

	// the folder where the editor saves its pictures and the gallery reads them
	private static File getSavedPhotosFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVED_PHOTOS_FOLDER);
	}

	/**
	 * Writes the bitmap as name.format ("png", "jpg" or "webp") into the saved-photos folder.
	 * @return the path of the file, or null when it could not be written
	 */
	public static String saveImage(Context context, Bitmap bitmap, String name, int quality, String format) {
		// PNG unless format is jpg, jpeg or webp in any letter case; the extension is the format
		// string as given, so "JPG" writes name.JPG.
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
		if (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")) {
			compressFormat = Bitmap.CompressFormat.JPEG;
		} else if (format.equalsIgnoreCase("webp")) {
			compressFormat = Bitmap.CompressFormat.WEBP;
		}
		File folder = getSavedPhotosFolder();
		// A folder that cannot be created shows up as the stream failing below, which ends in
		// null.
		folder.mkdirs();
		File file = new File(folder, name + "." + format);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// compress receives quality; PNG is lossless and ignores it. A false from compress
			// also leads to the null at the end.
			if (bitmap.compress(compressFormat, quality, out)) {
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return null;
	}

	// paths of the saved pictures, newest first
	public static ArrayList<String> getSavedImagePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		// listFiles returns null when the folder is missing or unreadable, and the result is then
		// an empty list.
		File[] files = getSavedPhotosFolder().listFiles();
		if (files == null) {
			return paths;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Sorts by modification time, newest first, and by name in reverse order when two
				// times are equal; for example, a.png and b.png saved in the same millisecond list
				// b.png first.
				int byDate = Long.compare(b.lastModified(), a.lastModified());
				return byDate != 0 ? byDate : b.getName().compareTo(a.getName());
			}
		});
		for (File file : files) {
			String name = file.getName().toLowerCase();
			// Keeps only regular files whose lower-cased name ends in .png, .jpg, .jpeg or .webp,
			// in the order sorted above.
			if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
				paths.add(file.getAbsolutePath());
			}
		}
		return paths;
	}
}
