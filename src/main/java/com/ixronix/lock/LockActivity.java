/*
 * Shows a full-screen incoming-call panel that appears over the lock screen, turns the screen on
 * and looks up the caller in the local contact database. onCreate builds the views and registers
 * LockCallListener with the telephony service. When the phone rings, the listener calls
 * getContactPeople, which fills the name, zw, bmmc, qy and imagePath fields, and then writes them
 * into the views. The buttons answer or end the call through PhoneUtil and close the screen, and
 * onDestroy stops LockService and unregisters the listener.
 */
package com.ixronix.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.slide.CircleImageView;

public class LockActivity extends Activity
{
	private Context context;
	private MyDB dba;
	private boolean incomingFlag = false;
	private TextView tv_answer, tv_dropped, tv_name, tv_qy, tv_bmmc;
	private ImageLoader mloader;
	// 头像
	private CircleImageView iv_head;
	private String name, zw, bmmc, qy, imagePath;
	private LinearLayout ll_view;
	private LockCallListener myPhoneCallListener;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 在锁屏上显示，解锁并点亮屏幕
		getWindow().addFlags(
				LayoutParams.FLAG_DISMISS_KEYGUARD
						| LayoutParams.FLAG_TURN_SCREEN_ON
						| LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lock_activity);
		context = this;
		dba = new MyDB(context);
		mloader = ImageLoader.getInstance();
		
		// Writes the marker "LockActivity#" to a file under the external storage directory each
		// time the screen is created.
		StringUtil.writeFileSdcard(Environment.getExternalStorageDirectory()
				+ "/dh/LockActivity.txt", "LockActivity#", true);
		
		// initView must run before initCallListener, because a ringing callback writes into the
		// views that initView looks up.
		initView();
		initCallListener();
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Unregistering with LISTEN_NONE stops the telephony service from calling into the
		// destroyed activity through the inner listener, which holds a reference to it; nulling
		// the field makes a repeat pass skip this block.
		Intent sintent = new Intent(this.getBaseContext(), LockService.class);
		this.getApplication().stopService(sintent);
		if (myPhoneCallListener != null) {
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_NONE);
			myPhoneCallListener = null;
		}
	}
	
	/**
	 * Registers for call-state changes only; the callbacks read and write this activity's fields
	 * and views.
	 */
	private void initCallListener()
	{
		myPhoneCallListener = new LockCallListener();
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void initView()
	{
		tv_answer = (TextView)findViewById(R.id.tv_answer);
		tv_dropped = (TextView)findViewById(R.id.tv_dropped);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_qy = (TextView)findViewById(R.id.tv_qy);
		tv_bmmc = (TextView)findViewById(R.id.tv_bmmc);
		iv_head = (CircleImageView)findViewById(R.id.iv_head);
		ll_view = (LinearLayout)findViewById(R.id.ll_view);
		// Answer and hang up act on the call and close the screen; tapping elsewhere just closes it.
		tv_answer.setOnClickListener(l);
		tv_dropped.setOnClickListener(l);
		ll_view.setOnClickListener(l);
	}
	
	/**
	 * Created as a field initializer, so it already exists when onCreate calls initView and
	 * attaches it to the three views.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
				case R.id.tv_answer:
					Log.e("answer", "接电话----");
					PhoneUtil.answerRingingCall(context);
					
					finish();
					break;
				case R.id.tv_dropped:
					Log.e("endCall", "挂电话----");
					PhoneUtil.endCall(context);
					
					finish();
					break;
				// Tapping the panel background closes the screen and leaves the call alone.
				case R.id.ll_view:
					finish();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Back closes the screen and returns true to consume the event; every other key gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 返回键关闭界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * An inner class, so it can reach the activity's views and lookup fields directly; only the
	 * ringing state does real work, while idle and off-hook just clear incomingFlag.
	 */
	public class LockCallListener extends PhoneStateListener
	{
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: // 挂机
					incomingFlag = false;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
					incomingFlag = false;
					break;
				
				case TelephonyManager.CALL_STATE_RINGING:
					// Looks up the caller before anything is shown; name and the other fields are
					// assigned only when a contact row matches.
					getContactPeople(incomingNumber);
					final SharedPreferences settings = context
							.getSharedPreferences("params", MODE_PRIVATE);
					settings.getString("IsComming", "1");
					StringUtil.writeFileSdcard(
							context.getFilesDir()
									+ "/lockphone.txt", incomingNumber
									+ "#", true);
					
					Log.e("来电信息123", incomingNumber + "  " + name);
					// The views are filled only when a name was found; zw is added in brackets
					// when present, so name "A" with zw "B" shows "A(B)".
					if (!StringUtil.isEmpty(name))
					{
						Log.e("来电信息", incomingNumber + "  " + name);
						if (StringUtil.isEmpty(zw)) {
							tv_name.setText(name);
						} else {
							tv_name.setText(name + "(" + zw + ")");
						}
						tv_qy.setText(qy);
						tv_bmmc.setText(bmmc);
						// The default avatar is set first and the loader is then given the path,
						// so a picture from an earlier call is replaced before the new one is
						// requested.
						if (!StringUtil.isEmpty(imagePath)) {
							iv_head.setImageResource(R.drawable.default_avatar_02);
							mloader.loadImage(imagePath, iv_head);
						}
					}
					
					break;
				default:
					break;
			}
			
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	/**
	 * Matches the number against either the DH or the CH column, binding it once for each
	 * placeholder, and reads only the first row. That row's CH value becomes the userid for the
	 * image query, quoted by sqlEscapeString; a null CH turns into the text "null" through
	 * String.valueOf. The database is opened here and closed at the end, so each lookup stands
	 * alone.
	 */
	private void getContactPeople(String incomingNumber)
	{
		String[] columns = { "DH", "XM", "CH", "BMMC",
				"CZ", "QY"
		};
		String selection = "(DH =? OR CH = ?)";
		dba.open();
		Cursor c = dba.getContacts(columns, selection, new String[] {
				incomingNumber, incomingNumber
		}, null);
		// With zero rows every read is skipped, but the cursor and database are still closed
		// below.
		if (c.getCount() != 0)
		{
			c.moveToFirst();
			name = c
					.getString(c
							.getColumnIndex("XM"));
			bmmc = c.getString(c.getColumnIndex("BMMC"));
			zw = c.getString(c.getColumnIndex("CZ"));
			String ch = c.getString(c
					.getColumnIndex("CH"));
			qy = c.getString(c.getColumnIndex("QY"));
			Cursor imageC = dba.queryConstantImage("userid = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(ch)) + " ");
			// imagePath is assigned only when the image query returns a row.
			if (imageC.moveToFirst()) {
				imagePath = imageC.getString(imageC
						.getColumnIndex("userhead"));
			}
			imageC.close();
			Log.v("incomming", "number:" + incomingNumber + "  name:" + name);
			
			
		}
		c.close();
		dba.close();
	}
	
}
