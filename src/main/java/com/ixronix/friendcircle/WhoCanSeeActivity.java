/*
 * Shows the who_can_see_activity layout and adds no behavior of its own.
 */
package com.ixronix.friendcircle;

import android.app.Activity;
import android.os.Bundle;

import com.ixronix.dhjgjt.R;

public class WhoCanSeeActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_can_see_activity);
	}
}
