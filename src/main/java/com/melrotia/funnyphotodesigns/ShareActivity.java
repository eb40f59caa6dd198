/*
 * Loads the file named by the "image_uri" extra into img_saved through ImageLoader, using the file
 * uri that PathHelper builds. Tapping share sends the same file with ACTION_SEND through a
 * chooser, together with a share text that ends with the app's store page.
 */
package com.melrotia.funnyphotodesigns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.girl.body.shaper.funny.photo.editor.R;
import com.melrotia.funnyphotodesigns.paths.PathHelper;
import com.melrotia.funnyphotodesigns.utils.RateUsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows a saved picture (the path in "image_uri") and shares it. Once shared, the result is
 * RESULT_OK, which closes the editor that saved it.
 */
public class ShareActivity extends BaseActivity {

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Holds a plain file path despite the key's name; both the display and the share build
		// their uris from it.
		imagePath = getIntent().getStringExtra("image_uri");
		ImageLoader.getInstance().displayImage(PathHelper.toImageUri(this, imagePath), (ImageView) findViewById(R.id.img_saved));
		findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				sendIntent.putExtra(Intent.EXTRA_TEXT, RateUsHelper.buildShareText(getActivity(), getString(R.string.default_share_text)));
				sendIntent.setType("image/*");
				// Grants read permission on the file uri so the receiving app can open it.
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(sendIntent, getString(R.string.btn_share)));
				// RESULT_OK is set as soon as the chooser starts, whatever the user picks there;
				// this activity stays open until the user leaves it.
				setResult(RESULT_OK);
			}
		});
	}
}
