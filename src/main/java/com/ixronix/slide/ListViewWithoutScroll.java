package com.ixronix.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of all its rows instead of scrolling itself, for lists
 * inside a ScrollView or another list's row.
 */
public class ListViewWithoutScroll extends ListView {

	public ListViewWithoutScroll(Context context) {
		super(context);
	}

	public ListViewWithoutScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewWithoutScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
