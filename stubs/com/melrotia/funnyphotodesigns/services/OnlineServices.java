/*
 * Stand-in for the app's online services (ads and the like), which are not rebuilt here: it only
 * logs that they were set up and started.
 */
package com.melrotia.funnyphotodesigns.services;

import android.content.Context;
import android.util.Log;

public class OnlineServices {

	private static final String TAG = "OnlineServices";

	public static void init(Context context) {
		Log.i(TAG, "set up for " + context.getClass().getSimpleName());
	}

	public static void start(Context context) {
		Log.i(TAG, "started for " + context.getClass().getSimpleName());
	}
}
