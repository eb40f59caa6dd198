/*
 * Replacement for the progress dialog library, which can't be had here: a small dialog built in
 * code that holds one spinner, tinted with the given colour.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ProgressBar;

public class ProgressLoader {

	private final Context context;
	private final Dialog dialog;
	private final ProgressBar spinner;

	public ProgressLoader(Context context) {
		this.context = context;
		spinner = new ProgressBar(context);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(spinner);
		dialog.setCancelable(false);
	}

	public void setColor(int colorRes) {
		spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
	}

	public void run() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
