package com.ixronix.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the lock-screen caller screen (LockActivity) for an incoming call; with extra "finish"
 * "1" it closes itself at once, so only LockActivity stays.
 */
public class StartLockActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LockActivity.class));
		if ("1".equals(getIntent().getStringExtra("finish"))) {
			finish();
		}
	}
}
