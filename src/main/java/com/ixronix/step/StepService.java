/*
 * Runs step counting as a service and keeps a per-day step total in a file. Each start command may
 * update the static sensitivity and interval from the intent, then a worker thread replaces the
 * registered StepDetector. Each counted step reads the "stepCount" JSON, increments the entry
 * keyed by today's date and writes the file back. Detector info strings go to a listener that a
 * bound client can set through StepBinder. onDestroy unregisters the detector and broadcasts that
 * the service has ended.
 */
package com.ixronix.step;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.StringUtil;

import org.json.JSONObject;

/**
 * @ClassName: StepService.java
 * @Description: 计步服务
 */
public class StepService extends Service {

    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * This is static, so other code can read it. It is true from onCreate or a start command until
     * onDestroy.
     */
    public static boolean isStart=false;
    public static int stepCount=0;
    public static StepDetector step;
    /**
     * These are the values used until a start intent with flag set supplies new ones, and they
     * persist across start commands.
     */
    public static float sensity=2;
    public static int time=800;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        params = new ParamMng(context);
        params.init();
        Log.v("StepService", "---------------开始------------");
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        isStart=true;
    }

    private PowerManager.WakeLock wl;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isStart=true;
        // Service's default return here is START_STICKY, and a sticky restart delivers a null
        // intent, hence this check.
        if(intent!=null){
            if (intent.getBooleanExtra("flag", false)){

                // Missing extras fall back to 15 and 500, not to the field defaults.
                sensity=intent.getFloatExtra("sensity",15);
                time=intent.getIntExtra("time",500);
            }
        }
        // isStart was just set, so every start command runs this. Each run unregisters the
        // previous StepDetector, then creates a new one, stores it in the static step and registers it.
        if(isStart){

            new Thread(){
                public void run(){
                    super.run();
                    if (step != null && sensorManager != null) {
                        sensorManager.unregisterListener(step);
                    }
                    step = new StepDetector(context);
                    step.setSensity(sensity);
                    step.setTime(time);
                    sensorManager = (SensorManager) context
                            .getSystemService(Context.SENSOR_SERVICE);
                    Sensor senor = sensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    sensorManager.registerListener(step, senor,
                            SensorManager.SENSOR_DELAY_FASTEST);

                    step.setOnStepListener(new StepDetector.OnStepListener() {
                        @Override
                        public void onComplete() {
                            // This local time hides the interval field; here it holds today's key
                            // in yyyyMMdd form.
                            String time = StringUtil.getTime("yyyyMMdd");
                            int stepall = 0;
                            String json="";
                            try {
                                json = StringUtil.readFile("stepCount", context);
                                JSONObject jsonObj=new JSONObject(json);
                                // optInt gives 0 for a date not yet stored, so each day starts
                                // from zero. A read or parse failure also leaves stepall at 0.
                                stepall = jsonObj.optString(time)==null?0:jsonObj.optInt(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.v("stepService-->", time+"---"+stepall);
                            // With no saved content, a fresh object holding only today's count
                            // replaces the file.
                            if(StringUtil.isEmpty(json)){
                                try {
                                    JSONObject jsonObj=new JSONObject();
                                    stepall++;
                                    jsonObj.put(time, stepall);
                                    StringUtil.writeFile("stepCount", jsonObj.toString(), context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                try {
                                    // Other dates are kept. If the stored text cannot be parsed,
                                    // this throws again and nothing is written for this step.
                                    JSONObject jsonObj=new JSONObject(json);
                                    stepall++;
                                    jsonObj.put(time, stepall);
                                    StringUtil.writeFile("stepCount", jsonObj.toString(), context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onGetInfo(String info) {
                            if (steplistener != null) {
                                steplistener.getInfo(info);
                            }
                        }

                    });

                }
            }.start();



        }


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isStart=false;
        // Both checks cover destruction before the worker thread has created and registered a
        // detector.
        if (step != null && sensorManager != null) {
            sensorManager.unregisterListener(step);
        }
        Intent intent = new Intent();
        intent.setAction("com.ixronix.tservice.destroy");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // getService on this binder gives a bound client this instance, for example to call
        // setOnStepServiceListener.
        return new StepBinder();
    }

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    // 用于数据监听的接口
    private OnStepServiceListener steplistener;
    private ParamMng params;

    public void setOnStepServiceListener(OnStepServiceListener l) {
        // A null argument is ignored, so an existing listener stays in place.
        if (l != null)
            steplistener = l;
    }

    public interface OnStepServiceListener {
        public void getInfo(String info);

    }

}
