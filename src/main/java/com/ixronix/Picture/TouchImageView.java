package com.ixronix.Picture;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture of the full-screen viewers: two fingers zoom it (1 to 4 times), one finger moves a
 * zoomed picture, a tap is a click. Back at 1 it is fitted again.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX, lastY;
	private boolean moved;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	private void zoom(float factor, float x, float y) {
		float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		if (scale == 1f) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		matrix.postScale(next / scale, next / scale, x, y);
		scale = next;
		moved = true;
		if (scale == 1f) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
				moved = true;
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		if (scale > 1f && getParent() != null) {
			// a zoomed picture keeps the finger: the pager does not turn the page
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
			// a zoom or move is no tap
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.onTouchEvent(event);
		return true;
	}
}
