package com.ixronix.lock;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the key guard off while the lock-screen caller screen (LockActivity) is up; LockActivity
 * stops it when it closes, and the key guard comes back.
 */
public class LockService extends Service {
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onCreate() {
		super.onCreate();
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("LockService");
		keyguardLock.disableKeyguard();
	}

	@Override
	public void onDestroy() {
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
