/*
 * Posts a missed-call notification with a custom layout showing the caller's name, a line joined
 * from getQy, getBmmc and getCz, and the call time. It also has call and message buttons that send
 * broadcasts carrying the number. One createNotification uses the CallBean given to the
 * constructor, the other the one passed in. Both post under a number-derived ID, so a later
 * notification for the same number replaces the earlier one.
 */
package com.ixronix.ContactsPlus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixronix.T9.CallBean;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

public class TeleNotification {
    private CallBean cb;
	private String phone;
    private Context context;

	public TeleNotification(Context context,CallBean cb) {
		this.context=context;
		this.cb=cb;
    }

	public void createNotification() {
    	RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.tele_notification_view);
    	contentView.setTextViewText(R.id.tv_name, "未接： "+cb.getName());
    	contentView.setTextViewText(R.id.tv_bmmc, getBmmc(cb));
    	contentView.setTextViewText(R.id.tv_time, StringUtil.dateTool(cb.getDate()));
    	// The two buttons broadcast different actions, each with the caller's number as the
    	// "phone" extra.
    	contentView.setOnClickPendingIntent(R.id.iv_call, getPendingIntent("com.ixronix.miss.makecall"));
    	contentView.setOnClickPendingIntent(R.id.iv_msg, getPendingIntent("com.weihze.miss.sendmsg"));
    	
    	// Tapping the body fires the empty broadcast from getPendingIntent(""), and setAutoCancel
    	// removes the notification when it is tapped.
    	NotificationCompat.Builder mBuilder =
    		    new NotificationCompat.Builder(context)
    		    .setSmallIcon(R.drawable.ic_contactsplus)
    		    .setContentTitle("示例集团未接提示")
				.setContentText("示例集团")
    		    .setTicker(cb.getName()+"来电未接")
    		    .setAutoCancel(true)
    		    .setContent(contentView) 
    		    .setContentIntent(getPendingIntent(""));
    	
    	Notification notification = mBuilder.build();
		// The ID comes from getNumber, so numbers with the same digits after the fourth share one
		// notification slot.
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(ns);
		// 建立通知
		mNotificationManager.notify(getNumber(cb.getNumber()), notification);
    }
    
    /**
     * The text and the button intents both come from the CallBean given as the argument.
     */
    public void createNotification(CallBean cb) {
    	RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.tele_notification_view);
    	contentView.setTextViewText(R.id.tv_name, "未接： "+cb.getName());
    	contentView.setTextViewText(R.id.tv_bmmc, getBmmc(cb));
    	contentView.setTextViewText(R.id.tv_time, StringUtil.dateTool(cb.getDate()));
    	
    	contentView.setOnClickPendingIntent(R.id.iv_call, getPendingIntent("com.ixronix.miss.makecall", cb.getNumber()));
    	contentView.setOnClickPendingIntent(R.id.iv_msg, getPendingIntent("com.weihze.miss.sendmsg", cb.getNumber()));
    	
    	NotificationCompat.Builder mBuilder =
    		    new NotificationCompat.Builder(context)
    		    .setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("示例集团未接提示")
				.setContentText("")
    		    .setTicker(cb.getName()+"来电未接")
    		    .setAutoCancel(true)
    		    .setContent(contentView) 
    		    .setContentIntent(getPendingIntent(""));
    	
    	Notification notification = mBuilder.build();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(ns);
		// 建立通知
		mNotificationManager.notify(getNumber(cb.getNumber()), notification);
    }
    
    /**
     * An empty action discards the intent built above and returns a broadcast of a blank Intent
     * with request code 0 instead. FLAG_CANCEL_CURRENT replaces any earlier one, and the result
     * serves as the notification body's tap target.
     */
    private PendingIntent getPendingIntent(String action) {
    	Intent i = new Intent();
    	i.setAction(action);
    	i.putExtra("phone", cb.getNumber());
    	
    	// The request code is derived from the number, and FLAG_UPDATE_CURRENT keeps the
    	// "phone" extra current.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getNumber(cb.getNumber()), i, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	if (action.equals("")){
    		pendingIntent = PendingIntent.getBroadcast(context, 0,
    				new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
    	}
    	return pendingIntent;
    }
    
    /**
     * Works like the one-argument version, but takes the number from the phone argument rather
     * than the constructor's CallBean.
     */
    private PendingIntent getPendingIntent(String action,String phone) {
    	Intent i = new Intent();
    	i.setAction(action);
    	i.putExtra("phone", phone);
    	
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getNumber(phone), i, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	if (action.equals("")){
    		pendingIntent = PendingIntent.getBroadcast(context, 0,
    				new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
    	}
    	return pendingIntent;
    }
    
    private String getBmmc(CallBean cb){
    	// Empty trailing parts are trimmed: "A-B-" becomes "A-B" and "A--" becomes "A". An empty
    	// middle part, as in "A--C", is kept.
    	String str = cb.getQy()+"-"+cb.getBmmc()+"-"+cb.getCz();
    	if (str.endsWith("--")){
    		str = str.substring(0, str.length()-2);
    	}else if(str.endsWith("-")){
			str = str.substring(0, str.length() - 1);
		}

		return str;
    }
    
    private int getNumber(String phone){
		int flag = 123;
    	try{
            // Parses the characters after the first four, e.g. "13812345678" gives 2345678. A null
            // number, one of four characters or fewer, a non-digit or an int overflow all leave
            // 123.
            flag = Integer.parseInt(phone.substring(4));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return flag;
    }
}
