/*
 * Hosts the saved-photos screen. onCreate adds one GalleryPageFragment to the container, and
 * openImage swaps in an ImageDetailsFragment on the back stack for a single photo. The fragments
 * call back into this activity for the storage permission check, analytics events and online
 * refreshes. When the permission is granted later, whichever of the two fragments is in the
 * container is told to load from 0. When popping the back stack leaves it empty, the kept gallery
 * fragment is reloaded.
 */
package com.melrotia.funnyphotodesigns;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.girl.body.shaper.funny.photo.editor.R;
import com.melrotia.funnyphotodesigns.analytics.AnalyticsTracker;
import com.melrotia.funnyphotodesigns.imagedetails.GalleryPageFragment;
import com.melrotia.funnyphotodesigns.imagedetails.ImageDetailsFragment;
import com.melrotia.funnyphotodesigns.utils.AppUtils;
import com.melrotia.funnyphotodesigns.utils.RequestCodes;

/**
 * The saved photos: a page of thumbnails, and the full view of one photo on top of it.
 */
public class MyGallaryActivity extends BaseActivity {

	/**
	 * Created once with the activity and kept, so the back-stack listener reaches the same
	 * instance after the details view is popped.
	 */
	private GalleryPageFragment galleryFragment = new GalleryPageFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, galleryFragment).commit();
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// back from the full view: step back if deletes emptied the gallery's page
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					galleryFragment.loadPhotos(2);
				}
			}
		});
	}

	public boolean hasStoragePermission() {
		// WRITE_EXTERNAL_STORAGE is the only permission checked, because the saved photos live in
		// the public Pictures directory (see AppUtils).
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestStoragePermission(int requestCode) {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}

	// true with storage permission; without it, asks for it
	public boolean canLoadPhotos() {
		if (hasStoragePermission()) {
			return true;
		}
		// A false return tells the caller to skip loading for now; onRequestPermissionsResult
		// below starts the load once the permission is granted.
		requestStoragePermission(RequestCodes.STORAGE_PERMISSION_REQUEST);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks the permission again instead of reading grantResults; on a denial the screen
		// stays as it is and nothing asks again.
		if (requestCode == RequestCodes.STORAGE_PERMISSION_REQUEST && hasStoragePermission()) {
			// Only the fragment currently in the container is reloaded, starting from 0.
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (shown instanceof GalleryPageFragment) {
				((GalleryPageFragment) shown).loadPhotos(0);
			} else if (shown instanceof ImageDetailsFragment) {
				((ImageDetailsFragment) shown).loadImages(0);
			}
		}
	}

	/**
	 * The three strings go to the details fragment under the keys "start", "total" and "Category";
	 * addToBackStack lets back return to the thumbnails, which fires the listener set up in
	 * onCreate.
	 */
	public void openImage(String start, String total, String path) {
		Bundle args = new Bundle();
		args.putString("start", start);
		args.putString("total", total);
		args.putString("Category", path);
		ImageDetailsFragment detailsFragment = new ImageDetailsFragment();
		detailsFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detailsFragment)
				.addToBackStack(null).commit();
	}

	public void onGalleryPageChanged() {
		AnalyticsTracker.trackEvent(this, "Google Play Store", "Downloads", "Page Changed");
	}

	public void onImageChanged() {
		AnalyticsTracker.trackEvent(this, "Google Play Store", "Image Views", "Image Changed");
	}

	public void refreshGalleryPage() {
		// Online services start only when a network is connected; offline the call does nothing.
		if (AppUtils.isNetworkAvailable(this)) {
			startOnlineServices();
		}
	}

	/**
	 * Only delegates to refreshGalleryPage.
	 */
	public void refreshViews() {
		refreshGalleryPage();
	}
}
