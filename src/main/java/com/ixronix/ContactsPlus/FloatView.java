package com.ixronix.ContactsPlus;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The floating icon TService adds to the window manager with GlobalVariable.windowParams: it can be
 * dragged; a tap without a drag is a click.
 */
public class FloatView extends ImageView {
	private float downX, downY;
	private int startX, startY;
	private boolean moved;

	public FloatView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams p = GlobalVariable.windowParams;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startX = p.x;
			startY = p.y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			p.x = startX + (int) (event.getRawX() - downX);
			p.y = startY + (int) (event.getRawY() - downY);
			moved |= Math.abs(p.x - startX) + Math.abs(p.y - startY) > 10;
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, p);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			break;
		}
		return true;
	}
}
