package com.ixronix.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 3x3 points of the gesture password. A drawn gesture is handed on as the numbers of the
 * points in order ("0-8"), e.g. "0124".
 */
public class GestureView extends View {
	public interface OnGestureListener {
		void onGesture(String code);
	}

	private final int[] state = new int[9];
	private final StringBuilder code = new StringBuilder();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnGestureListener listener;

	public GestureView(Context context, OnGestureListener listener) {
		super(context);
		this.listener = listener;
		paint.setStrokeWidth(6);
	}

	/** Shows the last gesture as wrong (true) or clears the points. */
	public void showWrong(boolean wrong) {
		for (int i = 0; i < 9; i++) {
			state[i] = wrong && state[i] != Constants.POINT_STATE_NORMAL ? Constants.POINT_STATE_WRONG : Constants.POINT_STATE_NORMAL;
		}
		invalidate();
	}

	private float cx(int i) {
		return getWidth() * (i % 3 * 2 + 1) / 6f;
	}

	private float cy(int i) {
		return getHeight() * (i / 3 * 2 + 1) / 6f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			code.setLength(0);
			showWrong(false);
		}
		float r = Math.min(getWidth(), getHeight()) / 8f;
		for (int i = 0; i < 9; i++) {
			if (state[i] == Constants.POINT_STATE_NORMAL && Math.hypot(e.getX() - cx(i), e.getY() - cy(i)) < r) {
				state[i] = Constants.POINT_STATE_SELECTED;
				code.append(i);
			}
		}
		if (e.getAction() == MotionEvent.ACTION_UP && code.length() > 0 && listener != null) {
			listener.onGesture(code.toString());
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 10f;
		for (int k = 1; k < code.length(); k++) {
			int a = code.charAt(k - 1) - '0', b = code.charAt(k) - '0';
			paint.setColor(state[b] == Constants.POINT_STATE_WRONG ? Color.RED : Color.rgb(30, 136, 229));
			canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
		}
		for (int i = 0; i < 9; i++) {
			paint.setColor(state[i] == Constants.POINT_STATE_WRONG ? Color.RED
					: state[i] == Constants.POINT_STATE_SELECTED ? Color.rgb(30, 136, 229) : Color.GRAY);
			canvas.drawCircle(cx(i), cy(i), r, paint);
		}
	}
}
