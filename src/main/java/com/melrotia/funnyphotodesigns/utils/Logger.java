/*
 * Thin wrappers over android.util.Log: debug messages under the caller's tag, and exceptions with
 * their stack trace under either the fixed app tag or the caller's tag.
 */
package com.melrotia.funnyphotodesigns.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

	private static final String TAG = "BodyShapeEditor";

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logException(Exception e) {
		// String.valueOf turns a null message into the text "null", so an exception without a
		// message still logs.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void printException(Exception e) {
		e.printStackTrace();
	}

	// no crash reporting service is set up: the exception goes to the log under the caller's tag
	public static void reportException(Context context, String tag, Exception e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
