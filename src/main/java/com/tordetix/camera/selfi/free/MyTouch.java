/*
 * Drags an image with a matrix this class keeps itself. A finger down copies the view's current
 * image matrix, and each move adds the distance the finger travelled since the previous event. The
 * view is then switched to MATRIX scaling so that the matrix is applied.
 */
package com.tordetix.camera.selfi.free;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Lets one finger drag the touched ImageView's image by moving its image matrix.
 */
public class MyTouch implements View.OnTouchListener {
	private final Matrix matrix = new Matrix();
	private float lastX, lastY;

	public MyTouch(Context context) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			matrix.set(view.getImageMatrix());
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setImageMatrix(matrix);
			break;
		}
		// Recorded on every event, DOWN included, so the first MOVE measures from where the finger
		// landed: down at (10, 10) and a move to (40, 50) shift the image by (30, 40).
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
