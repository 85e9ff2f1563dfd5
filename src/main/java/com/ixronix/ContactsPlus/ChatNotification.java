/*
 * Posts a custom-layout chat notification for one sender. Name and message go into a RemoteViews
 * layout, with a circular avatar taken from a cached file or a default drawable. Tapping the
 * notification opens ChatActivity with the sender's phone in the "name" extra. getNumber turns the
 * phone into both the notification id and the PendingIntent request code, so each sender keeps one
 * replaceable notification.
 */
package com.ixronix.ContactsPlus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.util.BitmapUtil;

import java.io.File;

public class ChatNotification {
    private Context context;

    public ChatNotification(Context c){
        context = c;
    }

    public void createNotification(String name, String phone,String content,String img) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.chat_notification);
        contentView.setTextViewText(R.id.tv_name, name);// 设置标题
        contentView.setTextViewText(R.id.tv_content, content);// 设置主内容
        // Only the last '/'-separated segment is used: "x/y/face.png" gives face.png, looked up
        // under STORAGE_PATH + ".temp/".
        String[] ss = img.split("/");
        String s = ss[ss.length - 1];
        String path = GlobalVariable.STORAGE_PATH + ".temp/" + s;
        try{
            File file = new File(path);
            if (file.exists()) {
                Bitmap bmp = BitmapUtil.createCircleImage(path, 50);
                contentView.setImageViewBitmap(R.id.iv_head,bmp);
            }else{
                contentView.setImageViewResource(R.id.iv_head, R.drawable.default_avatar_01);
            }
        }catch(Exception e){
            e.printStackTrace();
            contentView.setImageViewResource(R.id.iv_head, R.drawable.default_avatar_01);
        }catch(OutOfMemoryError e2){
            e2.printStackTrace();
            contentView.setImageViewResource(R.id.iv_head, R.drawable.default_avatar_01);
        }
        Intent intent = new Intent(context,ChatActivity.class);
        intent.putExtra("name", phone);
        // 使用兼容版本
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_contactsplus)
                .setContentTitle(name+"发送了消息").setContentText("示例集团").setTicker("新消息").setAutoCancel(true).setContent(contentView)
                .setContentIntent(getPendingIntent(intent));
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the same id for the same sender replaces the earlier notification instead of
        // stacking a new one.
        mNotificationManager.notify(getNumber(phone), notification);

        Toast.makeText(context,""+name,Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送广播的intent.
     *
     * @param action
     * @return
     */
    private PendingIntent getPendingIntent(String action) {
        // Wraps an intent with the given action in a broadcast PendingIntent with request code 0;
        // an empty action gets a blank intent with FLAG_CANCEL_CURRENT instead.
        Intent i = new Intent();
        i.setAction(action);
        i.putExtra("phone", 123);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        if (action.equals("")) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * 跳转页面intent
     *
     * @param intent
     * @return
     */
    private PendingIntent getPendingIntent(Intent intent) {
        // The request code comes from the phone, so FLAG_CANCEL_CURRENT replaces only that
        // sender's earlier intent and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getNumber(intent.getStringExtra("name")), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * 获取通知id.
     * @param phone
     * @return
     */
    private int getNumber(String phone){
        int flag = 123;
        try{
            // Drops the first four characters and parses the rest, so "user0042" gives 42. Null,
            // short or non-digit input, or a value beyond int range, throws inside the try and
            // leaves 123.
            String n = phone.substring(4);
            flag = Integer.parseInt(n);
        }catch(Exception e){
            e.printStackTrace();
        }
        return flag;
    }
}
