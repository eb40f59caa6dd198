/*
 * Instance helpers for short feedback: a short toast, or a titled dialog whose OK button has a
 * null listener, so OK only dismisses it.
 */
package com.melrotia.funnyphotodesigns.alerts;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class AlertHelper {

	public void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// a dialog with one OK button; cancelable tells whether back or a tap outside closes it too
	public void showDialog(Context context, String title, String msg, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
