package com.ixronix.dhjgjt.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.ixronix.dhjgjt.SlidingMenun;

/**
 * The side menu a SlidingActivityBase hands out: the app's sliding menu under that name.
 */
public class SlidingMenu extends SlidingMenun {

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
