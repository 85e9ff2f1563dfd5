package com.ixronix.cateen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the canteen screen; CanteenActivity only declares a field of this type.
 */
public class SwitchView extends View {
	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
