/*
 * Stand-in for the analytics service, which is not served here: each screen and event hit is
 * written to the log instead of being sent.
 */
package com.melrotia.funnyphotodesigns.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";

	public static void trackScreen(Context context, String screenName) {
		Log.i(TAG, "screen: " + screenName);
	}

	public static void trackEvent(Context context, String category, String action, String label) {
		Log.i(TAG, "event: " + category + " / " + action + " / " + label);
	}
}
