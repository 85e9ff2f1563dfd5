/*
 * Displays the new_login layout when created; the activity holds no state and handles no input.
 */
package com.ixronix.newUI;

import android.app.Activity;
import android.os.Bundle;

import com.ixronix.dhjgjt.R;

public class NewLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login);
	}
}
