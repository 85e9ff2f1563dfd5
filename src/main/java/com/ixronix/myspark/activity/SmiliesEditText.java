package com.ixronix.myspark.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of posts with faces: the screen using it turns face names ("[name]") into their
 * pictures as the text changes.
 */
public class SmiliesEditText extends EditText {
	public SmiliesEditText(Context context) {
		super(context);
	}

	public SmiliesEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmiliesEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
