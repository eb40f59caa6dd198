/*
 * Robolectric tests of the gallery and its full-photo view. Each test saves real PNGs through
 * AppUtils.saveImage, each with its own color and a rising modification time, and keeps photos in
 * the newest-first order the gallery should show. The test then drives the screen with clicks and
 * checks thumbnail tags, loaded pixels, deleted files, dialogs and started intents. Storage
 * permission is granted before each test and the ImageLoader is torn down after it, and idleUntil
 * waits for image loads that finish off the main thread.
 */
package com.melrotia.funnyphotodesigns;

import static com.melrotia.funnyphotodesigns.TestPhotos.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.girl.body.shaper.funny.photo.editor.R;
import com.melrotia.funnyphotodesigns.imagedetails.GalleryPageFragment;
import com.melrotia.funnyphotodesigns.utils.AppUtils;
import com.melrotia.funnyphotodesigns.utils.RequestCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGallaryActivityTest {

	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * The six thumbnail slots of one page, in display order; a slot's tag is the path it shows, or
	 * null when the slot is empty.
	 */
	private static final int[] THUMBNAILS = {R.id.imageView01, R.id.imageView02, R.id.imageView03,
			R.id.imageView04, R.id.imageView05, R.id.imageView06};

	private final Application app = RuntimeEnvironment.getApplication();
	// the saved photos, newest first
	private final List<String> photos = new ArrayList<String>();
	private MyGallaryActivity activity;

	@Before
	public void grantStorage() {
		shadowOf(app).grantPermissions(STORAGE);
	}

	@After
	public void tearDown() {
		TestPhotos.destroyImageLoader();
	}

	private static int colorOf(int photo) {
		// Gives each save index its own color, read back from pixels to tell which photo is shown;
		// for example, photo 3 is rgb(30, 100, 220). The colors stay valid and distinct for
		// indices 0 to 25.
		return Color.rgb(10 * photo, 100, 250 - 10 * photo);
	}

	// saves photos as the editor does, the newest one last
	private void savePhotos(int count) {
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colorOf(i));
			String path = AppUtils.saveImage(app, bitmap, "Body Shape Editor_" + i, 100, "png");
			// Spaces the times one second apart, so the newest-first order is fixed however fast
			// the saves run.
			new File(path).setLastModified(1_700_000_000_000L + i * 1000L);
			// Inserting at 0 keeps the list newest first, matching getSavedImagePaths.
			photos.add(0, path);
		}
	}

	private void openGallery() {
		activity = Robolectric.buildActivity(MyGallaryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// A click may post work to the main looper; idling runs it before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object tagOf(int thumbnail) {
		return activity.findViewById(THUMBNAILS[thumbnail]).getTag();
	}

	private int shownColor() {
		Drawable shown = ((ImageView) activity.findViewById(R.id.imgFullPhoto)).getDrawable();
		// the view holds a drawable without a bitmap while the next photo loads
		Bitmap bitmap = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
		// 0 means nothing has loaded yet; no test color is 0, because its green part is always
		// 100.
		return bitmap != null ? bitmap.getPixel(0, 0) : 0;
	}

	// opens the full view of the photo at the slot of page 1, and waits for the picture
	private void openPhotoOnSecondPage(int slot) throws Exception {
		// Page 1 is one right arrow away from page 0.
		click(R.id.img_right_arrow);
		click(THUMBNAILS[slot]);
		// Slot s of page 1 holds newest-first position 6 + s, which is save index size - 1 - (6 +
		// s); for example, with 13 photos slot 3 is save index 3.
		final int expected = colorOf(photos.size() - 1 - (6 + slot));
		idleUntil(() -> shownColor() == expected);
	}

	// delete, then yes in the confirm dialog
	private void deleteShownPhoto() {
		click(R.id.img_download);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesShowSixPhotosNewestFirstAndArrowsTurnThem() throws Exception {
		// 13 photos make three pages of 6, 6 and 1.
		savePhotos(13);
		openGallery();
		for (int slot = 0; slot < 6; slot++) {
			assertEquals(photos.get(slot), tagOf(slot));
		}
		// The first slot shows the newest photo, save index 12, once its thumbnail has loaded.
		idleUntil(() -> {
			Drawable thumbnail = ((ImageView) activity.findViewById(R.id.imageView01)).getDrawable();
			return thumbnail instanceof BitmapDrawable && ((BitmapDrawable) thumbnail).getBitmap().getPixel(1, 1) == colorOf(12);
		});

		click(R.id.img_right_arrow);
		assertEquals(photos.get(6), tagOf(0));
		assertEquals(photos.get(11), tagOf(5));
		click(R.id.img_right_arrow);
		assertEquals(photos.get(12), tagOf(0));
		// The last page holds only the oldest photo, so the other slots carry no tag.
		assertNull(tagOf(1));
		click(R.id.img_right_arrow);
		// A right arrow on the last page leaves the page unchanged.
		assertEquals(photos.get(12), tagOf(0));
		click(R.id.img_left_arrow);
		// One left arrow from page 2 goes back to page 1.
		assertEquals(photos.get(6), tagOf(0));
	}

	@Test
	public void noPhotosShowsTheNoDownloadText() {
		openGallery();
		TextView noMedia = activity.findViewById(R.id.imgNoMedia);
		assertEquals(View.VISIBLE, noMedia.getVisibility());
		assertEquals(app.getString(R.string.no_download), noMedia.getText().toString());
	}

	@Test
	public void withoutPermissionItAsksAndLoadsOnceGranted() {
		savePhotos(2);
		// Denied before the activity starts, so loading has to wait for the permission request.
		shadowOf(app).denyPermissions(STORAGE);
		openGallery();
		assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Nothing loads while the permission is missing.
		assertNull(tagOf(0));

		shadowOf(app).grantPermissions(STORAGE);
		// Calls the result handler directly because Robolectric shows no permission dialog; the
		// handler then finds the permission granted.
		activity.onRequestPermissionsResult(RequestCodes.STORAGE_PERMISSION_REQUEST, new String[]{STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(photos.get(0), tagOf(0));
		assertEquals(photos.get(1), tagOf(1));
	}

	@Test
	public void aThumbnailOpensItsPhotoAndTheArrowsMoveBetweenPhotos() throws Exception {
		savePhotos(13);
		openGallery();
		// slot 4 of page 1: photo 10 of 13, newest first
		openPhotoOnSecondPage(3);
		// Right moves to the next older photo, newest-first position 10, which is save index 2.
		click(R.id.img_right_arrow);
		idleUntil(() -> shownColor() == colorOf(12 - 10));
		// Two left steps reach position 8, which is save index 4.
		click(R.id.img_left_arrow);
		click(R.id.img_left_arrow);
		idleUntil(() -> shownColor() == colorOf(12 - 8));
	}

	@Test
	public void deleteRemovesTheFileShowsANeighbourAndTheGalleryStepsBackAPage() throws Exception {
		savePhotos(7);
		openGallery();
		// the oldest photo, alone on page 1
		openPhotoOnSecondPage(0);
		deleteShownPhoto();

		// The oldest photo's file is gone from storage.
		assertFalse(new File(photos.get(6)).exists());
		// With no photo after the deleted one, the view shows the one before it: position 5, save
		// index 1.
		idleUntil(() -> shownColor() == colorOf(6 - 5));
		// Back pops the full view; the gallery page then shows the newest photo in its first slot.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(photos.get(0), tagOf(0));

		// deleting the first photo shows the one that now stands first
		click(R.id.imageView01);
		// The first thumbnail opens the newest photo, save index 6.
		idleUntil(() -> shownColor() == colorOf(6));
		deleteShownPhoto();
		// After the first photo is deleted, the next one, save index 5, takes its place.
		idleUntil(() -> shownColor() == colorOf(5));
	}

	@Test
	public void deletingTheLastPhotoReturnsToTheEmptyGallery() throws Exception {
		savePhotos(1);
		openGallery();
		click(R.id.imageView01);
		idleUntil(() -> shownColor() == colorOf(0));
		deleteShownPhoto();

		// Deleting the only photo leaves the full view for the gallery fragment, which shows the
		// empty text.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GalleryPageFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoMedia).getVisibility());
	}

	@Test
	public void shareSendsTheFileOnlineAndExplainsOffline() throws Exception {
		savePhotos(7);
		openGallery();
		openPhotoOnSecondPage(0);
		click(R.id.img_share_wallpaper);
		// The share goes through a chooser, whose wrapped send intent carries a file uri of the
		// shown photo.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + photos.get(6)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Clearing the active network makes the connectivity check report offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.img_share_wallpaper);
		// Offline, nothing starts, and a dialog shows the connection message instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.connection_not_available), message.getText().toString());
	}

	@Test
	public void setAsWallpaperScansTheFile() throws Exception {
		savePhotos(7);
		openGallery();
		openPhotoOnSecondPage(0);
		click(R.id.img_set_as_wallpaper);
		// Setting the wallpaper hands the file to the media scanner, whose shadow records the
		// path.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos.get(6)));
	}
}
