/*
 * Replacement for the warp view library, which can't be had here. The photo is drawn through a
 * grid of points (Canvas.drawBitmapMesh); dragging a finger moves the points around it in the
 * current mode: 0 pull (the area grows), 1 push (it shrinks), 2 move (it follows the finger),
 * 3 erase (it returns to the original). restore() returns the whole grid.
 */
package com.android.warprectcontrolview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WarpRectControlView extends View {

	private static final int GRID = 24;
	// share of its distance from the finger that a point gains (pull) or loses (push) per move
	private static final float SCALE_STEP = 0.08f;

	private Bitmap bitmap;
	private final float[] original = new float[(GRID + 1) * (GRID + 1) * 2];
	private final float[] points = new float[original.length];
	private int mode = 2;
	private float lastX, lastY;

	public WarpRectControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWarpBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		int index = 0;
		for (int row = 0; row <= GRID; row++) {
			for (int column = 0; column <= GRID; column++) {
				original[index++] = bitmap.getWidth() * column / (float) GRID;
				original[index++] = bitmap.getHeight() * row / (float) GRID;
			}
		}
		restore();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void restore() {
		System.arraycopy(original, 0, points, 0, points.length);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.save();
		canvas.scale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		canvas.drawBitmapMesh(bitmap, GRID, GRID, points, 0, null, 0, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		// the finger in the bitmap's coordinates
		float x = event.getX() * bitmap.getWidth() / getWidth();
		float y = event.getY() * bitmap.getHeight() / getHeight();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			warp(lastX, lastY, x - lastX, y - lastY);
			invalidate();
		}
		lastX = x;
		lastY = y;
		return true;
	}

	private void warp(float centerX, float centerY, float dx, float dy) {
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;
		for (int i = 0; i < points.length; i += 2) {
			float offsetX = points[i] - centerX;
			float offsetY = points[i + 1] - centerY;
			float distance = (float) Math.hypot(offsetX, offsetY);
			if (distance >= radius) {
				continue;
			}
			// full effect at the finger, none at the radius
			float weight = (1 - distance / radius) * (1 - distance / radius);
			if (mode == 0) {
				points[i] += offsetX * SCALE_STEP * weight;
				points[i + 1] += offsetY * SCALE_STEP * weight;
			} else if (mode == 1) {
				points[i] -= offsetX * SCALE_STEP * weight;
				points[i + 1] -= offsetY * SCALE_STEP * weight;
			} else if (mode == 2) {
				points[i] += dx * weight;
				points[i + 1] += dy * weight;
			} else if (mode == 3) {
				// points within half the radius go back all the way, farther ones part of it
				float share = Math.min(1f, 2 * (1 - distance / radius));
				points[i] += (original[i] - points[i]) * share;
				points[i + 1] += (original[i + 1] - points[i + 1]) * share;
			}
		}
	}
}
