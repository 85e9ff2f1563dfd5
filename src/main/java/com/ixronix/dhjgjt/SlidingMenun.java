package com.ixronix.dhjgjt;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The main screen's side menu: a horizontal scroller whose one child is a horizontal LinearLayout
 * holding the menu (first) and the content (second). The content is as wide as this view; the
 * menu leaves a strip of the content showing beside it. Closed, the content fills the view;
 * toggleMenu() slides the menu in from the left or back out, and a drag is let go to whichever
 * side is nearer.
 */
public class SlidingMenun extends HorizontalScrollView {

	private int menuWidth;
	private int rightPadding;
	private ObjectAnimator animator;
	private boolean isOpen;

	public SlidingMenun(Context context) {
		this(context, null);
	}

	public SlidingMenun(Context context, AttributeSet attrs) {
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
		if (getChildCount() > 0 && ((ViewGroup) getChildAt(0)).getChildCount() >= 2) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			menuWidth = width - rightPadding;
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (getScrollX() >= menuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		slideTo(0);
		isOpen = true;
	}

	private void closeMenu() {
		slideTo(menuWidth);
		isOpen = false;
	}

	/** Opens the menu when it is closed, closes it when it is open. */
	public void toggleMenu() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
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
