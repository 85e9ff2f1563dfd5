/*
 * Runs as a background service that, each time it is created or started, empties the local tables
 * t_ryxx and t_tzxx, overwrites the stored parameters with a fixed marker text, and posts a
 * status-bar notification saying so. showNotification drives the wipe by calling destroydatabase
 * before it builds the notification, so the wipe and the notification always happen together. A
 * fresh start runs both onCreate and onStart, so the wipe runs twice. onStart also schedules a
 * runnable that reposts itself every second on the main handler until onDestroy removes it and
 * cancels the notification.
 */
package com.ixronix.ContactsPlus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avospush.notification.NotificationCompat;
import com.ixronix.dhjgjt.R;

public class DService extends Service { 
	private static final String TAG = "DService";
    private NotificationManager notificationManager;
	private Context context; 
	private WindowManager wm;
	private WindowManager.LayoutParams params;
    private LinearLayout lay;
    private TextView tv;

    private MyDB dba;
	ParamMng param ;

	float xx=0;
	float yy=0;
	float rawX;
	float rawY;
	
	public String name = null; 
	public String department = null;
	public String callnumber = null;

	/**
	 * Fetches the window service through the application context and caches it in wm. It relies on
	 * onCreate having assigned context first; before that, context is null and this call throws.
	 */
	public WindowManager getWindowManager(){
		wm= (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
		return wm;
	}

	public static final String AUTHORITY = "/data/data/com.ixronix.ContactsPlus/databases";
	public static final Uri CONTENT_URI = 
	        Uri.parse("content://" + AUTHORITY + "/contactdatabase");

 
	@Override 

	public void onCreate() { 
		Log.d(TAG, "============> DService.onCreate");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// showNotification uses this directly rather than the context field, so it can run before
		// context is assigned on the next line.
		showNotification();
		
		context =this; 

		super.onCreate(); 
    }
	
	private static boolean incomingFlag = false;
	private Handler objHandler = new Handler ();
	private int intCounter=0;
	/**
	 * The runnable only reposts itself after 1000 ms, so once posted it keeps firing once a second
	 * until onDestroy removes it.
	 */
	private Runnable mTasks = new Runnable() {
	     @Override
	     public void run() {
	         // 每秒重新调度自身
	         objHandler.postDelayed(mTasks, 1000);
	     }
	};
    
	@Override 
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "============> DService.onStart");
		// Each start repeats the wipe and reposts the notification under the same id, which
		// replaces the earlier one.
		showNotification();
		
		// A second start adds another chain of posts. removeCallbacks in onDestroy drops every
		// pending post of mTasks, so all chains stop together.
		objHandler.postDelayed(mTasks, 1000); // 1秒后启动轮询
		super.onStart(intent, startId);
	} 

	public class LocalBinder extends Binder {  
        public DService getService() {  
            return DService.this;  
        }  
    }  
    @Override  
    public IBinder onBind(Intent intent) {
		Log.i(TAG, "============> DService.onBind");  
    	
        return null;  
    }  
    @Override  
    public boolean onUnbind(Intent intent) {
		Log.i(TAG, "============> DService.onUnbind");  

        return false;  
    }  
    @Override  
    public void onRebind(Intent intent) {  
		Log.i(TAG, "============> DService.onRebind");  
    }  

    @Override
    public void onDestroy() {
		Log.i(TAG, "============> DService.onDestroy");
        // Cancel the persistent notification.
        notificationManager.cancel(R.string.service_start);

        objHandler.removeCallbacks(mTasks);

        super.onDestroy();
    }
    
	
	    
    private void showNotification() {
        // In this sample, we'll use the same text for the ticker and the expanded notification
    	String Info = GlobalVariable.APPNAME+"已销毁";
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.ic_contactsplus,Info,
                System.currentTimeMillis());
    	        
        // The wipe runs here, while the notification is being built, so every call clears the data
        // before the user is shown the message.
        this.destroydatabase();

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, ContactsPlusActivity.class);
        // The FLG extra set to 1 is passed to ContactsPlusActivity when the user taps the
        // notification.
        intent.putExtra("FLG", 1); 
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Set the info for the views that show in the notification panel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        
        // setDefaults is called twice, and the later call wins. The notification therefore uses
        // only sound and lights, not the full default set.
        builder.setTicker(Info)
		       .setContentTitle(""+GlobalVariable.APPNAME)
		       .setSmallIcon(R.drawable.ic_contactsplus)
		       .setDefaults(Notification.DEFAULT_ALL)
		       .setWhen(System.currentTimeMillis())
		       .setContentText(GlobalVariable.APPNAME+"已销毁")
		       .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
		       .setContentIntent(contentIntent);
        // Send the notification.
        notificationManager.notify(R.string.service_start, builder.build());  
    }
    
    private void destroydatabase(){
        dba = new MyDB(this);  
        dba.open();
        dba.clearAll("t_ryxx");
        dba.clearAll("t_tzxx");
        dba.close();
		    
	    param = new ParamMng(this);
	    param.init();
	    param.refresh();

	    param.SetXM("已销毁");
	    param.SetJGBM("已销毁");
	    param.SetJGMC("已销毁");
	    param.SetJTBM("已销毁");
	    param.SetJTMC("已销毁");
	    param.SetTIME("已销毁");
		param.SetWEBCOUNT("已销毁");
		param.SetPhoneNumber("已销毁");
		param.SetCOUNT("已销毁");
		param.set_params("0.0.0.0", "0", "url");
		
    	Log.i(TAG, "============> 已销毁");  
    }


	/**
	 * Lays out the app icon to the left of the toast's own text view in a horizontal row. The text
	 * joins the name field with the given number; if name is still null, the text reads "null".
	 */
	protected void showFinishToast(String incomingNumber) {  
	       ImageView imageView = new ImageView(this);

		   LinearLayout lay = new LinearLayout(this);
	       //创建Toast消息对象  
	       Toast toast = Toast.makeText(this, "姓名："+this.name +" 号码:"+incomingNumber,Toast.LENGTH_LONG);  
	       toast.setMargin(10,20);  
	       View vi = toast.getView();
           lay.setOrientation(LinearLayout.HORIZONTAL);

  		   imageView.setImageResource(R.drawable.ic_contactsplus);
           lay.addView(imageView); 
           lay.addView(vi);  

           toast.setView(lay);
	       
	       toast.show();  
  } 
}
