package com.ixronix.slide;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A content pane with a menu on each side: a horizontal scroller whose one child is a horizontal
 * LinearLayout holding the left menu, the content and the right menu. The content is as wide as
 * this view; each menu leaves a strip of the content showing. leftToggle() and rightToggle()
 * slide their menu in, or the content back when that menu is open; close() shows the content.
 * A drag is let go to the nearest of the three.
 */
public class BinarySlidingMenu extends HorizontalScrollView {

	private static final int CLOSED = 0;
	private static final int LEFT_OPEN = 1;
	private static final int RIGHT_OPEN = 2;

	private int menuWidth;
	private int rightPadding;
	private ObjectAnimator animator;
	private int state = CLOSED;

	public BinarySlidingMenu(Context context) {
		this(context, null);
	}

	public BinarySlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		rightPadding = (int) (80 * getResources().getDisplayMetrics().density);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		if (getChildCount() > 0 && ((ViewGroup) getChildAt(0)).getChildCount() >= 3) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			menuWidth = width - rightPadding;
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = width;
			wrapper.getChildAt(2).getLayoutParams().width = menuWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(positionOf(state), 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int x = getScrollX();
			if (x < menuWidth / 2) {
				show(LEFT_OPEN);
			} else if (x > menuWidth * 3 / 2) {
				show(RIGHT_OPEN);
			} else {
				show(CLOSED);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private int positionOf(int s) {
		return s == LEFT_OPEN ? 0 : s == RIGHT_OPEN ? 2 * menuWidth : menuWidth;
	}

	private void show(int s) {
		state = s;
		slideTo(positionOf(s));
	}

	public void leftToggle() {
		show(state == LEFT_OPEN ? CLOSED : LEFT_OPEN);
	}

	public void rightToggle() {
		show(state == RIGHT_OPEN ? CLOSED : RIGHT_OPEN);
	}

	public void close() {
		show(CLOSED);
	}

	/** Slides to x over a fifth of a second. */
	private void slideTo(int x) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(200);
		animator.start();
	}
}
