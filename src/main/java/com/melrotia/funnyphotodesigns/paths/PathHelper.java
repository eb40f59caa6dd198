/*
 * Turns a device file path into the file-scheme uri string that ImageLoader's displayImage
 * accepts.
 */
package com.melrotia.funnyphotodesigns.paths;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class PathHelper {

	// the image loader's uri of a file on the device
	public static String toImageUri(Context context, String path) {
		return ImageDownloader.Scheme.FILE.wrap(path);
	}
}
