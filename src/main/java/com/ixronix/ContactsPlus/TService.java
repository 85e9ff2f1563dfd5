/*
 * Runs in the background as a started service that reacts to phone-call state with overlay windows
 * and notifications. When a call rings, it looks the number up in the local contacts database, may
 * start the lock service and activity, and shows a draggable caller card. When the phone goes idle
 * after a ring that was never answered, it reads the newest call-log entry; if that entry is a
 * missed call from a known member, it adds the call to a bottom overlay with call, message and
 * close buttons and posts a notification. Caller details pass from getContactPeople to the
 * listener through shared instance fields, which the idle branch resets. onCreate must run first
 * because it sets the static context and the database helper that the other methods use.
 */
package com.ixronix.ContactsPlus;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avospush.notification.NotificationCompat;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.T9.CallBean;
import com.ixronix.dhjgjt.R;
import com.ixronix.lock.LockService;
import com.ixronix.lock.StartLockActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.step.StepService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TService extends Service {
	private static final String TAG = "TService";
	public static final String AUTHORITY = "/data/data/com.ixronix.ContactsPlus/databases";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/contactdatabase");
	/**
	 * Static and assigned in onCreate; getWindowManager, showNotification and the listener read
	 * it, so none of them may run before onCreate.
	 */
	private static Context context;
	private MyDB dba;
	/**
	 * True while the caller card is on screen, which stops a repeated RINGING event from adding a
	 * second card; the close button, OFFHOOK and IDLE set it back to false.
	 */
	private static boolean incomingFlag = false;
	private static WindowManager wm;
	private WindowManager.LayoutParams params;
	private static View lay;
	/**
	 * Static guard for createView: the floating icon is added to the window manager only while
	 * this is 0, so it is added at most once per process.
	 */
	private static int flag = 0;
	private NotificationManager notificationManager;
	public static Thread myThread = null;
	public static boolean isShow;
	private ActivityManager mActivityManager;
	private TelephoneToast toast;
	private ParamMng param;
	private ImageLoader loader ;
	/**
	 * hashMiss, mlist and hashCall change together: each pending missed number sits once in each
	 * of them, and the last element of mlist is the call the overlay currently shows.
	 */
	private HashSet<String> hashMiss = new HashSet<String>();
	private String topNumber = "";
	/**
	 * Set on RINGING and cleared after the IDLE check, so missed-call handling runs only for an
	 * idle state that follows a ring.
	 */
	private boolean missFlag = false;
	private ArrayList<String> mlist = new ArrayList<String>();
	private HashMap<String, CallBean> hashCall = new HashMap<String, CallBean>();
	private WindowManager cwm;
	private LinearLayout clay;
	private WindowManager.LayoutParams cparams;
	private View cview;
	private ImageView iv_call, iv_msg, iv_close;
	private TextView tv_name, tv_date, tv_desc;
	/**
	 * Also overwrites the static wm field that the caller-card code uses.
	 */
	public WindowManager getWindowManager() {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Service.WINDOW_SERVICE);
		return wm;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "============> TService.onCreate");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		context = this;

		// getCalls uses dba to look up names, so the helper must exist before the call below.
		dba = new MyDB(context);
		getCalls(context, "1");
		// Shared image loader; the caller card uses it to fill the head image from imagePath.
		loader = ImageLoader.getInstance();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 通知栏显示
		showNotification();
		// After the system kills the service, START_STICKY makes it restart the service. Every
		// start command passes through showNotification, which also registers the call-state
		// listener if it is not registered yet.
		return START_STICKY;
	}

	float rawX;
	float rawY;
	float xx = 0, yy = 0;

	/**
	 * Makes the service a foreground service under notification id 6530; the PendingIntent uses
	 * request code 0 and no flags and opens ContactsPlusActivity.
	 */
	public void setForeNotification() {
		Notification n = new Notification(R.drawable.ic_contactsplus,
				GlobalVariable.APPNAME + "已启动",
				System.currentTimeMillis());
		// 通知详细信息在后台执行显示时所启动的Activity
		Intent intent = new Intent(this, ContactsPlusActivity.class);
		Bundle b = new Bundle();
		b.putString("bundle", "");
		PendingIntent p_intent = PendingIntent.getActivity(this, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setTicker(GlobalVariable.APPNAME + "已启动")
				.setContentTitle("" + GlobalVariable.APPNAME)
				.setSmallIcon(R.drawable.ic_contactsplus).setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setContentText(GlobalVariable.APPNAME + "正在为您服务").setDefaults(5)
				.setSound(null).setContentIntent(p_intent);
		this.startForeground(6530, builder.build());
	}

	/**
	 * Each call starts a new thread whose loop has no exit; an interrupt only cuts one 120-second
	 * sleep short.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		// 启动service和心跳的service
		
			Thread thread = new Thread() {

				@Override
				public void run() {
					super.run();
					while (true) {

						// startService on a service that is already running only delivers another
						// start command, so repeating it every two minutes keeps both services
						// started.
						Intent i = new Intent("android.intent.action.RUN");
						i.setClass(context, PushService.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(i);

						Intent i1 = new Intent("android.intent.action.RUN");
						i1.setClass(context, StepService.class);
						i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(i1);
						


						Log.v("TService htread", "running");
						try {
							Thread.sleep(120000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			};
		
			thread.start();
		
		Log.i(TAG, "============> TService.onStart");
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only ever started.
		Log.i(TAG, "============> TService.onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "============> TService.onUnbind");
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "============> TService.onRebind");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "============> TService.onDestroy");
		SharedPreferences sPreferences = context.getSharedPreferences(
				"params", MODE_PRIVATE);
		String string = sPreferences.getString("IsNotification", "1");
		// Cancels the status notification only when the preference says it was shown; the id
		// R.string.service_start matches the one used by showNotification.
		if (string.equals("1")) {
			notificationManager.cancel(R.string.service_start);
		}
		if (myPhoneCallListener != null) {
			TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// LISTEN_NONE unregisters the listener; clearing the field lets initCallListener
			// register a new one if the service is created again.
			tpm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_NONE);
			myPhoneCallListener = null;
		}
		// 发送广播
		Intent intent = new Intent();
		// Broadcast so receivers elsewhere can react to this service stopping.
		intent.setAction("com.ixronix.tservice.destroy");
		sendBroadcast(intent);

		super.onDestroy();
	}

	// 显示通知

	private void showNotification() {
		SharedPreferences sPreferences = context.getSharedPreferences(
				"params", MODE_PRIVATE);
		// The listener is registered before the preference check, so calls are watched even when
		// the status notification is turned off.
		initCallListener();
		Uri alarmSound = Uri.parse("android.resource://" + this.getPackageName()
				+ "/" + R.raw.call);

		String isNotificationString = sPreferences.getString("IsNotification",
				"1");
		System.out.println("isNotificationString==" + isNotificationString);
		if (isNotificationString.equals("1")) {
			CharSequence text = GlobalVariable.APPNAME + "已启动";// 信息
			// 设置显示在手机最上边的状态栏的图标
			Notification n = new Notification(R.drawable.ic_contactsplus,
					text, System.currentTimeMillis());
			Intent intent = new Intent(this, WelcomeActivity.class);
			Bundle b = new Bundle();
			b.putString("bundle", "");
			intent.putExtras(b);
			intent.putExtra("FLG", 1);
			// Request code 10 with FLAG_UPDATE_CURRENT makes each start replace the extras of the
			// same PendingIntent instead of creating another one.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 10,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			builder.setTicker(GlobalVariable.APPNAME + "已启动")
					.setContentTitle("" + GlobalVariable.APPNAME)
					.setSmallIcon(R.drawable.ic_contactsplus)
					.setWhen(System.currentTimeMillis())
					.setContentText(GlobalVariable.APPNAME + "正在为您服务")
					.setSound(null).setVibrate(new long[] { 0, 0, 0, 0 })
					.setContentIntent(contentIntent);
			// Notifying with a fixed id replaces the earlier notification, so repeated start
			// commands leave only one entry.
			notificationManager.notify(R.string.service_start,
					builder.build());
		}
	}

	/**
	 * 来电监听---------监听来电、接电话、挂电话
	 * 
	 */
	private boolean OFFHOOK = false;

	String host = "http://" + GlobalVariable.IM_IP + ":" + GlobalVariable.IM_PORT;

	private exPhoneCallListener myPhoneCallListener;

	private void initCallListener() {
		// Makes registration idempotent, because showNotification calls this on every start
		// command.
		if (myPhoneCallListener != null) {
			return;
		}
		myPhoneCallListener = new exPhoneCallListener();
		TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tpm.listen(myPhoneCallListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 *监听到未接电话后，显示View
	 */

	private void createCWMView(CallBean cb) {
		// The window is built and added only when no missed call is pending; while hashMiss is
		// non-empty, later calls reuse the existing views and only update their text.
		if (hashMiss.size() == 0) {
			cwm = (WindowManager) context.getApplicationContext()
					.getSystemService(Service.WINDOW_SERVICE);
			cparams = new WindowManager.LayoutParams();
			cparams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			cparams.alpha = 1;
			cparams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

			cparams.gravity = Gravity.TOP;
			cparams.height = StringUtil.dip2px(context, 190);
			cparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// This assignment overrides the TOP set above, so the 190 dp overlay sits at the
			// bottom of the screen.
			cparams.gravity = Gravity.BOTTOM;
			cview = LayoutInflater.from(context).inflate(
					R.layout.miss_call, null);
			tv_name = (TextView) cview.findViewById(R.id.miss_name);
			tv_date = (TextView) cview.findViewById(R.id.miss_date);
			iv_call = (ImageView) cview.findViewById(R.id.miss_call);
			iv_msg = (ImageView) cview.findViewById(R.id.miss_msg);
			iv_close = (ImageView) cview.findViewById(R.id.miss_close);
			tv_desc = (TextView) cview.findViewById(R.id.miss_desc);
			iv_close.setOnClickListener(l);
			iv_call.setOnClickListener(l);
			iv_msg.setOnClickListener(l);
			cwm.addView(cview, cparams);
		}
		
		topNumber = cb.getNumber();

		// A repeat miss from a number already pending swaps that number with the last entry in
		// mlist, so it becomes the shown call; for example [A, B, C] with a new miss from A
		// becomes [C, B, A].
		if (hashMiss.contains(cb.getNumber())) {
			int length = mlist.size();

			// 将该号码换到列表末尾
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).equals(cb.getNumber())) {
					String temp = mlist.get(i);
					mlist.set(i, mlist.get(length - 1));
					mlist.set(length - 1, temp);
					break;
				}
			}

		} else {
			hashMiss.add(cb.getNumber());
			hashCall.put(cb.getNumber(), cb);
			mlist.add(cb.getNumber());

		}
		tv_name.setText("未接：" + cb.getName());
		tv_date.setText(StringUtil.dateTool(cb.getDate()));
		getContactPeople(cb.getNumber());
		// Joins region, department and role with dashes, then trims trailing dashes left by empty
		// parts: "X-Y-" becomes "X-Y", "X--" becomes "X", and all three empty gives "".
		String str =cb.getQy()+ "-" + cb.getBmmc() + "-" + cb.getCz();
		if (str.endsWith("--")) {
			str = str.substring(0, str.length() - 2);
		} else if (str.endsWith("-")) {
			str = str.substring(0, str.length() - 1);
		}
		tv_desc.setText(str);

	}

	/**
	 * Refreshes the overlay for the call now at the end of mlist; unlike createCWMView, it shows
	 * the joined description without trimming dashes.
	 */
	private void setData(CallBean cb) {
		tv_name.setText("未接：" + cb.getName());
		tv_date.setText(StringUtil.dateTool(cb.getDate()));
		tv_desc.setText(cb.getQy() + "-" + cb.getBmmc() + "-" + cb.getCz());

	}

	/**
	 * ACTION_CALL dials at once rather than opening the dialer; FLAG_ACTIVITY_NEW_TASK is required
	 * because a service has no task to start the activity in. Without call permission, the
	 * SecurityException becomes a toast.
	 */
	private void makeCall(String phonenumber) {
		try {
			Uri uri = Uri.parse("tel:" + phonenumber);
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} catch (SecurityException e) {
			Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendMsg(String phonenumber) {
		try {
			Uri smsToUri = Uri.parse("smsto:" + phonenumber);
			// The smsto URI opens a message composer addressed to the number; nothing is sent by
			// this code.
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		} catch (SecurityException e) {
			Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each button acts on the last number in mlist. With more than one entry, it removes that
	 * number from all three collections and shows the new last entry; for example, calling from
	 * [A, B] dials B and leaves [A] on screen. With one entry, it removes the window and empties
	 * everything, so the next miss builds a fresh overlay.
	 */
	OnClickListener l = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.miss_call:
				if (mlist.size() > 1) {
					int i = mlist.size() - 1;
					// 拨打电话
					makeCall(mlist.get(i));
					Toast.makeText(context, "拨打电话" + mlist.get(i),Toast.LENGTH_SHORT).show();
					hashMiss.remove(mlist.get(i));
					hashCall.remove(mlist.get(i));
					mlist.remove(i);
					int m = mlist.size() - 1;
					setData(hashCall.get(mlist.get(m)));
				} else {
					if (cview != null) {

						// 拨打电话
						makeCall(mlist.get(0));
						Toast.makeText(context, "拨打电话" + mlist.get(0),
								Toast.LENGTH_SHORT).show();

						cwm.removeView(cview);
						mlist.clear();
						hashCall.clear();
						hashMiss.clear();
					}
				}
				break;
			case R.id.miss_msg:
				if (mlist.size() > 1) {
					int i = mlist.size() - 1;
					// 发送信息
					sendMsg(mlist.get(i));
					Toast.makeText(context, "发短信" + mlist.get(i),
							Toast.LENGTH_SHORT).show();
					hashMiss.remove(mlist.get(i));
					hashCall.remove(mlist.get(i));
					mlist.remove(i);
					int m = mlist.size() - 1;
					setData(hashCall.get(mlist.get(m)));
				} else {
					if (cview != null) {
						// 发送信息功能
						sendMsg(mlist.get(0));
						Toast.makeText(context, "发短信" + mlist.get(0),
								Toast.LENGTH_SHORT).show();
						cwm.removeView(cview);
						mlist.clear();
						hashCall.clear();
						hashMiss.clear();
					}
				}
				break;
			case R.id.miss_close:
				if (mlist.size() > 1) {
					int i = mlist.size() - 1;
					hashMiss.remove(mlist.get(i));
					hashCall.remove(mlist.get(i));
					mlist.remove(i);
					int m = mlist.size() - 1;
					setData(hashCall.get(mlist.get(m)));
				} else {
					if (cview != null) {
						cwm.removeView(cview);
						mlist.clear();
						hashCall.clear();
						hashMiss.clear();
					}
				}
				break;
			}
		}
	};

	/**
	 * 来电状态监听
	 * */
	public class exPhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v("来电显示", "number:" + incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 来电
				StringUtil.writeFileSdcard(Environment
						.getExternalStorageDirectory() + "/dh/inphone.txt",
						incomingNumber + "#", true);
				// Reset on each ring so the later IDLE branch can tell whether this call was
				// answered.
				OFFHOOK = false;

				XMPPHelper.IS_RING = true;

				// 查询数据库，获取来电联系人信息
				getContactPeople(incomingNumber);

				Log.v("incomming", "number:" + incomingNumber + "  name:" + name);
				missFlag = true;

				SharedPreferences sPreferences = context
						.getSharedPreferences("params", MODE_PRIVATE);
				Log.e("Tservice ringing--->", "ringing!!");

				String isComming = sPreferences.getString("IsComming", "1");
				String isLockComming = sPreferences.getString("IsLockShowComming", "1");
	/***********************************判断是否开启来电锁屏*********************/
				try{
					Log.e("Tservice ringing--->", "isLockComming!!     " + isLockComming);
					// The lock flow starts only for a number found in the contacts database and
					// when the IsLockShowComming preference is "1".
					if (!StringUtil.isEmpty(name) && isLockComming.equals("1")) {
						Log.e("Tservice ringing--->", "name" + name);
						
						Intent intent = new Intent(
								getBaseContext(),
								LockService.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplication().startService(intent);
						try {
							// This 200 ms sleep runs on the thread that delivers call-state
							// callbacks, so it delays the activity launch after the service start
							// and holds up later state events.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						StringUtil.writeFileSdcard(Environment
								.getExternalStorageDirectory()+  "/dh/testphone.txt",
								incomingNumber + "#", true);
						Intent i1 = new Intent(getBaseContext(),
								StartLockActivity.class);
						i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i1.putExtra("finish", "1");
						getApplication().startActivity(i1);
					}
				}catch(Exception e){
					// Any exception from the lock flow is appended to a file rather than rethrown,
					// so the caller card below can still be shown.
					StringUtil.writeFileSdcard(Environment
							.getExternalStorageDirectory() + "/dh/Exception.txt",
							e.toString() + "\n", true);
				}
				
			
				
		/*************************************来电悬浮窗************************************/
				if (name != null && !incomingFlag && !name.equals("")
						&& isComming.equals("1")) {
					toast = new TelephoneToast(context);
					toast.setData(name, incomingNumber, qy,department, cz,imagePath);
					toast.show();
					incomingFlag = true;
					wm = (WindowManager) context.getApplicationContext()
							.getSystemService(Service.WINDOW_SERVICE);
					params = new WindowManager.LayoutParams();
					params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					params.alpha = 1;
					params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
					params.gravity = Gravity.TOP;
					
					// The card takes one third of the screen height, for example 640 px on a 1920
					// px display.
					params.height = wm.getDefaultDisplay().getHeight() / 3;
					params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				
					lay = LayoutInflater.from(context).inflate(
							R.layout.make_call_show, null);
					ImageView mView01 = (ImageView)lay.findViewById(R.id.iv_head);
					// The placeholder head icon stays in place until the loader supplies the image
					// found at imagePath.
					mView01.setImageResource(R.drawable.person_head_icon);
					loader.loadImage(imagePath, mView01);
				    TextView close = (TextView) lay.findViewById(R.id.tv_close);
					close.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (lay != null) {
								wm.removeView(lay);
								lay = null;
								name = null;
								imagePath = "";
								incomingFlag = false;
							}
							Toast.makeText(context, "关闭",
									Toast.LENGTH_SHORT).show();

						}
					});
					TextView tv = (TextView) lay.findViewById(R.id.tv_name);
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText("" + name);
					TextView tv2 = (TextView) lay.findViewById(R.id.tv_number);
					tv2.setText("" + incomingNumber);
					TextView tv3 = (TextView) lay.findViewById(R.id.tv_bmmc);
					tv3.setText("" + department);
					TextView tv4 = (TextView) lay.findViewById(R.id.tv_zw);
					tv4.setText("" + cz);
					TextView tv_qy = (TextView) lay.findViewById(R.id.tv_qy);
					tv_qy.setText("" + qy);
					lay.setVisibility(View.VISIBLE);
					wm.addView(lay, params);
					lay.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							// xx and yy hold the touch offset inside the view from ACTION_DOWN; on
							// each move, the window is placed so that the same point stays under
							// the finger. For example, raw (500, 800) with offset (40, 30) gives x
							// 460 and y 770.
							rawX = event.getRawX();
							rawY = event.getRawY();
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								xx = event.getX();
								yy = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								params.x = (int) (rawX - xx);
								params.y = (int) (rawY - yy);
								if (lay != null && wm != null) {
									wm.updateViewLayout(lay, params);
								}
								break;
							case MotionEvent.ACTION_UP:
								break;

							}
							return true;
						}
					});
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 接听电话
				if (toast != null) {
					imagePath = "";
					toast.cancel();
				}
				if (lay != null) {
					lay.setVisibility(View.GONE);
					wm.removeView(lay);
					lay = null;
					name = null;
					imagePath ="";
					incomingFlag = false;
				}
				// Marks the call as answered, so the IDLE branch skips the missed-call check.
				OFFHOOK = true;

				break;
			case TelephonyManager.CALL_STATE_IDLE:

				// 挂断电话
				XMPPHelper.IS_RING = false;

				if (toast != null) {
					toast.cancel();
				}
				imagePath = "";
				// Removes the card only if it is still shown; the close button or OFFHOOK may
				// already have removed it.
				if (lay != null && incomingFlag) {
					lay.setVisibility(View.GONE);
					wm.removeView(lay);
					lay = null;
					name = null;
					imagePath = "";
					incomingFlag = false;
				}

				try {
					// Waits two seconds before reading the call log; this sleep also blocks the
					// callback thread.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A missed call means a ring that never reached OFFHOOK; getCalls returns at most
				// the newest call-log entry, whatever its number.
				if (!OFFHOOK && missFlag) {
					// 查询通话记录，判断是否第一条通话类型为未接电话
					List<CallBean> clist = getCalls(context, incomingNumber);
					Log.v("call size", clist.size() + "个");
					if (clist.size() > 0) {
						// Type 3 is CallLog.Calls.MISSED_TYPE; the region, department and role
						// looked up at ring time are copied onto the bean before it is displayed.
						if (clist.get(0).getType().equals("3")) {

							clist.get(0).setBmmc(department);
							clist.get(0).setCz(cz);
							clist.get(0).setQy(qy);

							// Only numbers that getCalls found in the local contacts get the
							// overlay and the TeleNotification.
							if (clist.get(0).isMember()) {
								createCWMView(clist.get(0));

								new TeleNotification(context, clist.get(0))
										.createNotification();

							}
						}
					}
					missFlag = false;
				}
				// Clears the caller fields so that a later unmatched number does not inherit this
				// caller's details, since getContactPeople assigns them only on a match.
				qy = "";
				department = "";
				cz = "";
				name = "";
				imagePath = "";
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	// 来电联系人信息
	public String name = null;
	public String department = null;
	public String cz = null;
	public String callnumber = null;
	private String qy = null;
	public String imagePath = "";

	/**
	 * Matches the number against either the DH or the CH column and takes the first row only; that
	 * row's CH value then keys the head-image lookup. Each call opens its own MyDB and closes it
	 * before returning.
	 */
	private void getContactPeople(String incomingNumber) {

		String[] searchColumn = new String[] { "DH", "XM", "CH", "BMMC", "CZ",
				"QY" };
		String selection = "(DH =? OR CH = ?)";
		dba = new MyDB(this);
		Log.e("incomming————", "number:" + incomingNumber);
		dba.open();
		Cursor c = dba.getContacts(searchColumn, selection, new String[] {
				incomingNumber, incomingNumber }, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			name = c.getString(c.getColumnIndex("XM"));
			department = c.getString(c.getColumnIndex("BMMC"));
			cz = c.getString(c.getColumnIndex("CZ"));
			String ch = c.getString(c.getColumnIndex("CH"));
			qy = c.getString(c.getColumnIndex("QY"));
			Cursor imageC = dba.queryConstantImage("userid = '" + ch + "' ");
			if (imageC.moveToFirst()) {
				imagePath = imageC.getString(imageC.getColumnIndex("userhead"));
			}
			imageC.close();
			Log.e("incomming", "number:" + incomingNumber + "  name:" + name);

		}
		c.close();
		dba.close();
	}

	/**
	 * Builds a long toast whose view is the app icon placed to the left of the default toast view,
	 * showing the current name and the number.
	 */
	protected void showFinishToast(String incomingNumber) {
		System.out.println("showToast");

		ImageView mView01 = new ImageView(this);
		LinearLayout lay = new LinearLayout(this);
		Toast toast = Toast.makeText(this, "姓名：" + name + " 号码:"
				+ incomingNumber, Toast.LENGTH_LONG);
		toast.setMargin(10, 20);
		View nextView;
		nextView = toast.getView();
		lay.setOrientation(LinearLayout.HORIZONTAL);
		mView01.setImageResource(R.drawable.ic_contactsplus);

		lay.addView(mView01);
		lay.addView(nextView);
		toast.setView(lay);
		toast.show();

	}

	/**
	 * Lists the package names of every activity that answers the HOME intent, meaning the
	 * installed launchers.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		// 属性
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	private boolean getIsShow() {
		return GlobalVariable.IS_SHOW;

	}

	/**
	 * Created when the service is constructed, so it runs on the main thread; the polling thread
	 * sends 0 to show the floating icon and 1 to hide it, because view visibility must change on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				floatView.setVisibility(View.VISIBLE);
				break;
			case 1:
				floatView.setVisibility(View.GONE);

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Reports true when the package of the top running task is one of the launchers from getHomes.
	 */
	private boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * Polls every 100 ms and stops only when interrupted; each pass calls isHome twice, once for
	 * the log line and once for the check.
	 */
	private void listenActivity() {
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);

						Log.v("isShow2", "isHome:" + isHome() + "   isShow:"
								+ GlobalVariable.IS_SHOW + " flag:"
								+ flag);

						if (isHome()) {

							handler.sendEmptyMessage(0);

						} else {

							handler.sendEmptyMessage(1);

						}

					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			};
		}.start();
	}

	private FloatView floatView = null;

	private WindowManager windowManager = null;
	private LayoutParams windowManagerParams = null;

	private void createView() {

		// 创建浮动窗口设置布局参数的对象
		floatView = new FloatView(getApplicationContext());
		floatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TService.this,
						ContactsPlusActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
		});
		floatView.setImageResource(R.drawable.ic_contactsplus);
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Service.WINDOW_SERVICE);
		// This is the shared GlobalVariable.windowParams object itself, so the settings below
		// change it for every other user of that object.
		windowManagerParams = GlobalVariable.windowParams;
		// 设置window type
		windowManagerParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		// 设置图片格式，效果为背景透明
		windowManagerParams.format = 1;

		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗显示的停靠位置为左上角
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity

		windowManagerParams.x = 0;
		// With LEFT|TOP gravity, these values put the icon 200 px below the top-left corner.
		windowManagerParams.y = 200;
		// 设置悬浮窗口长宽数据
		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		if (flag == 0) {
			windowManager.addView(floatView, windowManagerParams);
		}
		flag = 1;

		// Starts a new polling thread on each call, even when the icon was already added.
		listenActivity();
	}

	public List<CallBean> getCalls(Context context, String innumber) {
		List<CallBean> list = new ArrayList<CallBean>();
		List<CallBean> glist = new ArrayList<CallBean>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Uri callUri = Uri.parse("content://call_log/calls");
		ContentResolver resolver = context.getContentResolver();
		String s = "number = '" + innumber + "'";
		Cursor dataCursor = null;
		try {
			// The sort order carries "limit 1", so at most one row comes back: the newest call-log
			// entry for any number. If the call-log permission is missing, a toast is shown and an
			// empty list is returned.
			dataCursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
					Calls.NUMBER, Calls.DATE, Calls.TYPE, Calls.CACHED_NAME },
					null, null, "date desc  limit 1");
		} catch (SecurityException e) {
			Toast.makeText(context, "应用没有获取读取通话记录的权限", Toast.LENGTH_SHORT)
					.show();
			return list;
		}
		if (dataCursor != null) {
			if (dataCursor.moveToFirst()) {
				do {
					CallBean call = new CallBean();
					String number = dataCursor.getString(0);
					long date = dataCursor.getLong(1);
					int type = dataCursor.getInt(2);
					String name = dataCursor.getString(3);

					call.setNumber(number);
					// Stores the call time as a "yyyy-MM-dd HH:mm:ss" string instead of epoch
					// milliseconds.
					call.setDate(sdf.format(new Date(date)));
					call.setType(type + "");
					call.setName(name);
					list.add(call);
				} while (dataCursor.moveToNext());

			}
			dataCursor.close();

		}

		try {
			dba.open();
			for (int i = 0; i < list.size(); i++) {

				// A number found in the local database gets its name plus the app name in brackets
				// and is marked as a member; any other number is shown as its digits and marked as
				// not a member.
				String name = dba.getContactsNameByAll(list.get(i).getNumber());
				if (!name.equals("") && name != null) {
					name = name + "(" + GlobalVariable.APPNAME
							+ ")";
					list.get(i).setMember(true);
				} else {
					name = list.get(i).getNumber();
					list.get(i).setMember(false);
				}

				list.get(i).setName(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {

				dba.close();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	// 通知显示

	private void notificationShow(Context ctx, String strContent) {
		try {
			SimpleDateFormat yy = new SimpleDateFormat("HHmmss");
			Date currentdate = new Date(System.currentTimeMillis());
			// The id comes from the current time as HHmmss, for example 14:05:09 gives 140509; it
			// falls back to 2016 if parsing fails. The same value serves as the PendingIntent
			// request code.
			int nid = 2016;
			try {
				nid = Integer.parseInt(yy.format(currentdate));
			} catch (Exception e) {
			}
			String myContent = strContent;

			Intent resultIntent = new Intent(AVOSCloud.applicationContext, WelcomeActivity.class);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext,
					nid, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					AVOSCloud.applicationContext).setSmallIcon(R.drawable.ic_contactsplus)
					.setContentTitle(GlobalVariable.APPNAME)
					.setContentText(myContent).setTicker(myContent);
			mBuilder.setContentIntent(resultPendingIntent);
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			int mNotificationId = nid;
			NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Nothing is posted when the content is empty.
			if (!StringUtil.isEmpty(myContent)) {
				mNotifyMgr.notify(mNotificationId, mBuilder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
