/*
 * Loads a cropped photo, lets the user warp it in a WarpRectControlView with pull, push, move and
 * erase modes, and saves the result. onCreate needs a "crop_path" extra and finishes without one.
 * initViews decodes that file to fit the screen, sizes the frame to the bitmap, and gives the same
 * bitmap to the plain ImageView used for comparing and to the warp view. The save button and the
 * save choice in the back dialog both snapshot the warp view and run SaveImageTask, which writes
 * the file off the UI thread and opens ShareActivity with request code 216. hasChanges is set by
 * drags and cleared after a save, and it decides whether back asks before leaving.
 */
package com.melrotia.funnyphotodesigns;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.progressview.ProgressLoader;
import com.android.warprectcontrolview.WarpRectControlView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melrotia.funnyphotodesigns.alerts.AlertHelper;
import com.melrotia.funnyphotodesigns.analytics.AnalyticsTracker;
import com.melrotia.funnyphotodesigns.utils.AppUtils;
import com.melrotia.funnyphotodesigns.utils.BitmapUtils;
import com.melrotia.funnyphotodesigns.utils.Logger;
import com.melrotia.funnyphotodesigns.utils.RateUsHelper;
import com.girl.body.shaper.funny.photo.editor.R;

import java.io.File;

public class WrapViewActivity extends BaseActivity {

	/**
	 * Used only as the tag for Logger calls in this activity.
	 */
	private String className=this.getClass().getSimpleName();

	/**
	 * Used only by the rate listener, to report that there is no connection.
	 */
	private AlertHelper alertHelper = new AlertHelper();

	private ImageView mainImage,pullButton,moveButton,pushButton,eraseButton,restoreButton;
	private String imagePath,cropPath;
	private WarpRectControlView warpRectView;
	private FrameLayout mainLayout;
	private ProgressLoader progressLoader;

	ImageLoader imageLoader;
	/**
	 * The decoded crop, shared by mainImage and warpRectView so the compare button shows the same
	 * pixels without the warp.
	 */
	private Bitmap warpBitmap = null;


	// flag that is used for checking changes made by user
	boolean hasChanges = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrapview);

		if(getSupportActionBar()!=null)
			getSupportActionBar().hide();

		// image_path is optional and is only logged here.
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")){
			imagePath = getIntent().getExtras().getString("image_path");
		}

		// crop_path is required; the early return stops initViews from running with a null
		// cropPath after finish().
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")){
			cropPath = getIntent().getExtras().getString("crop_path");
		}else{
			finish();
			return;
		}

		Logger.log(className, "file_path::" + imagePath);

		// screen name for analytics
		AnalyticsTracker.trackScreen(getActivity(), "Dashboard");

		initImageManager();
		initViews();

		// Online services are started only if the network is up when the activity is created; they
		// are not retried later.
		if(AppUtils.isNetworkAvailable(getActivity())) {
			initOnlineServices();
			startOnlineServices();
		}

	}


	private void initImageManager() {

		try {
			// On failure this is logged, and imageLoader stays null.
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.printException(e);
		}
	}

	private void initViews() {

		findViewById(R.id.img_rate).setOnClickListener(rateClickListener);
		findViewById(R.id.imagesave).setOnClickListener(saveClickListener);
		pullButton = (ImageView)findViewById(R.id.img_pull);
		pullButton.setOnClickListener(pullClickListener);
		moveButton = (ImageView)findViewById(R.id.img_move);
		moveButton.setOnClickListener(moveClickListener);
		pushButton = (ImageView)findViewById(R.id.img_push);
		pushButton.setOnClickListener(pushClickListener);
		eraseButton = (ImageView)findViewById(R.id.img_erase);
		eraseButton.setOnClickListener(eraseClickListener);
		restoreButton = (ImageView)findViewById(R.id.img_restore);
		restoreButton.setOnClickListener(restoreClickListener);
		findViewById(R.id.img_compare).setOnTouchListener(compareTouchListener);
		mainImage = (ImageView)findViewById(R.id.img_main_bg);
		mainLayout = (FrameLayout)findViewById(R.id.frameMainLayout);

		warpRectView = (WarpRectControlView)findViewById(R.id.warp_rect_control_view);
		// a drag on the photo warps it, so back asks whether to save
		warpRectView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE counts, so a tap without dragging leaves hasChanges false;
				// returning false lets the warp view still handle the event itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					hasChanges = true;
				return false;
			}
		});

		// loading main image bitmap
		try {

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The decode box is the screen size minus 4dp of width and 110dp of height, both
			// converted to pixels by BitmapUtils.dpToPx.
			displayWidth = metrics.widthPixels - BitmapUtils.dpToPx(this, 4);

			displayHeight = metrics.heightPixels - BitmapUtils.dpToPx(this, 110);

			File file = new File(cropPath);
			// The crop is decoded against the box and then passed through scaleBitmap with the
			// same bounds; whatever size results becomes the frame size below.
			warpBitmap = BitmapUtils.decodeScaledBitmap(getActivity(), Uri.fromFile(file), displayWidth, displayHeight);

			warpBitmap = BitmapUtils.scaleBitmap(warpBitmap, (int)displayWidth, (int)displayHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The frame takes the bitmap's exact size so the ImageView and the warp view, stacked
		// inside it, cover the same area.
		mainLayout.getLayoutParams().height = warpBitmap.getHeight();
		mainLayout.getLayoutParams().width = warpBitmap.getWidth();

		// Posted to the UI queue, so both views receive the bitmap after the new layout params
		// have been queued instead of during this call.
		mainLayout.post(new Runnable() {
			@Override
			public void run() {
				mainImage.setImageBitmap(warpBitmap);
				warpRectView.setWarpBitmap(warpBitmap);
			}
		});

		// start in move mode
		warpRectView.setMode(2);
		// The mode number passed to setMode and to updateModeIcons must match, or the highlighted
		// icon will not match the active tool.
		updateModeIcons(2);

	}


	private void setLoading(boolean isLoading){

		// One ProgressLoader is created lazily and reused; any exception while showing or
		// dismissing it is only logged.
		try{
			if(isLoading) {
				if(progressLoader ==null){
					progressLoader =new ProgressLoader(getActivity());
				}
				progressLoader.setColor(R.color.loader);
				progressLoader.run();
			}
			else {
				if(progressLoader !=null)
					progressLoader.dismiss();
			}
		}catch (Exception e){
			Logger.printException(e);
		}
	}
	

	/**
	 * While pressed, the unwarped image is shown in place of the warp view. Releasing, or a
	 * cancelled touch, swaps them back.
	 */
	View.OnTouchListener compareTouchListener =new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consuming every event (return true) keeps the UP or CANCEL coming to this view, so
			// the warp view is always made visible again.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mainImage.setVisibility(View.VISIBLE);
					warpRectView.setVisibility(View.GONE);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					warpRectView.setVisibility(View.VISIBLE);
					mainImage.setVisibility(View.INVISIBLE);
					break;
			}
			return true;
		}
	};

	/**
	 * Click listener for Pull effect
	 */
	View.OnClickListener pullClickListener =new View.OnClickListener() {

		public void onClick(View v) {
			updateModeIcons(0);
			// For example, tapping pull passes 0: the pull icon gets its hvr drawable and the warp
			// view switches to mode 0.
			warpRectView.setMode(0);
		}
	};


	/**
	 * Click listener for Move effect
	 */
	View.OnClickListener moveClickListener =new View.OnClickListener() {

		public void onClick(View v) {
			updateModeIcons(2);
			warpRectView.setMode(2);
		}
	};

	/**
	 * Click listener for Push effect
	 */
	View.OnClickListener pushClickListener =new View.OnClickListener() {

		public void onClick(View v) {
			updateModeIcons(1);
			warpRectView.setMode(1);
		}
	};


	/**
	 * Click listener for Erase effect
	 */
	View.OnClickListener eraseClickListener =new View.OnClickListener() {

		public void onClick(View v) {
			updateModeIcons(3);
			warpRectView.setMode(3);
		}
	};

	/**
	 * Click listener for Restore effect
	 */
	View.OnClickListener restoreClickListener =new View.OnClickListener() {

		public void onClick(View v) {
			// Restoring does not touch hasChanges, so back still asks to save after a restore.
			if(warpRectView != null)
				warpRectView.restore();
		}
	};

	// modes: 0 = pull, 1 = push, 2 = move, 3 = erase
	public void updateModeIcons(int mode){
		// At most one icon gets its hvr drawable: erase for 3, move for 2, pull for 0, push for 1.
		// The restore icon always stays plain, and any other number leaves all five icons plain.
		if( mode == 3){
			eraseButton.setImageResource(R.drawable.icon_wrap_erase_hvr_selection);
			moveButton.setImageResource(R.drawable.icon_wrap_move_selection);
			pushButton.setImageResource(R.drawable.icon_wrap_push_selection);
			pullButton.setImageResource(R.drawable.icon_wrap_pull_selection);
			restoreButton.setImageResource(R.drawable.icon_wrap_restore_selection);
		}else if(mode == 2){
			eraseButton.setImageResource(R.drawable.icon_wrap_erase_selection);
			moveButton.setImageResource(R.drawable.icon_wrap_move_hvr_selection);
			pushButton.setImageResource(R.drawable.icon_wrap_push_selection);
			pullButton.setImageResource(R.drawable.icon_wrap_pull_selection);
			restoreButton.setImageResource(R.drawable.icon_wrap_restore_selection);
		}else if(mode == 0){
			eraseButton.setImageResource(R.drawable.icon_wrap_erase_selection);
			moveButton.setImageResource(R.drawable.icon_wrap_move_selection);
			pushButton.setImageResource(R.drawable.icon_wrap_push_selection);
			pullButton.setImageResource(R.drawable.icon_wrap_pull_hvr_selection);
			restoreButton.setImageResource(R.drawable.icon_wrap_restore_selection);
		}else if(mode == 1){
			eraseButton.setImageResource(R.drawable.icon_wrap_erase_selection);
			moveButton.setImageResource(R.drawable.icon_wrap_move_selection);
			pushButton.setImageResource(R.drawable.icon_wrap_push_hvr_selection);
			pullButton.setImageResource(R.drawable.icon_wrap_pull_selection);
			restoreButton.setImageResource(R.drawable.icon_wrap_restore_selection);
		}else{
			eraseButton.setImageResource(R.drawable.icon_wrap_erase_selection);
			moveButton.setImageResource(R.drawable.icon_wrap_move_selection);
			pushButton.setImageResource(R.drawable.icon_wrap_push_selection);
			pullButton.setImageResource(R.drawable.icon_wrap_pull_selection);
			restoreButton.setImageResource(R.drawable.icon_wrap_restore_selection);
		}

	}

	// rate us here
	View.OnClickListener rateClickListener =new View.OnClickListener() {
		public void onClick(View v) {
			try{
				// The store is opened only when a network is available; otherwise a message is
				// shown and nothing is tracked.
				if(AppUtils.isNetworkAvailable(getActivity())) {
					AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
					RateUsHelper.rateApp(getActivity());
				}else{
					alertHelper.showMessage(getActivity(), getString(R.string.connection_not_available));
				}

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	// save image here
	View.OnClickListener saveClickListener =new View.OnClickListener() {
		public void onClick(View v) {
			try{
				AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Save");
				// The cache is on only long enough for createBitmap to take a snapshot of what the
				// warp view currently draws.
				warpRectView.setDrawingCacheEnabled(true);
				final Bitmap bitmap = Bitmap.createBitmap(warpRectView.getDrawingCache());
				warpRectView.setDrawingCacheEnabled(false);
				new SaveImageTask(bitmap).execute();
			} catch (Exception e) {
				Logger.printException(e);
			}
		}
	};

	/**
	 * Task to save the warped image to the device
	 * @see AsyncTask
	 */
	private class SaveImageTask extends AsyncTask<Void, Void, String> {
		/**
		 * May be null; doInBackground then skips saving and returns null.
		 */
		Bitmap bitmap;
		public SaveImageTask(Bitmap b){
			bitmap = b;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true);
		}

		/**
		 * Runs off the UI thread; on any exception it reports the error and returns null.
		 */
		protected String doInBackground(Void... unused) {
			String path = null;
			try {
				if (bitmap != null) {
					// Uses the activity's fileName, quality and format fields.
					path = AppUtils.saveImage(getActivity(), bitmap, fileName, quality, format);
				}
			} catch (Exception e) {
				Logger.reportException(getActivity(), "SaveFilesTask", e);
			}
			return path;
		}

		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			try{
				setLoading(false);
				// hasChanges is cleared whatever path is, so a later back press leaves without
				// asking.
				hasChanges = false;
				// Start share activity to show saved image
				if ( path != null && path.length() != 0) {
					Intent iShareActivity = new Intent(getActivity(), ShareActivity.class);
					iShareActivity.putExtra("image_uri", path);
					iShareActivity.putExtra("from_main", true);
					// 216 is the code that onActivityResult checks to decide whether to finish.
					launchActivityForResult(getActivity(), iShareActivity, 216);
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
				Logger.printException(e);
			}
		}
	}


	// on activity finish result from intent
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The loader is dismissed for any result, but only request 216 with RESULT_OK closes this
		// screen.
		setLoading(false);
		if (requestCode == 216 && resultCode == RESULT_OK) {
			finish();
		}
	}

	// common output values
	private int quality = 100;
	private String format = "png";
	/**
	 * Computed once, when the activity is constructed, from whole seconds. A timestamp of
	 * 1234567890123 ms gives "Body Shape Editor_1234567890", and every save from this instance
	 * reuses that name.
	 */
	private String fileName = "Body Shape Editor_" + System.currentTimeMillis()/1000;




	/**
	 * On back button pressed listener for activity
	 */
	@Override
	public void onBackPressed() {
		// With unsaved drags the dialog decides between saving and finishing; otherwise the
		// activity ends with RESULT_CANCELED.
		if(hasChanges)
			showSaveDialog();
		else{
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	float displayWidth,displayHeight;
	private AlertDialog saveDialog;

	// dismiss save dialog
	private void dismissSaveDialog(){
		// The reference is cleared after cancel so showSaveDialog always builds a new dialog.
		try {
			if (saveDialog != null) {
				if (saveDialog.isShowing()) {
					saveDialog.dismiss();
				}
				saveDialog.cancel();
				saveDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// show save dialog on back click
	public void showSaveDialog(){
		try {

			// Any dialog that is already open is closed first, so the field refers to only one
			// save dialog at a time.
			dismissSaveDialog();

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
			alertBuilder.setTitle(R.string.save_changes);
			alertBuilder.setMessage(R.string.save_changes_msg);
			alertBuilder.setCancelable(true);
			alertBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {

						if(dialog!=null)
							dialog.dismiss();

						AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.save));

						// Takes the same drawing-cache snapshot as the save button, so both paths
						// save identical output.
						warpRectView.setDrawingCacheEnabled(true);
						final Bitmap bitmap = Bitmap.createBitmap(warpRectView.getDrawingCache());
						warpRectView.setDrawingCacheEnabled(false);

						new SaveImageTask(bitmap).execute();
					} catch (Exception e) {
						Logger.printException(e);
					}
				}
			});
			alertBuilder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {

						if(dialog!=null)
							dialog.dismiss();

						AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.discard));

						// Discard finishes directly and skips onBackPressed, so the edits are
						// dropped without a second prompt.
						getActivity().finish();
					} catch (Exception e) {
						Logger.printException(e);
					}
				}
			});
			saveDialog = alertBuilder.create();
			saveDialog.show();
			// getButton is called only after show(), because the dialog's buttons exist only once
			// it has been shown.
			saveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
			saveDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
		} catch (Exception e) {
			Logger.printException(e);
		}
	}


}
