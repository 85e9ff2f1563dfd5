/*
 * Counts steps from accelerometer events by tracking the turning points of a scaled average of the
 * three axes. onSensorChanged hands each accelerometer event to compute, which keeps the last
 * value, direction, extremes and amplitude. At each reversal, compute checks the new
 * peak-to-trough amplitude against SENSITIVITY and against the previous amplitude. It counts a
 * step only if more than time milliseconds have passed since the last counted step. A counted step
 * increments the static CURRENT_SETP and calls onComplete, and each amplitude is also reported
 * through onGetInfo.
 */
package com.ixronix.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * @ClassName: StepDetector.java
 * @Description: 监听加速度传感器数值改变,获取加速度方向变化时进行记步响应
 */
public class StepDetector implements SensorEventListener {
    /**
     * This is static, so setSensity on any instance changes the threshold for all instances.
     */
    public static float SENSITIVITY = 10;// SENSITIVITY灵敏度
    public static int CURRENT_SETP;// 保存当前记步量
    /**
     * end and start are static, so the interval timing carries over when a new detector replaces
     * an old one.
     */
    private static long end = 0;
    private static long start = 0;
    private Vibrator vibrator;
    private float mLastValues[] = new float[3 * 2];
    private float mScale[] = new float[2];
    private float mYOffset;
    private float mLastDirections[] = new float[3 * 2];
    private float mLastxyz[] = new float[3 * 2];
    private float mLastExtremes[][] = {new float[3 * 2], new float[3 * 2]};
    private float mLastDiff[] = new float[3 * 2];
    /**
     * The extreme type (0 or 1) of the last counted step, or -1 when nothing blocks the next
     * extreme.
     */
    private int mLastMatch = -1;
    private int time = 500;

    public StepDetector(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        int h = 480;
        mYOffset = h * 0.5f;
        // With h = 480, mYOffset is 240. mScale[1] is -240 / MAGNETIC_FIELD_EARTH_MAX, which is
        // -4, and mScale[0] is about -12.24.
        mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        // Serializes compute on this instance, because compute reads and rewrites the history
        // fields.
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 判断计步方式
                compute(event);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 设置两次记步之间的最小时间间隔(毫秒)
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 设置灵敏度
     */
    public void setSensity(float s) {
        SENSITIVITY = s;
    }

    /**
     * 记步方法，根据传感器变量值然后计算
     */
    private void compute1(SensorEvent event) {
        int j = 0;
        float vSum = 0;

        int k = 0;

        float xyz[] = new float[3];
        for (int i = k; i < k + 3; i++) {
            final float v = mYOffset + event.values[i] * mScale[j];
            xyz[i] = event.values[i];
            vSum += v;
        }
        int m = 0;
        final float v = vSum / 3;
        float[] currentDirection = {xyz[0], xyz[1], xyz[2]};

        float direction = (v > mLastValues[k + m] ? 1
                : (v < mLastValues[k + m] ? -1 : 0));
        int extType = (direction > 0 ? 0 : 1); // minumum or // maximum? 极大值或微小值
        mLastExtremes[extType][k + m] = mLastValues[k + m];

        // diff is the straight-line distance between the previous and current raw acceleration
        // vectors.
        double xy = (float) Math.sqrt(Math.pow(
                (float) (mLastDirections[0] - currentDirection[0]), 2)
                + Math.pow((float) (mLastDirections[1] - currentDirection[1]), 2));
        final float diff = (float) Math.sqrt(Math.pow(xy, 2)
                + Math.pow((float) (mLastDirections[2] - currentDirection[2]), 2));


        float[] diffX = {Math.abs(mLastxyz[0] - xyz[0]), Math.abs(mLastxyz[1] - xyz[1]), Math.abs(mLastxyz[2] - xyz[2])};

        boolean[] isdires = {isOpposite(mLastxyz[0], xyz[0]), isOpposite(mLastxyz[1], xyz[1]), isOpposite(mLastxyz[2], xyz[2])};

        // Goes on only when at least two axes pass isOpposite, and then only if some axis exceeds
        // SENSITIVITY.
        if (count(isdires) > 1) {

            if ((xyz[0] > SENSITIVITY || xyz[1] > SENSITIVITY || xyz[2] > SENSITIVITY)) {

                // 是否白上次波峰和同次波峰距离差大于幅度的2/3
                final boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k + m] * 2 / 3);
                final boolean isPreviousLargeEnough = mLastDiff[k + m] > (diff / 3);
                final boolean isNotContra = (mLastMatch != 1 - extType);

                if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                    end = System.currentTimeMillis();

                    if (steplistener != null) {
                        // Here the elapsed time since the last counted step is reported before the
                        // interval check.
                        steplistener.onGetInfo((end - start) + "ms" + "\n");
                    }
                    // 判断时间间隔大于time
                    if (end - start > time) {
                        if (steplistener != null) {
                            steplistener.onComplete();
                        }
                        CURRENT_SETP++;
                        mLastMatch = extType;
                        start = end;
                    }
                } else {
                    mLastMatch = -1;
                }
            }
        }

        mLastDiff[k + m] = diff;
        mLastDirections[0] = currentDirection[0];
        mLastDirections[1] = currentDirection[1];
        mLastDirections[2] = currentDirection[2];
        mLastxyz[0] = xyz[0];
        mLastxyz[1] = xyz[1];
        mLastxyz[2] = xyz[2];
        mLastValues[k + m] = v;
    }

    private int count(boolean[] flags) {
        int count = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                count++;
            }
        }
        return count;
    }

    private boolean isOpposite(float a, float b) {
        boolean flag = false;
        // Returns true when the ratio falls outside the bounds; for example, a = 3 and b = 2 give
        // 1.5. When b is zero, a nonzero a gives infinity and counts, while a zero a gives NaN and
        // does not.
        if (Math.abs(a / b) > 1.4 || Math.abs(a / b) < 0.79) {
            flag = true;
        }
        return flag;
    }

    private void compute(SensorEvent event) {
        int j = 1;
        float vSum = 0;

        for (int i = 0; i < 3; i++) {
            // j = 1 selects mScale[1], so v = 240 - 4 × the mean of the axes; readings (0, 0,
            // 9.81) give about 226.9.
            final float v = mYOffset + event.values[i] * mScale[j];
            vSum += v;
        }
        int k = 0;
        float v = vSum / 3;

        float direction = (v > mLastValues[k] ? 1
                : (v < mLastValues[k] ? -1 : 0));

        // A reversal is a direction exactly opposite the last one. Two flat samples in a row also
        // match, because 0 equals -0 for floats.
        if (direction == -mLastDirections[k]) {
            // 方向改变
            int extType = (direction > 0 ? 0 : 1); // minumum or // maximum? 极大值或微小值
            mLastExtremes[extType][k] = mLastValues[k];

            // The amplitude between the newest extreme and the latest extreme of the other type.
            float diff = Math.abs(mLastExtremes[extType][k]
                    - mLastExtremes[1 - extType][k]);// 波纹幅度

            if (steplistener != null) {
                steplistener.onGetInfo(diff + "" + "\n");
            }
            if (diff > SENSITIVITY) {

                // 是否白上次波峰和同次波峰距离差大于幅度的2/3
                final boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                final boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                // Right after a step of type e, the next extreme of the other type fails here and
                // resets mLastMatch to -1. As a result, the peak and trough of one swing are not
                // both counted.
                final boolean isNotContra = (mLastMatch != 1 - extType);

                if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                    end = System.currentTimeMillis();
                    // 判断时间间隔大于time
                    if (end - start > time) {
                        if (steplistener != null) {
                            steplistener.onComplete();
                        }
                        CURRENT_SETP++;
                        mLastMatch = extType;
                        start = end;
                    }
                } else {
                    mLastMatch = -1;
                }

            }
            // This is updated at every reversal, counted or not, so the next comparison uses the
            // latest amplitude.
            mLastDiff[k] = diff;
        }
        mLastDirections[k] = direction;
        mLastValues[k] = v;
    }

    // 用于数据监听的接口
    public OnStepListener steplistener;

    public void setOnStepListener(OnStepListener l) {
        // A null argument is ignored, so the listener cannot be cleared here.
        if (l != null)
            steplistener = l;
    }

    public interface OnStepListener {
        public void onComplete();

        public void onGetInfo(String info);

    }

}
