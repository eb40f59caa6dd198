/*
 * Builds the app's store links from the running package name, so they follow the application id.
 */
package com.melrotia.funnyphotodesigns.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateUsHelper {

	/**
	 * The store's web page for this package, used both as the browser fallback and in share texts.
	 */
	private static String storePage(Context context) {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}

	// opens the app's page in the store app, or in the browser where no store app is installed
	public static void rateApp(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			// Starting ACTION_VIEW on the market scheme throws ActivityNotFoundException when no
			// app handles it, so the web page is opened instead; a failure of this second start is
			// not caught.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage(activity))));
		}
	}

	public static String buildShareText(Context context, String text) {
		// For example, "Look" becomes "Look", then a newline, then the web page link.
		return text + "\n" + storePage(context);
	}
}
