/*
 * Robolectric tests of the start screen. They check that the pick button asks for an image, that a
 * cancelled pick starts nothing, that a picked content uri is copied and handed to the editor, and
 * that the my-photos button opens the gallery. The first test then builds the editor from the
 * exact intent it captured and reads a pixel, so it covers the copy into crop_path end to end.
 * Each test tears down the shared ImageLoader so the next activity sets it up again.
 */
package com.melrotia.funnyphotodesigns;

import static com.melrotia.funnyphotodesigns.TestPhotos.drawingOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.girl.body.shaper.funny.photo.editor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		TestPhotos.destroyImageLoader();
	}

	@Test
	public void aPickedPhotoOpensInTheEditor() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A cancel with null data must hit the early return and leave nothing started.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		File png = TestPhotos.writePng(new File(app.getCacheDir(), "picked.png"), TestPhotos.stripes(Color.RED));
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver returns the PNG's bytes whenever this uri is opened, as a
		// media provider would.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent editor = shadow.getNextStartedActivity();
		assertEquals(WrapViewActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(picked.toString(), editor.getStringExtra("image_path"));

		WrapViewActivity wrap = Robolectric.buildActivity(WrapViewActivity.class, editor).setup().get();
		// Runs the editor's pending main-thread work so the photo is in place before the view is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		// The stripes are red at x 0 to 9, so x 3 of the fitted photo is red only if the copied
		// image reached the editor.
		assertEquals(Color.RED, drawingOf(wrap.findViewById(R.id.warp_rect_control_view)).getPixel(3, 100));
	}

	@Test
	public void myPhotosOpensTheGallery() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btn_my_photos).performClick();
		assertEquals(MyGallaryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
