package com.ixronix.slide;

import android.content.Context;

/** Screen measures. */
public class ScreenUtils {

	/** dp to pixels for this screen, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
