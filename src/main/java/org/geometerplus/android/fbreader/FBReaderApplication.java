/*
 * Sets up process-wide state for the app and handles crashes. onCreate publishes the instance
 * through static fields, starts loading any saved skin, initializes cloud analytics, location,
 * vibrator, log writer and map SDK, then registers a receiver for the theme-update action. That
 * receiver reloads the saved skin and calls changeSkin, which asks every ISkinUpdate in mActivitys
 * to refresh its theme. uncaughtException turns the stack trace into text, opens CollapseActivity
 * with it, appends it to a log file named for the date, then kills the process.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Vibrator;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.baidu.mapapi.SDKInitializer;
import com.ixronix.ContactsPlus.CollapseActivity;
import com.ixronix.com.location.LocationService;
import com.ixronix.com.location.WriteLog;
import com.ixronix.myspark.util.LogUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.skin.ISkinUpdate;
import com.ixronix.skin.SkinConfig;
import com.ixronix.skin.SkinPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class FBReaderApplication extends ZLAndroidApplication implements
        Thread.UncaughtExceptionHandler {

    private static FBReaderApplication mInstance = null;
    /**
     * Screens that redraw on a skin change; changeSkin walks this list directly, so adding or
     * removing entries while it runs throws ConcurrentModificationException.
     */
    public ArrayList<ISkinUpdate> mActivitys = new ArrayList<ISkinUpdate>();

    public static final String UPDATETHEME = "com.ixronix.updatetheme";
    private UpdateThemeBroadcast broadcast;
    private class UpdateThemeBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATETHEME)) {
                String skinPath = SkinConfig.getInstance(getApplicationContext()).getSkinResourcePath();
                if (!StringUtil.isEmpty(skinPath)) {
                    SkinPackageManager.getInstance(getApplicationContext()).loadSkinAsync(skinPath, null);
                }
                // changeSkin runs right after loadSkinAsync starts, without waiting for it to
                // finish, and it also runs when no skin path is saved.
                changeSkin();

            }
        }
    }

    public static Context context;
    @Override
    public void onCreate() {
        // context is set before super.onCreate so getContext already returns this instance during
        // the superclass setup; mInstance is set only afterwards.
        context = this;
        super.onCreate();
        mInstance = this;
        String skinPath = SkinConfig.getInstance(this).getSkinResourcePath();
        if (!StringUtil.isEmpty(skinPath)) {
            SkinPackageManager.getInstance(this).loadSkinAsync(skinPath, null);
        }

        // 初始化跟踪
        AVOSCloud.initialize(this,"YOUR_APP_ID","YOUR_APP_KEY");
        /*高级功能是否开启 Crash Reporting*/
        AVAnalytics.enableCrashReport(this.getApplicationContext(), true);
        AVOSCloud.setLastModifyEnabled(true);
        AVOSCloud.setDebugLogEnabled(true);
        // 融合百度地图SDK
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        WriteLog.getInstance().init();
        SDKInitializer.initialize(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATETHEME);
        broadcast = new UpdateThemeBroadcast();
        // This registration pairs with the unregisterReceiver call in onTerminate, which uses the
        // same broadcast object.
        registerReceiver(broadcast,filter);
    }

    public static FBReaderApplication getInstance() {
        return mInstance;
    }

    public void changeSkin(){
        for(ISkinUpdate skin: mActivitys){
            skin.updateTheme();
        }
    }



    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.showLog("我崩溃了");
        String msg = null;
        ByteArrayOutputStream baos = null;
        PrintStream ps = null;
        try {
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            ex.printStackTrace(ps);
            byte[] data = baos.toByteArray();
            // PrintStream encodes and new String decodes with the platform default charset, so the
            // stack trace text round-trips unchanged.
            msg = new String(data);

            Intent intent = new Intent(this,CollapseActivity.class);
            intent.putExtra("ex",msg);
            // The intent is started from an Application context, not an Activity, so it needs
            // FLAG_ACTIVITY_NEW_TASK to launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The log is written after the crash screen has been asked to start and before the process
        // is killed.
        writeErrorLog(msg);
        if ((Object) this instanceof Activity) {
            ((Activity) (Object) this).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    // 声明变量
    public LocationService locationService;
    public Vibrator mVibrator;

    protected void writeErrorLog(String error) {
        File logDir = new File(FBReaderApplication.DIR);
        // mkdirs also creates any missing parent directories; its result is not checked, so a
        // failure surfaces as the FileNotFoundException caught below.
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File log = new File(logDir, NAME);
        try {
            // The second argument opens the file in append mode, so several crashes on the same
            // day accumulate in one file; getBytes uses the default charset.
            FileOutputStream fos = new FileOutputStream(log, true);
            fos.write(error.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dh/log";


    /**
     * NAME is computed once when the class loads, so a process that runs past midnight keeps
     * writing to the file for its start day, named in the form yyyy-MM-dd.txt.
     */
    public static final String NAME = getCurrentDateString() + ".txt";

    private static String getCurrentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentDate = new Date();
        return sdf.format(currentDate);
    }

    public  static  Context getContext(){
        return  context;
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(broadcast);
    }
}
