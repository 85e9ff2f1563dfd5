/*
 * Routes each broadcast by its action string. Boot and restart actions start the background, push
 * and weather services and post a push-style notification. An outgoing call looks up the dialed
 * number in the local contacts database; on a match, if the "IsCallShow" preference allows, it
 * shows a toast and a draggable overlay window with the contact's details and photo. App lifecycle
 * actions store a state through ParamMng, and voice-message actions dial or open SMS and cancel
 * the matching notification. The overlay view, window manager, call flag and call context are
 * static, so a later receiver instance can remove an overlay an earlier one added.
 */
package com.ixronix.ContactsPlus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avospush.notification.NotificationCompat;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.weather.WeatherService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class StartBroadcastReceiver extends BroadcastReceiver {
	
	// 开机自启
	private static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	
	// 拨打电话
	private static final String ACTIONOUTCALL = "android.intent.action.ACTION_NEW_OUTGOING_CALL";
	
	/**
	 * Overlay currently attached to wm; null means none is shown, and every removal path checks it
	 * before calling removeView.
	 */
	public static View lay;
	
	/**
	 * Handled exactly like boot completion, restarting the same three services.
	 */
	private static final String RESTRART = "com.ixronix.tservice.destroy";
	
	/**
	 * Set at the start of every onReceive; makeCall, sendMsg and the call listener show their
	 * toasts and start activities with it.
	 */
	Context context;
	TService tservice;
	
	/** 数据库路径 */
    public static final String AUTHORITY = "/data/data/com.ixronix.ContactsPlus/databases";
    /** 数据库 */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/contactdatabase");
    /** 是否来电 */
	public static boolean isCall = false;
	
	// 推荐
	private static final String NOTICE = "com.ixronix.ContactsPlus.Notice";
	
	/** 应用退出 */
    public static final String ACTIONDESTROY = "com.ixronix.ContactsPlus.DESTROY";
    /** 应用暂停 */
    public static final String ACTIONPAUSE = "com.ixronix.ContactsPlus.PAUSE";
    /** 应用恢复 */
    public static final String ACTIONREGAIN = "com.ixronix.ContactsPlus.REGAIN";
    /** 退出除推送以外的服务 */
    public static final String All_FINISH = "com.ixronix.ContactsPlus.FINISH";
    
	/** 流量推荐 */
    public static final String FLOW_NOTICE = "com.ixronix.flow.Notice";
    /** 流量记录 */
    public static final String FLOW_RECORD = "com.ixronix.flow.Record";
	
	private static final String TAG = "PhoneStatReceiver";
	/** 语音短信拨打 */
    public static final String MAKE_CALL = "com.ixronix.miss.makecall";
    /** 语音短信发送 */
    public static final String SEND_MSG = "com.weihze.miss.sendmsg";
	
    /**
     * Context of the most recent outgoing-call broadcast; getContactPeople, ShowCall and
     * showFinishToast depend on the outgoing-call branch having stored it first.
     */
    public static Context context1;
    
    // wm为窗口管理器，用来添加或者删除某个View
	public static WindowManager wm;
    // 为了让悬浮窗口可以显示在其他应用程序上面，需要给它设置一个LayoutParams参数
    public WindowManager.LayoutParams params;
    // rawX是触摸位置的原始X坐标
	float rawX;
	/**
	 * Last raw screen coordinates seen by the overlay's touch listener.
	 */
	float rawY;
	// 记录按下时手指在view上的位置
	float xx = 0;
	/**
	 * Finger offset inside the overlay at press time, subtracted during drags so the grab point
	 * stays under the finger.
	 */
	float yy = 0;
	/**
	 * Filled by getContactPeople from the matched contact row; a null name means no contact
	 * matched, and ShowCall then shows nothing.
	 */
	public String name = null;
	public String CZ = null;
	public String BMMC = null;
	private String qy = null;
	public String imagePath = "";
	String host = "http://" + GlobalVariable.IM_IP + ":"
			+ GlobalVariable.IM_PORT;
	
	private MyDB dba;
	Thread thread;
	private ImageLoader loader;
	private TelephoneToast toast;
	String phoneNumber = "";
	/**
	 * Built with the thread that constructs the receiver, so its messages run on that thread's
	 * looper; only message 0 is used, as the delayed overlay cleanup.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (lay != null && !isCall) {
					XMPPHelper.IS_RING = false;
					wm.removeView(lay);
					name = null;
					lay = null;
					imagePath = "";
					isCall = false;
				}
				if (isCall) {
					isCall = false;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each branch compares the action string against known constants; any action not listed falls
	 * through to the final else.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.d(TAG, "onReceive");
		if (intent.getAction().equals(ACTION) || intent.getAction().equals(RESTRART)) {// 开机自启动
			System.out.println("android.intent.action.BOOT_COMPLETED");
			//启动服务
			Intent serviceIntent = new Intent("android.intent.action.RUN");
			serviceIntent.setClass(context, TService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serviceIntent);
			
			//启动推送服务
			Log.v(TAG, "restart tservice");
			Intent pushService = new Intent("android.intent.action.RUN");
			pushService.setClass(context, PushService.class);
			pushService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(pushService);
			
			//启动天气服务
			Intent weatherIntent = new Intent(context,WeatherService.class);
			context.startService(weatherIntent);
			
			//显示一条开机自启动推荐
			notificationShow(context, intent);
		} else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 去电
			
			// The number exactly as dialed, with no normalization before the database lookup.
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);// 获得播出去的电话
			
			// Stored before ShowCall because the lookup and the overlay both read the static
			// context1 rather than the parameter.
			context1 = context;
			System.out.println("call OUT:" + phoneNumber);
			Log.i(TAG, "call OUT:" + phoneNumber);

			
			 // Database or window errors from ShowCall are caught here, so the cleanup message
			 // below is still scheduled.
			 try { 
			 	//显示拨打电话提示界面
				 ShowCall(""+phoneNumber, context);
			 } catch (Exception e)//readDB异常捕获
			 { 
			 	e.printStackTrace();
				 
			 }
			 
			// Ten seconds later message 0 runs. Right after a show isCall is still true, so that
			// message only clears the flag and the overlay remains until closed or removed by a
			// later broadcast.
			handler.sendEmptyMessageDelayed(0,10000);
		} else if(intent.getAction().equals(NOTICE)){
			//显示推荐
			notificationShow(context, intent);
		} else if (intent.getAction().equals(FLOW_NOTICE)) {
			//显示流量推荐
			notificationShow(context, intent);
		} else if (intent.getAction().equals(FLOW_RECORD)) {
			//流量记录
			notificationShow(context, intent);
		} else if (intent.getAction().equals(ACTIONDESTROY)) {
			// 应用退出 
			try {
				//显示退出
				notificationShow(context, intent);
				//初始化参数并存储
				ParamMng param=new ParamMng(context);
				param.init();
				param.SetPhoneState(ACTIONDESTROY);
				//退出应用并启动守护进程
				Intent closeIntent = new Intent("android.intent.action.RUN");
				closeIntent.setClass(context, DService.class);
				closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(closeIntent);
			} catch (Exception e) {
				Log.d(TAG, "JSONException: " + e.getMessage());
			}
		} else if (intent.getAction().equals(ACTIONPAUSE)) {
			// 应用暂停
			ParamMng param=new ParamMng(context);
			param.init();
			param.SetPhoneState(ACTIONPAUSE);
			// Only finishes when the receiving context is itself an Activity; otherwise storing
			// the state is the only effect.
			if (context instanceof Activity) {
				((Activity)context).finish();
			}
		} else if (intent.getAction().equals(ACTIONREGAIN)) {
			// 应用恢复
			ParamMng param=new ParamMng(context);
			param.init();
			param.SetPhoneState(ACTIONREGAIN);
		} else if (intent.getAction().equals(All_FINISH)) {
			// 应用退出保留推送服务
			if (context instanceof Activity) {
				((Activity)context).finish();
			}
		} else if (intent.getAction().equals(MAKE_CALL)) {
			//语音短信拨打
			String phone1 = intent.getStringExtra("phone");
			// The cancelled id comes from getNumber on the same extra, so it falls back to 123
			// when the extra cannot be parsed.
			makeCall(phone1);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(getNumber(phone1));
		} else if (intent.getAction().equals(SEND_MSG)) {
			//语音短信发送
			String phone2 = intent.getStringExtra("phone");
			sendMsg(phone2);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(getNumber(phone2));
		} else {
			// Any unrecognized action restarts the services, cancels the toast and applies the
			// same overlay removal rules as message 0.
			System.out.println("去电：" + "else");
			//启动服务
			Intent serviceIntent = new Intent("android.intent.action.RUN");
			serviceIntent.setClass(context, TService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serviceIntent);
			
			//推送服务
			Intent pushService = new Intent("android.intent.action.RUN");
			pushService.setClass(context, PushService.class);
			pushService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(pushService);
			
			if(toast != null){
				toast.cancel();
				imagePath = "";
			}
			if (lay != null && !isCall) {
				XMPPHelper.IS_RING = false;
				wm.removeView(lay);
				name = null;
				lay = null;
				imagePath = "";
				isCall = false;
			}
			if (isCall) {
				isCall = false;
			}
		}
	}

	/**
	 * 显示提醒
	 * @param context
	 * @param intent
	 */
	private void notificationShow(Context context, Intent intent) {
		try {
			// The time of day becomes an int used as both request code and notification id. For
			// example, 09:05:07 formats to "090507" and parses to 90507. Notifications posted in
			// different seconds keep separate ids, while two in the same second share one, and the
			// later replaces the earlier.
			SimpleDateFormat y = new SimpleDateFormat("HHmmss");
			Date currentdate = new Date(System.currentTimeMillis());
			// Fallback id if the formatted time does not parse.
			int time = 2016;
			try {
				time = Integer.parseInt(y.format(currentdate));
			} catch (Exception e) {
			}
			// Throws when the extra is missing or not JSON; the outer catch then swallows it and
			// no notification is posted.
			JSONObject json = new JSONObject(intent.getExtras().getString(
					"com.avos.avoscloud.Data"));
			Log.v("json", json + "__");
			String message = json.getString("alert");

			// Built from AVOSCloud.applicationContext instead of the receiver's context, so the
			// push library must already be initialized.
			Intent resultIntent = new Intent(AVOSCloud.applicationContext,
					WelcomeActivity.class);
			resultIntent.putExtra("com.avoscloud.push", 1);
			resultIntent.putExtra("com.ixronix.Data",
					intent.getExtras().getString("com.avos.avoscloud.Data"));
			// FLAG_UPDATE_CURRENT with a per-second request code keeps one PendingIntent per
			// second and refreshes its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					AVOSCloud.applicationContext, time, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					AVOSCloud.applicationContext);
			mBuilder.setSmallIcon(R.drawable.ic_contactsplus);
			mBuilder.setContentTitle(AVOSCloud.applicationContext
					.getResources().getString(R.string.app_name));
			mBuilder.setContentText(message);
			mBuilder.setTicker(message);

			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			int mNotificationId = time;
			// Gets an instance of the NotificationManager service
			NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			if (!StringUtil.isEmpty(message)) {
				mNotifyMgr.notify(mNotificationId, mBuilder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the first four characters and parses the rest. For example, "00001234" gives "1234",
	 * which becomes 1234. A null, shorter, non-numeric or int-overflowing value leaves the
	 * fallback 123.
	 */
	private int getNumber(String phone) {
		int flag = 123;
		try {
			phone = phone.substring(4);
			flag = Integer.parseInt(phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Idle cancels the toast. Offhook also removes the overlay under the same isCall rule as
	 * message 0. The number it logs is the receiver's stored outgoing number, not incomingNumber.
	 */
	public class exPhoneCallListener extends PhoneStateListener  
	{  
	@Override  
	public void onCallStateChanged(int state, String incomingNumber)  
	{  
	Log.v("来电显示", "number:" + phoneNumber);
	switch(state)  
	{  
	case TelephonyManager.CALL_STATE_IDLE:  
	if(toast != null){
		imagePath = "";
		  toast.cancel();
	}
	Toast.makeText(context, "idle", Toast.LENGTH_SHORT).show();
	break;  
	case TelephonyManager.CALL_STATE_RINGING:  
	Toast.makeText(context, "ringing", Toast.LENGTH_SHORT).show();
	break;  
	case TelephonyManager.CALL_STATE_OFFHOOK:  
		if(toast != null){
			imagePath = "";
			toast.cancel();
		}
		if (lay != null && !isCall) {
			XMPPHelper.IS_RING = false;
			wm.removeView(lay);
			name = null;
			lay = null;
			imagePath = "";
			isCall = false;
		}
		if (isCall) {
			isCall = false;
		}
	Toast.makeText(context, "offhook", Toast.LENGTH_SHORT).show();  
	break;  
	default:  
	break;  
	}  
	super.onCallStateChanged(state, incomingNumber);  
	}  
	} 
	
	/**
	 * 显示拨打电话浮动界面
	 */
	public void ShowCall( String CallNumber,Context context) {
		// IS_RING is set before the lookup, so it stays true even when no overlay ends up shown.
		loader = ImageLoader.getInstance();
		XMPPHelper.IS_RING = true;
		getContactPeople(CallNumber);
		SharedPreferences sp = context.getSharedPreferences("params", Context.MODE_PRIVATE);
		
		// The default "1" means the overlay shows unless the preference was explicitly set to
		// another value.
		String isSendShow = sp.getString("IsCallShow", "1");//取出键值：值  
		if(name != null&&isSendShow.equals("1")){
		toast = new TelephoneToast(context);
		toast.setData(name, CallNumber,qy, BMMC, CZ, imagePath);
		toast.setTimeup(5);
		toast.show();
		
		isCall = true;
		// Any previous overlay is detached before the static field is overwritten; otherwise it
		// would stay attached with no reference left to remove it.
		if (lay != null) {
			wm.removeView(lay);
			lay = null;
		}
		// Taken from the application context of context1 rather than the parameter.
		wm = (WindowManager) context1.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		params = new WindowManager.LayoutParams();
		// Not focusable, so key input still goes to the window behind. Not touch-modal, so touches
		// outside the overlay pass through.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.type=2007;
		params.format=1;
		params.gravity = Gravity.TOP;
		// Height is a third of the display, for example 640 px on a 1920 px tall screen.
		params.height = wm.getDefaultDisplay().getHeight()/3;    
		params.width =WindowManager.LayoutParams.MATCH_PARENT;
		LayoutInflater factory=LayoutInflater.from(context1);   
		lay = (View)factory.inflate(R.layout.make_call_show, null);
		ImageView mView01 = (ImageView) lay.findViewById(R.id.iv_head);
		// The placeholder head icon shows until the loader fills in the image at imagePath, which
		// may be empty.
		mView01.setImageResource(R.drawable.person_head_icon);
		loader.loadImage(imagePath, mView01);
		TextView close = (TextView) lay .findViewById(R.id.tv_close);
		// Clears the same fields as the other removal paths, but removes the overlay regardless of
		// isCall.
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (lay != null) {
					wm.removeView(lay);
					lay = null;
					name = null;
					imagePath = "";
					isCall = false;
				}
				Toast.makeText(context1, "关闭", Toast.LENGTH_SHORT).show();
			}
		});
		LinearLayout layout = (LinearLayout) lay .findViewById(R.id.ll_info);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				(wm.getDefaultDisplay().getWidth()/3)*2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = (TextView) lay.findViewById(R.id.tv_name);
		tv.setTextColor(context1.getResources().getColor(R.color.white));
		// String concatenation shows a null field as the text "null"; BMMC, CZ and qy can be null
		// even when a name matched.
		tv.setText(""+name);
		TextView tv2 = (TextView) lay.findViewById(R.id.tv_number);
		tv2.setText(""+CallNumber);
		TextView tv3 = (TextView) lay.findViewById(R.id.tv_bmmc);
		tv3.setText(""+BMMC);
		TextView tv4 = (TextView) lay .findViewById(R.id.tv_zw);
		tv4.setText(""+CZ);
		TextView tv_qy = (TextView) lay .findViewById(R.id.tv_qy);
		tv_qy.setText(""+qy);
		//显示      
		wm.addView(lay, params); 
		lay.setOnTouchListener(new View.OnTouchListener() {  
			
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {  
		            	rawX = event.getRawX();  
		        		rawY = event.getRawY();  
		                switch (event.getAction()) {  
		                case MotionEvent.ACTION_DOWN:  
		                    // 获取相对View的坐标，即以此View左上角为原点  
		                    xx = event.getX();  
		                    yy = event.getY();  
		                    break;  
		                case MotionEvent.ACTION_MOVE:  
		                	// The view's window position follows the finger minus its press
		                	// offset. With a press at x 30 inside the view and raw x 200, params.x
		                	// becomes 170.
		                	params.x = (int) (rawX - xx );  
		        			params.y = (int) (rawY - yy);  
		        			if (wm != null && lay != null) {  
		        				wm.updateViewLayout(lay, params);  
		        			}
		                    break;  
		                default:
		                    break;  
		                }  
		                // Returning true consumes ACTION_DOWN, which is needed for the later
		                // ACTION_MOVE events to reach this listener.
		                return true;  
		            }  
		        }); 
		}
	}
	


	private void getContactPeople(String CallNumber) {
		String[] columns = { "DH","XM","CH", "CZ", "BMMC","QY" };
		// Matches the number against either the DH or the CH column.
		String selection = "(DH =? OR CH = ?)";
		dba = new MyDB(context1);
		// Null is replaced with "" so the selection arguments contain no null.
		if(CallNumber == null)
			CallNumber = "";
		// MyDB is opened and closed through static calls around the whole lookup, including the
		// image query.
		MyDB.open();
		Cursor c = dba.getContacts(columns, selection, new String[] {CallNumber,CallNumber} , null);
		// Only the first matching row is used. With no match, the contact fields keep their
		// previous values.
		if (c.getCount() != 0) {
			 c.moveToFirst();
                 name=c.getString(c.getColumnIndex("XM"));
                 BMMC = c.getString(c.getColumnIndex("BMMC"));
                 CZ = c.getString(c.getColumnIndex("CZ"));
                 String ch = c.getString(c.getColumnIndex("CH"));
                 qy = c.getString(c.getColumnIndex("QY"));
                 // The row's CH value is spliced into the selection text as userid. imagePath
                 // changes only if an image row exists.
                 Cursor imageC = dba.queryConstantImage("userid = '"+ch+"' ");
     			if (imageC.moveToFirst()) {
     				imagePath = imageC.getString(imageC.getColumnIndex("userhead"));
     			}
     			imageC.close();
		}
		c.close();
		MyDB.close();
	}
	
	@SuppressLint("ShowToast")
	protected void showFinishToast(String incomingNumber) {
		ImageView mView01 = new ImageView(context1);
		LinearLayout lay = new LinearLayout(context1);
		//显示吐丝   
		Toast toast = Toast.makeText(context1, "姓名" + name + " 电话:" +incomingNumber, 1000); 
		toast.setMargin(10, 20);
		View textView = toast.getView();
		lay.setOrientation(LinearLayout.HORIZONTAL);
		mView01.setImageResource(R.drawable.ic_contactsplus); 
		lay.addView(mView01);
		lay.addView(textView );
		toast.setView(lay);
		toast.show();
	}
	
	/**
	 * 拨打电话
	 * @param phonenumber
	 */
	private void makeCall(String phonenumber) {
		try {
			Uri uri = Uri.parse("tel:" + phonenumber);
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (SecurityException e) {
			Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * 发送短信
	 * @param phonenumber
	 */
	private void sendMsg(String phonenumber) {
		try {
			// ACTION_SENDTO with an smsto: URI opens a messaging screen addressed to the number
			// rather than sending directly.
			Uri smsToUri = Uri.parse("smsto:" + phonenumber);  
	         Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri); 
	         mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         context.startActivity(mIntent); 
		} catch (SecurityException e) {
			Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT).show();
		}
	}
}
