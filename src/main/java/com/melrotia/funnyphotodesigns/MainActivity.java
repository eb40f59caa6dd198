/*
 * Start screen. One button asks the system for any image through ACTION_GET_CONTENT, and the other
 * opens MyGallaryActivity. When a pick comes back OK with a uri, onActivityResult streams its
 * content into a private file. It then starts WrapViewActivity with that file's path in
 * "crop_path" and the picked uri string in "image_path".
 */
package com.melrotia.funnyphotodesigns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.girl.body.shaper.funny.photo.editor.R;
import com.melrotia.funnyphotodesigns.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's start: pick a photo to warp, or open the saved photos.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Marks the pick in onActivityResult; results under any other request code are ignored there.
	 */
	private static final int PICK_PHOTO_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO_REQUEST);
			}
		});
		findViewById(R.id.btn_my_photos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyGallaryActivity.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request, or a result without a uri returns before anything
		// starts, as the RESULT_CANCELED case in the tests checks.
		if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// the editor reads a file of the app's, so the picked image is copied first
		Uri picked = data.getData();
		// The name is always the same inside getFilesDir(), so each pick overwrites the previous
		// copy.
		File copy = new File(getFilesDir(), "picked_photo");
		try (InputStream in = getContentResolver().openInputStream(picked); OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream;
			// try-with-resources closes both streams, also when a read or write fails.
			for (int read; (read = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			// Any failure, including the uri not opening, is logged and the editor is not started.
			Logger.logException(e);
			return;
		}
		Intent editor = new Intent(this, WrapViewActivity.class);
		editor.putExtra("crop_path", copy.getAbsolutePath());
		editor.putExtra("image_path", picked.toString());
		startActivity(editor);
	}
}
