/*
 * Robolectric tests of the warp editor, each starting from a 200x160 blue-striped PNG passed as
 * crop_path. They check the fitted size and pixels, that every tool changes the picture and
 * restore undoes it, and that compare swaps the views while pressed. They also check that save
 * writes the warped picture and that a RESULT_OK from sharing closes the editor, plus both
 * back-press paths and the rate button online and offline. Touches come from drag, and results are
 * read through drawingOf.
 */
package com.melrotia.funnyphotodesigns;

import static com.melrotia.funnyphotodesigns.TestPhotos.drawingOf;
import static com.melrotia.funnyphotodesigns.TestPhotos.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.warprectcontrolview.WarpRectControlView;
import com.girl.body.shaper.funny.photo.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class WrapViewActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private WrapViewActivity activity;
	private WarpRectControlView warpView;

	@Before
	public void openEditor() throws Exception {
		File photo = TestPhotos.writePng(new File(app.getFilesDir(), "crop.png"), TestPhotos.stripes(Color.BLUE));
		// Only crop_path is set; the intent carries no image_path.
		Intent intent = new Intent(app, WrapViewActivity.class).putExtra("crop_path", photo.getPath());
		activity = Robolectric.buildActivity(WrapViewActivity.class, intent).setup().get();
		// Lets the editor's loading finish on the main looper before the view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		warpView = activity.findViewById(R.id.warp_rect_control_view);
	}

	@After
	public void tearDown() {
		TestPhotos.destroyImageLoader();
	}

	private void drag(View view, float fromX, float fromY, float toX, float toY) {
		long time = SystemClock.uptimeMillis();
		// Sends one down, five evenly spaced moves and one up, all with the same event time; for
		// example, 150,120 to 170,130 moves by 4,2 per step.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 5; step++) {
			float x = fromX + (toX - fromX) * step / 5;
			float y = fromY + (toY - fromY) * step / 5;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private boolean highlighted(int buttonId) {
		Bitmap icon = ((BitmapDrawable) ((ImageView) activity.findViewById(buttonId)).getDrawable()).getBitmap();
		// A tool counts as selected when the pixel at 1,1 of its icon has this color.
		return icon.getPixel(1, 1) == 0xFFE91E63;
	}

	@Test
	public void photoFillsTheFitFrameInMoveMode() {
		// a 200x160 photo on the 320x470 screen less the margins (316x360) is fitted to 316x253
		assertEquals(316, warpView.getWidth());
		// The scale is 316 / 200 = 1.58, and 160 x 1.58 = 252.8, which rounds to 253.
		assertEquals(253, warpView.getHeight());
		Bitmap shown = drawingOf(warpView);
		// At a scale of 1.58, x 3 falls in the first blue stripe and x 20 in the first white one.
		assertEquals(Color.BLUE, shown.getPixel(3, 100));
		assertEquals(Color.WHITE, shown.getPixel(20, 100));
		assertTrue(highlighted(R.id.img_move));
		assertFalse(highlighted(R.id.img_pull));
	}

	@Test
	public void withoutCropPathTheEditorCloses() {
		Activity bare = Robolectric.buildActivity(WrapViewActivity.class, new Intent(app, WrapViewActivity.class)).setup().get();
		// With no crop_path the editor finishes while it is being created.
		assertTrue(bare.isFinishing());
	}

	@Test
	public void everyToolWarpsEraseAndRestoreBringTheOriginalBack() {
		Bitmap original = drawingOf(warpView);
		int[] tools = {R.id.img_pull, R.id.img_push, R.id.img_move};
		for (int tool : tools) {
			// Each tool is selected, used once, and undone by restore before the next tool.
			activity.findViewById(tool).performClick();
			assertTrue(highlighted(tool));
			drag(warpView, 150, 120, 170, 130);
			assertFalse("tool " + tool + " changed nothing", drawingOf(warpView).sameAs(original));
			activity.findViewById(R.id.img_restore).performClick();
			// Restore must bring back exactly the original pixels.
			assertTrue(drawingOf(warpView).sameAs(original));
		}

		// Warps once more with move, the last tool selected, so erase has something to take back.
		drag(warpView, 150, 120, 170, 130);
		activity.findViewById(R.id.img_erase).performClick();
		assertTrue(highlighted(R.id.img_erase));
		// Erasing across the warped area must restore the original pixels along row 125, checked
		// every 5 pixels from 140 to 180.
		drag(warpView, 100, 100, 220, 150);
		Bitmap erased = drawingOf(warpView);
		for (int x = 140; x <= 180; x += 5) {
			assertEquals(original.getPixel(x, 125), erased.getPixel(x, 125));
		}
	}

	@Test
	public void compareShowsTheOriginalWhilePressed() {
		View compare = activity.findViewById(R.id.img_compare);
		View original = activity.findViewById(R.id.img_main_bg);
		// Pressing shows img_main_bg and hides the warp view; releasing swaps them back, with the
		// original set to INVISIBLE rather than GONE.
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, original.getVisibility());
		assertEquals(View.GONE, warpView.getVisibility());
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, warpView.getVisibility());
		assertEquals(View.INVISIBLE, original.getVisibility());
	}

	@Test
	public void saveWritesTheWarpedPictureAndSharingClosesTheEditor() throws Exception {
		drag(warpView, 150, 120, 170, 130);
		Bitmap warped = drawingOf(warpView);
		activity.findViewById(R.id.imagesave).performClick();
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
		// The save finishes off the main thread, so the test waits until it starts the share
		// screen.
		idleUntil(() -> shadow.peekNextStartedActivity() != null);

		Intent share = shadow.getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		File saved = new File(share.getStringExtra("image_uri"));
		// The saved name is the folder's prefix, an underscore, a number and .png.
		assertTrue(saved.getName().matches("Body Shape Editor_\\d+\\.png"));
		try (FileInputStream in = new FileInputStream(saved)) {
			// The file must decode to exactly the pixels on screen before the save.
			assertTrue(BitmapFactory.decodeStream(in).sameAs(warped));
		}

		// A cancelled share keeps the editor open; only RESULT_OK finishes it.
		shadow.receiveResult(share, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		shadow.receiveResult(share, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAfterAWarpAsksToSaveAndDiscardCloses() {
		drag(warpView, 150, 120, 170, 130);
		activity.onBackPressed();
		// After a warp, back shows a dialog instead of finishing; its negative button discards the
		// change and closes the editor.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithoutChangesClosesCancelled() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// With no change, back closes at once with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void rateUsOpensTheStorePageOnlyOnline() {
		activity.findViewById(R.id.img_rate).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Online, the market-scheme uri built by RateUsHelper is the intent that starts.
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.img_rate).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Offline, nothing starts and a toast shows the connection message.
		assertEquals(app.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
	}
}
