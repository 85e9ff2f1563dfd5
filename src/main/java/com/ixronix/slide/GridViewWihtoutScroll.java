package com.ixronix.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows instead of scrolling itself, for grids
 * inside a list row or a ScrollView.
 */
public class GridViewWihtoutScroll extends GridView {

	public GridViewWihtoutScroll(Context context) {
		super(context);
	}

	public GridViewWihtoutScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWihtoutScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
