/*
 * Shows the saved images as a paged grid of six thumbnails with left and right arrows to move
 * between pages, and hands a tapped image to the hosting gallery activity. loadPhotos posts work
 * to a handler that refills photoPaths, but only if the host activity allows it, and then draws
 * the current page. changePage first clears all six slots, then moves currentPage, then loads each
 * slot's image through the shared ImageLoader and its own progress bar. Thumbnail tags hold the
 * file path of the image shown, so a null tag marks an empty slot. currentPage, pageSize and
 * imageCount turn a slot into an absolute index, and the arrow listener uses the same three fields
 * to decide whether a page change is allowed.
 */
package com.melrotia.funnyphotodesigns.imagedetails;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrotia.funnyphotodesigns.MyGallaryActivity;
import com.melrotia.funnyphotodesigns.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.melrotia.funnyphotodesigns.alerts.AlertHelper;
import com.melrotia.funnyphotodesigns.paths.PathHelper;
import com.melrotia.funnyphotodesigns.utils.Logger;
import com.melrotia.funnyphotodesigns.utils.AppUtils;
import com.girl.body.shaper.funny.photo.editor.R;

import java.util.ArrayList;

public class GalleryPageFragment extends Fragment {

	/**
	 * Created lazily on the first showLoading(true) and then reused, so later calls only rerun or
	 * dismiss the same loader.
	 */
	private com.android.progressview.ProgressLoader progressDialog;
	private String logTag = this.getClass().getSimpleName();

	private AlertHelper messageHelper = new AlertHelper();

	private TextView noMediaText;
	/**
	 * Full list of saved image paths, refilled on each loadPhotos call; all paging indexes into
	 * this list.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Used by loadPhotos to run the refresh as a later message on this handler's looper rather
	 * than inside the caller.
	 */
	private Handler handler = new Handler();
	private ImageView thumbView1;
	private ImageView thumbView2;
	private ImageView thumbView3;
	private ImageView thumbView4;
	private ImageView thumbView5;
	private ImageView thumbView6;
	private ImageView rightArrow;
	private ImageView leftArrow;

	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private ProgressBar progressBar4;
	private ProgressBar progressBar5;
	private ProgressBar progressBar6;

	/**
	 * Records the screen view, then fetches the image loader so the imageLoader field is set
	 * before any thumbnail reset or display runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.trackScreen(getActivity(), "Downloads");
		initImageLoader();
	}

	private void initImageLoader() {

		// If the lookup throws, imageLoader stays null, and later calls on it throw inside the try
		// blocks of resetThumbnails and changePage.
		try {
			imageLoader = ImageLoader.getInstance();

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Any failure while binding views is logged, and the inflated view is still returned, possibly
	 * only partly wired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dash, container, false);

		try {
			bindViews(view);

		} catch (Exception e) {
			Logger.logException(e);
		}
		return view;

	}

	/**
	 * Finds every view, attaches the shared click listeners, hides the indicators, then starts the
	 * first photo load.
	 */
	private void bindViews(View rootView) {
		/**
		 * No downloads available
		 */
		noMediaText = (TextView) rootView.findViewById(R.id.imgNoMedia);
		noMediaText.setBackgroundResource(R.drawable.bg_white);
		noMediaText.setText(R.string.no_download);
		// Stays hidden until updateNoMediaVisibility finds an empty photo list.
		noMediaText.setVisibility(View.GONE);

		/**
		 * Arrows
		 */
		rightArrow = (ImageView) rootView.findViewById(R.id.img_right_arrow);
		rightArrow.setOnClickListener(arrowClickListener);
		leftArrow = (ImageView) rootView.findViewById(R.id.img_left_arrow);
		leftArrow.setOnClickListener(arrowClickListener);

		/**
		 * Thumbnail views
		 */
		thumbView1 = (ImageView) rootView.findViewById(R.id.imageView01);
		thumbView1.setOnClickListener(thumbClickListener);

		thumbView2 = (ImageView) rootView.findViewById(R.id.imageView02);
		thumbView2.setOnClickListener(thumbClickListener);

		thumbView3 = (ImageView) rootView.findViewById(R.id.imageView03);
		thumbView3.setOnClickListener(thumbClickListener);

		thumbView4 = (ImageView) rootView.findViewById(R.id.imageView04);
		thumbView4.setOnClickListener(thumbClickListener);

		thumbView5 = (ImageView) rootView.findViewById(R.id.imageView05);
		thumbView5.setOnClickListener(thumbClickListener);

		thumbView6 = (ImageView) rootView.findViewById(R.id.imageView06);
		thumbView6.setOnClickListener(thumbClickListener);

		/**
		 * Thumbnail loaders
		 */
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBarView01);
		progressBar1.setVisibility(View.GONE);

		progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressBarView02);
		progressBar2.setVisibility(View.GONE);

		progressBar3 = (ProgressBar) rootView.findViewById(R.id.progressBarView03);
		progressBar3.setVisibility(View.GONE);

		progressBar4 = (ProgressBar) rootView.findViewById(R.id.progressBarView04);
		progressBar4.setVisibility(View.GONE);

		progressBar5 = (ProgressBar) rootView.findViewById(R.id.progressBarView05);
		progressBar5.setVisibility(View.GONE);

		progressBar6 = (ProgressBar) rootView.findViewById(R.id.progressBarView06);
		progressBar6.setVisibility(View.GONE);
		// Tinting must come after all six progress bars are found, or it throws and is only
		// logged.
		tintProgressBars();
		// The value -2 matches no branch in changePage, so currentPage is kept, which is 0 on
		// first creation, and the page is just redrawn.
		loadPhotos(-2);
	}

	/**
	 * Gives each thumbnail's spinner the loader color, and logs any failure instead of throwing.
	 */
	public void tintProgressBars() {
		try {
			int loaderColor = getResources().getColor(R.color.loader);

			// SRC_IN draws the color only where the spinner drawable is opaque, so its shape is
			// kept.
			progressBar1.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);

			progressBar2.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);

			progressBar3.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);

			progressBar4.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);

			progressBar5.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);

			progressBar6.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Load all saved photos through the handler and show the given page
	 */
	public void loadPhotos(final int page) {
		// The loading indicator is shown now and dismissed only at the end of the posted task.
		showLoading(true);
		// The refresh runs later on the handler, so photoPaths is unchanged when this method
		// returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that, with no gallery host or no permission, the list stays
				// empty and the no-media text appears.
				photoPaths.clear();

				if (getActivity() instanceof MyGallaryActivity) {

					MyGallaryActivity activity = (MyGallaryActivity) getActivity();
					if (activity != null) {

						boolean hasPermission = activity.canLoadPhotos();

						if (hasPermission) {

							photoPaths.addAll(AppUtils.getSavedImagePaths());
							// Only reached when photos were loaded, so with no permission the
							// thumbnails are neither reset nor redrawn.
							changePage(page);
						}

					}
				}

				showLoading(false);

				// Runs after the list is final, whichever branch was taken.
				updateNoMediaVisibility();
			}
		});
	}

	/**
	 * No photos ? so display the "no download" text
	 */
	private void updateNoMediaVisibility() {
		// Shows the text only for an empty list, and changes visibility only when it differs from
		// the wanted state.
		if (photoPaths != null && photoPaths.isEmpty()) {

			if (noMediaText.getVisibility() == View.GONE) {
				noMediaText.setVisibility(View.VISIBLE);
			}
		} else {
			if (noMediaText.getVisibility() == View.VISIBLE) {
				noMediaText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Open the selected photo in the gallery activity
	 */
	private void openPhoto(String rawFilePath, int selectedPosition) {
		try {
			Logger.log(logTag, "filePath::" + rawFilePath);

			if (getActivity() instanceof MyGallaryActivity) {

				MyGallaryActivity activity = (MyGallaryActivity) getActivity();
				if (activity != null) {

					// The position and the total count are passed as strings, and the total is the
					// imageCount from the last non-empty showThumbnails.
					activity.openImage("" + selectedPosition, "" + imageCount, rawFilePath);

				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Turns a tapped slot into an absolute list index, since every thumbnail shares this one
	 * listener.
	 */
	View.OnClickListener thumbClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String filePath = (String) v.getTag();
			// A null tag means resetThumbnails cleared the slot and showThumbnails did not fill
			// it, so there is nothing to open.
			if (filePath != null) {
				// Slot 1 has offset 0. For example, on page 2 the fourth thumbnail gives 2 * 6 + 3
				// = 15.
				int selectedImageIndex = currentPage * pageSize;
				if (v == thumbView2) {
					selectedImageIndex = selectedImageIndex + 1;
				} else if (v == thumbView3) {
					selectedImageIndex = selectedImageIndex + 2;
				} else if (v == thumbView4) {
					selectedImageIndex = selectedImageIndex + 3;
				} else if (v == thumbView5) {
					selectedImageIndex = selectedImageIndex + 4;
				} else if (v == thumbView6) {
					selectedImageIndex = selectedImageIndex + 5;
				}

				openPhoto(filePath, selectedImageIndex);
			} else {
				Logger.log(logTag, "No photo");
			}
		}
	};

	/**
	 * Moves one page at a time, and only when the target page would hold at least one photo.
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// imageCount is 0 until a non-empty list has been shown, so the arrows do nothing
			// before that.
			if (imageCount != 0) {
				if (v == rightArrow) {
					Logger.log(logTag, "page number:" + imageCount / pageSize);

					// With 13 images the last page index is 13 / 6 = 2, so forward is blocked on
					// page 2.
					if (currentPage != (imageCount / pageSize)) {
						int start = (currentPage + 1) * pageSize;
						// With exactly 12 images, page 1 gives start 12, which equals the size, so
						// the empty page 2 is never entered even though 12 / 6 is 2.
						if (photoPaths.size() != start) {
							changePage(1);

							if (getActivity() instanceof MyGallaryActivity) {

								MyGallaryActivity activity = (MyGallaryActivity) getActivity();
								if (activity != null) {

									// The host is told of the change only after changePage has
									// redrawn the thumbnails.
									activity.onGalleryPageChanged();
									activity.refreshGalleryPage();
								}
							}
						}
					}
				} else if (v == leftArrow) {
					// Page 0 is the floor, so currentPage never goes negative through this arrow.
					if (currentPage != 0) {
						changePage(-1);
						if (getActivity() instanceof MyGallaryActivity) {

							MyGallaryActivity activity = (MyGallaryActivity) getActivity();
							if (activity != null) {

								activity.onGalleryPageChanged();
								activity.refreshGalleryPage();
							}
						}
					}
				}

			} else {
				Logger.log(logTag, "total page is " + imageCount);
			}
		}

	};

	ImageLoader imageLoader;
	/**
	 * Must equal the number of thumbnail slots, because index math and the per-slot checks assume
	 * six per page.
	 */
	private int pageSize = 6;
	/**
	 * Zero-based page index, changed only by changePage.
	 */
	private int currentPage = 0;
	/**
	 * Set in showThumbnails, and only when the list is non-empty, so an empty reload keeps the
	 * previous count.
	 */
	private int imageCount = 0;

	/**
	 * Change the page
	 * 
	 * @param movement
	 *            +1 for forward, -1 for backward, 0 for resetting to
	 *            beginning and 2 for checking the current page still has
	 *            photos
	 */
	public void changePage(int movement) {
		try {

			// Clearing first cancels pending loads and tags, so images from the old page cannot
			// land in the new one.
			resetThumbnails();
			/** Go forward */
			if (movement == 1) {
				currentPage++;
			}
			/** Go backward */
			else if (movement == -1) {
				currentPage--;
			}
			/** Reset */
			else if (movement == 0) {
				currentPage = 0;
			}
			/** Step back if the current page is past the last photo */
			else if (movement == 2) {
				// Example: 6 photos on page 1 give start 6, which is not below the size, so the
				// left arrow is clicked to go to page 0.
				if (photoPaths.size() > 0) {
					int start = currentPage * pageSize;

					Logger.log(logTag, "filelist.size():" + photoPaths.size());
					Logger.log(logTag, "start:" + start);
					if (photoPaths.size() > start) {
						Logger.log(logTag, "No Need previous click");
					} else {
						Logger.log(logTag, "Need previous click");
						// This runs changePage(-1) nested inside this call, and the outer call
						// then still reaches showThumbnails for the new page.
						leftArrow.performClick();
					}
				}

			}
			// Every movement value, including unmatched ones such as -2, ends by drawing the
			// current page.
			showThumbnails();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Shows or dismisses the shared progress loader; failures are reported, not thrown.
	 */
	private void showLoading(boolean show) {

		try {
			if (show) {
				if (progressDialog == null)
					progressDialog = new com.android.progressview.ProgressLoader(getActivity());

				// The loader is recolored on every show, not only when it is created.
				progressDialog.setColor(R.color.loader);
				progressDialog.run();
			} else if (progressDialog != null) {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			// If reporting the failure itself throws, a second report is tried with that new
			// exception.
			try {
				Logger.reportException(getActivity(), logTag, e);
			} catch (Exception ex) {
				Logger.reportException(getActivity(), logTag, ex);
			}
		}
	}

	/**
	 * Loads up to six images starting at currentPage * pageSize; each slot is filled only if the
	 * list reaches its index.
	 */
	private void showThumbnails() {
		int filelistSize = photoPaths.size();
		if (filelistSize > 0) {
			imageCount = filelistSize;
			Logger.log(logTag, "total images :" + imageCount);

			// Declared final so the anonymous listeners can read it for their retry.
			final int start = currentPage * pageSize;
			/** Assign thumbnails for image views */
			if (photoPaths.size() > start) {
				thumbView1.setTag(photoPaths.get(start));
				imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start)), thumbView1,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setProgress1Visible(true);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								setProgress1Visible(false);
								// One retry without a listener, so no spinner shows for the second
								// attempt and no further retry follows it.
								imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start)), thumbView1);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								setProgress1Visible(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setProgress1Visible(false);

							}
						});

			}
			if (photoPaths.size() > start + 1) {

				thumbView2.setTag(photoPaths.get(start + 1));
				imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 1)), thumbView2,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setProgress2Visible(true);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								setProgress2Visible(false);

								imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 1)), thumbView2);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setProgress2Visible(false);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								setProgress2Visible(false);
							}
						});

			}
			if (photoPaths.size() > start + 2) {
				thumbView3.setTag(photoPaths.get(start + 2));
				imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 2)), thumbView3,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setProgress3Visible(true);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								setProgress3Visible(false);
								imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 2)), thumbView3);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setProgress3Visible(false);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								setProgress3Visible(false);
							}
						});

			}
			if (photoPaths.size() > start + 3) {

				thumbView4.setTag(photoPaths.get(start + 3));
				imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 3)), thumbView4,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setProgress4Visible(true);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								setProgress4Visible(false);
								imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 3)), thumbView4);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setProgress4Visible(false);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								setProgress4Visible(false);
							}
						});
			}
			if (photoPaths.size() > start + 4) {

				thumbView5.setTag(photoPaths.get(start + 4));
				imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 4)), thumbView5,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setProgress5Visible(true);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								setProgress5Visible(false);
								imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 4)), thumbView5);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setProgress5Visible(false);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								setProgress5Visible(false);
							}
						});

			}
			if (photoPaths.size() > (start + 5)) {

				thumbView6.setTag(photoPaths.get(start + 5));
				imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 5)), thumbView6,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setProgress6Visible(true);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								setProgress6Visible(false);
								imageLoader.displayImage(PathHelper.toImageUri(getActivity(), photoPaths.get(start + 5)), thumbView6);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setProgress6Visible(false);

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								setProgress6Visible(false);
							}
						});

			}
		} else {
			// An empty list shows a message, and the thumbnails stay as resetThumbnails left them.
			messageHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
		}

	}

	/**
	 * Blanks all six slots, clears their tags, cancels pending loads and hides every spinner
	 * before a page is drawn.
	 */
	private void resetThumbnails() {
		try {
			/** Reset the thumbnails */
			thumbView1.invalidate();

			thumbView1.setImageResource(R.drawable.transperent_full);
			thumbView1.setTag(null);
			// Cancelling stops a slow load from the previous page from replacing the image set for
			// the new one.
			imageLoader.cancelDisplayTask(thumbView1);

			thumbView2.invalidate();
			thumbView2.setImageResource(R.drawable.transperent_full);
			thumbView2.setTag(null);
			imageLoader.cancelDisplayTask(thumbView2);

			thumbView3.invalidate();
			thumbView3.setImageResource(R.drawable.transperent_full);
			thumbView3.setTag(null);
			imageLoader.cancelDisplayTask(thumbView3);

			thumbView4.invalidate();
			thumbView4.setImageResource(R.drawable.transperent_full);
			thumbView4.setTag(null);
			imageLoader.cancelDisplayTask(thumbView4);

			thumbView5.invalidate();
			thumbView5.setImageResource(R.drawable.transperent_full);
			thumbView5.setTag(null);
			imageLoader.cancelDisplayTask(thumbView5);

			thumbView6.invalidate();
			thumbView6.setImageResource(R.drawable.transperent_full);
			thumbView6.setTag(null);
			imageLoader.cancelDisplayTask(thumbView6);

			// Spinners of cancelled loads are hidden here, since a cancelled task may not reach
			// its listener.
			setProgress1Visible(false);
			setProgress2Visible(false);
			setProgress3Visible(false);
			setProgress4Visible(false);
			setProgress5Visible(false);
			setProgress6Visible(false);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden spinner takes no layout space; the other five
	 * setters below follow the same rule.
	 */
	public void setProgress1Visible(boolean isVisible) {
		if (isVisible) {
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			progressBar1.setVisibility(View.GONE);
		}

	}

	public void setProgress2Visible(boolean isVisible) {
		if (isVisible) {
			progressBar2.setVisibility(View.VISIBLE);
		} else {
			progressBar2.setVisibility(View.GONE);
		}

	}

	public void setProgress3Visible(boolean isVisible) {
		if (isVisible) {
			progressBar3.setVisibility(View.VISIBLE);
		} else {
			progressBar3.setVisibility(View.GONE);
		}

	}

	public void setProgress4Visible(boolean isVisible) {
		if (isVisible) {
			progressBar4.setVisibility(View.VISIBLE);
		} else {
			progressBar4.setVisibility(View.GONE);
		}

	}

	public void setProgress5Visible(boolean isVisible) {
		if (isVisible) {
			progressBar5.setVisibility(View.VISIBLE);
		} else {
			progressBar5.setVisibility(View.GONE);
		}

	}

	public void setProgress6Visible(boolean isVisible) {
		if (isVisible) {
			progressBar6.setVisibility(View.VISIBLE);
		} else {
			progressBar6.setVisibility(View.GONE);
		}
	}

}
