/*
 * Downloads an update package in the background and drives a single ongoing notification from
 * start to install. onStartCommand reads the "url" and "version" extras and, unless the static
 * isDownlaod flag says a download is already running, starts a worker thread that shows the
 * notification and hands the URL and target file to MyHttpUrlConnectionUtil. That utility's
 * progress, completion and error callbacks run on the worker thread, so they only post messages to
 * handler, which updates the notification, resets the flag and launches the package installer on
 * the main thread.
 */
package com.ixronix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyHttpUrlConnectionUtil;

import java.io.File;

/**
 * 下载 升级使用
 */
public class DownloadService extends Service
{
    private Context context;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * Static, so it is shared by every instance of the service. It is set before the worker starts
     * and cleared only when the handler sees an error or 100% progress.
     */
    public static boolean isDownlaod = false;
    /**
     * Starts as the target directory; the worker replaces it with the full .apk path, and the
     * handler later reads that path to build the install intent.
     */
    private String saveFileName = Environment.getExternalStorageDirectory()
            + "/dh/.apk/";
    /**
     * One id for every notify and cancel call, so progress, completion and failure all replace the
     * same notification.
     */
    private final int NOTIFY_ID = 9909;
    private int count = 0;
    private RemoteViews contentView;
    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;
        // The custom layout is built once here and reused by setUpNotification; its tv_desc and
        // tv_progress text views are rewritten by the handler.
        contentView = new RemoteViews(context.getPackageName(),
                R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.tv_desc, "开始下载安装包...");
        contentView.setTextViewText(R.id.tv_progress, "");

        builder = new NotificationCompat.Builder(context);
        builder.setContent(contentView).setOngoing(true);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Both extras are read on every start, but they are used only when no download is in
        // progress; a repeated start while downloading is just logged.
        final String url = intent.getStringExtra("url");
        final int version = intent.getIntExtra("version", 1);
        if (!isDownlaod)
        {
            isDownlaod = true;

            Log.v("donwservice-->", "开始下....");
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Posts the first notification before the download starts, which also sets
                    // mNotification, the object the handler's progress branch edits.
                    setUpNotification();
                    // A do/while(false) block, so its body runs exactly once.
                    do
                    {
                        // The last segment of the package name becomes part of the file name; for
                        // example, package "com.ixronix.dhjgjt" with version 5 gives
                        // ".../dh/.apk/5dhjgjt.apk".
                        String[] ps = context.getPackageName().split("\\.");
                        String apkname = ps[ps.length - 1];
                        // Cutting at the last '/' keeps only the directory, so even after
                        // saveFileName has been replaced by a full path on an earlier run, the
                        // file name is rebuilt from the current version.
                        final File apkfile = new File(saveFileName.substring(0, saveFileName.lastIndexOf("/") + 1) + version
                                + apkname + ".apk");
                        saveFileName = apkfile.getPath();
                        MyHttpUrlConnectionUtil http = new MyHttpUrlConnectionUtil();
                        // The listeners only send messages (what 1 = progress with the percentage
                        // in arg1, 2 = complete, 0 = error), because they run off the UI thread.
                        http.setOnDownloadProgressListener(new MyHttpUrlConnectionUtil.OnDownloadProgressListener()
                        {
                            @Override
                            public void onProgress(int num)
                            {
                                Message msg = new Message();
                                msg.arg1 = num;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        });
                        http.setOnHttpUrlConnectionListener(new MyHttpUrlConnectionUtil.OnHttpUrlConnectionListener()
                        {
                            @Override
                            public void onComplete(Object b)
                            {
                                Message msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        });
                        http.setOnHttpUrlErroListener(new MyHttpUrlConnectionUtil.OnHttpUrlErroListener()
                        {
                            @Override
                            public void onErro(Exception e)
                            {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                                // The partial file is removed after the failure message is queued,
                                // so a later run writes a fresh file.
                                apkfile.delete();
                                e.printStackTrace();
                                Log.v("donwservice-->", e.toString() + "");
                            }
                        });
                        http.doDownload(url, apkfile);
                    } while (false);
                }
            }).start();
        } else
        {
            Log.v("donwservice-->", "正在下载中....");
        }
        return 3;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 为什么要用handler更新状态呢？因为Android不建议在非UI线程中更新UI。
            // 当然，你也有其他选择，Activity.runOnUiThread()也是一种不错的方案。
            switch (msg.what)
            {
                // Failure clears the flag so the next start can retry, and removes the
                // notification.
                case 0:
                    isDownlaod = false;
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    mNotificationManager.cancel(NOTIFY_ID);
                    break;
                case 1:
                    int rate = msg.arg1;
                    Log.v("downApk", rate + "%");
                    // Below 100% only the percentage text in the existing notification's views
                    // changes; the notify call after the if/else reposts it.
                    if (rate < 100)
                    {
                        RemoteViews contentview = mNotification.contentView;
                        contentview.setTextViewText(R.id.tv_progress, rate
                                + "%");
                        builder.setContent(contentview).setAutoCancel(true);
                    } else
                    {
                        // 下载完毕后，变换通知形式
                        isDownlaod = false;
                        count = 0;
                        // At 100% the service stops itself, and the notification is rebuilt from
                        // the builder with a tap action that opens the package installer for the
                        // downloaded file.
                        stopSelf();
                        Notification notification = builder.build();
                        RemoteViews contentview = notification.contentView;
                        contentview.setTextViewText(R.id.tv_progress, "");
                        contentview.setTextViewText(R.id.tv_desc, "下载完成,点击安装");
                        File apkfile = new File(saveFileName);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent
                                .setDataAndType(
                                        Uri.parse("file://" + apkfile.toString()),
                                        "application/vnd.android.package-archive");
                        PendingIntent contentIntent = PendingIntent
                                .getActivity(context, 0, installIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContent(contentview).setTicker("下载完成")
                                .setContentTitle("文件已下载完毕,点击安装")
                                .setSmallIcon(R.drawable.ic_contactsplus)
                                .setWhen(System.currentTimeMillis())
                                .setContentText("文件已下载完毕,点击安装")
                                .setDefaults(Notification.DEFAULT_LIGHTS)
                                .setAutoCancel(false)
                                .setContentIntent(contentIntent)
                                .setOngoing(true);
                        mNotification = builder.build();
                    }
                    // Runs for both branches; in the completion branch mNotification has just been
                    // replaced by the rebuilt notification.
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                    break;
                // On completion the installer is opened directly, but only if the file exists at
                // the saved path.
                case 2:
                    File apkfile = new File(saveFileName);
                    if (apkfile.exists())
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                                "application/vnd.android.package-archive");
                        context.startActivity(i);
                    }
                    break;
            }
        };
    };

    /**
     * Builds the notification from a separate builder, using the shared custom view, and stores it
     * in mNotification for later progress updates.
     */
    private void setUpNotification()
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_contactsplus)
                .setContentTitle(GlobalVariable.APPNAME + "")
                .setContentText(GlobalVariable.APPNAME + "")
                .setTicker(GlobalVariable.APPNAME + "版本更新").setAutoCancel(true)
                .setContent(contentView).setOngoing(true);
        mNotification = mBuilder.build();
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    /**
     * Opens the system package installer for saveFileName when that file exists, with the same
     * intent as the completion branch of the handler.
     */
    private void installApk()
    {

        File apkfile = new File(saveFileName);
        if (apkfile.exists())
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
        }
    }

    /**
     * Builds a broadcast PendingIntent carrying the action and a "phone" extra; when the action is
     * empty it returns a broadcast for a blank intent with FLAG_CANCEL_CURRENT instead.
     */
    private PendingIntent getPendingIntent(String acction, String phone)
    {
        Intent i = new Intent();
        i.setAction(acction);
        i.putExtra("phone", phone);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i,
                0);
        if (acction.equals(""))
        {
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

}
