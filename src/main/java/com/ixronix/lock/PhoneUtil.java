package com.ixronix.lock;

import android.content.Context;
import android.telecom.TelecomManager;

/**
 * Answers or ends the ringing call from the lock-screen caller screen, through the system's
 * telecom service; without the permission for it nothing happens.
 */
public class PhoneUtil {

	public static void answerRingingCall(Context context) {
		try {
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public static void endCall(Context context) {
		try {
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
