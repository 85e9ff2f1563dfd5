/*
 * Keeps one shared call-state listener, created on first use, that passes each call-state change
 * and the incoming number on to a single OnMyCallStateChanged callback.
 */
package com.ixronix.lock;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixronix.Picture.ImageLoader;

public class CallListener extends PhoneStateListener
{
	private static CallListener mInstance;
	
	private OnMyCallStateChanged mcall;
	
	/**
	 * Checks for null twice so the lock is taken only while no instance exists, and two threads
	 * that pass the outer check cannot each create one.
	 */
	public static CallListener getInstance() {
		if ( mInstance == null )
		{// 缩小同步范围
			synchronized ( ImageLoader.class )
			{
				if ( mInstance == null )
				{
					mInstance = new CallListener();
				}
			}
		}
		return mInstance;
	}
	
	private CallListener()
	{
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		super.onCallStateChanged(state, incomingNumber);
		if (mcall != null) {
			mcall.onStateListen(state,incomingNumber);
		}
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				//挂机
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * A null argument is ignored, so the current callback stays and cannot be cleared this way.
	 */
	public void setOnMyCallStateListener(OnMyCallStateChanged l) {
		if (l != null) {
			this.mcall = l;
		}
	}
	
	public static interface OnMyCallStateChanged {
		public void onStateListen(int state, String incomingNumber);
	}
}
