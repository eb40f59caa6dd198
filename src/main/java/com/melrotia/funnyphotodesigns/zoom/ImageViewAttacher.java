/*
 * Subclass of PhotoView's attacher that adds one operation: returning the view to its minimum
 * scale without animation.
 */
package com.melrotia.funnyphotodesigns.zoom;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch and double-tap zoom on a plain ImageView, with a way back to the unzoomed fit.
 */
public class ImageViewAttacher extends PhotoViewAttacher {

	public ImageViewAttacher(ImageView imageView) {
		super(imageView);
	}

	// back to the whole picture fitted in the view, as before any zoom
	public void resetDisplay() {
		setScale(getMinimumScale(), false);
	}
}
