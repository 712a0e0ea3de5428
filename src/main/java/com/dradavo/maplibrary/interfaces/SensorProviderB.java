/*
 * Combines a compass heading with the orientation sensor's pitch and roll into a four-value
 * reading: direction, tilt, roll and level angle. start registers with both sources and close
 * unregisters them. Each event from either source updates shared state and then, at most once per
 * 500 ms, pushes the current reading to the IGestureListen callback. getSensor adapts pitch and
 * roll to the display rotation, and getDegree, getOrientation and getSensorInfo derive their
 * results from the same state.
 */
package com.dradavo.maplibrary.interfaces;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import app.util.AsyncLog;

import com.dradavo.maplibrary.lib.Compass;
import com.dradavo.maplibrary.lib.DSensorEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorProviderB implements ISensorProvider, Compass.CompassListener {
    private Compass COMPASS;
    /**
     * Eight names in clockwise order from north, one per 45° sector, indexed by getSensorInfo.
     */
    private final String[] dirArray;
    /**
     * Latest compass heading from onCompassChanged; it stays 0 until the first compass event.
     */
    private float direction;
    private SensorEvent sensorEvent;
    /**
     * Reused four-slot array: getSensor overwrites and returns this same array on each call, so a
     * caller holding an earlier result sees it change.
     */
    private float[] values;
    private boolean isStart;
    private Sensor mOrientationSensor;
    private SensorManager mSensorManager;
    private Context context;
    private long lastTime;
    /**
     * Set by start when no orientation sensor exists; from then on tilt, roll and level all read
     * 0.
     */
    private boolean orientationSensorIsError = false;
    private SensorEventListener eventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            SensorProviderB.this.sensorEvent = sensorEvent;
            SensorProviderB.this.onSensorChanged();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private final IGestureListen gestureListen;

    public SensorProviderB(Context context, IGestureListen gestureListen) {
        this.context = context;
        this.gestureListen = gestureListen;
        values = new float[4];
        dirArray = new String[]{"正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};
    }

    private int getWindowRotation() {
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    private void onSensorChanged() {
        // Throttle: both compass and sensor events arrive here, and only those more than 500 ms
        // after the last push are forwarded. Others just leave their stored value for the next
        // push, and a lastTime of 0 lets the first event through.
        if (System.currentTimeMillis() - lastTime > 500) {
            float[] sensor = getSensor();
            if (gestureListen != null) {
                gestureListen.onSensorChanged(sensor);
            }
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void close() {
        // Unregistration runs only after a successful start. mSensorManager is dropped so the next
        // start fetches it again.
        if (isStart) {
            COMPASS.unRegisterCompassListen(this);
            COMPASS.close();
            if (!orientationSensorIsError) {
                if (mOrientationSensor != null) {
                    mSensorManager.unregisterListener(eventListener, mOrientationSensor);
                }
            }
            mSensorManager = null;
        }
        isStart = false;
    }

    @Override
    public float getDegree() {
        float[] sensor = getSensor();
        // Maps a negative heading into the 0–360 range, e.g. -10 becomes 350; other values pass
        // through.
        return sensor[0] < 0 ? sensor[0] + 360 : sensor[0];
    }

    public float[] getSensor() {
        float direction = this.direction;
        float tilt = 0;
        float roll = 0;
        float ping = 0;
        switch (getWindowRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:    //手机没有反转角度
                if (!orientationSensorIsError) {
                    if (sensorEvent != null) {
                        // Pitch is shifted by 90, e.g. a pitch of -30 gives tilt 60 and a level
                        // angle of 30.
                        tilt = sensorEvent.values[1] + 90;
                        roll = sensorEvent.values[2];
                        // Roll is folded into -90..90 by a half turn, e.g. 120 becomes -60 and
                        // -150 becomes 30.
                        if (roll > 90) {
                            roll -= 180;
                        } else if (roll < -90) {
                            roll += 180;
                        }
                        ping = Math.abs(sensorEvent.values[1]);
                    } else {
                        roll = 0;
                        tilt = 0;
                        ping = 0;
                    }
                } else {
                    roll = 0;
                    tilt = 0;
                    ping = 0;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:    //手机左右反转了
                if (!orientationSensorIsError) {
                    if (sensorEvent != null) {
                        // In landscape the two axes swap: values[2] acts as pitch and values[1] as
                        // roll, and roll is also cut to a whole number.
                        ping = sensorEvent.values[2];
                        tilt = ping + 90;
                        roll = sensorEvent.values[1];
                        if (roll > 90) {
                            roll -= 180;
                        } else if (roll < -90) {
                            roll += 180;
                        }
                        ping = Math.abs(ping);
                        roll = (int) roll;
                    } else {
                        ping = 0;
                        tilt = 0;
                        roll = 0;
                    }
                } else {
                    ping = 0;
                    tilt = 0;
                    roll = 0;
                }
                break;
        }

        values[0] = direction;
        values[1] = tilt;       //俯仰角
        values[2] = roll;       //横滚角
        values[3] = ping;       //水平角
        return values;
    }

    @Override
    public String getSensorInfo() {
        float[] sensor = getSensor();
        JSONObject jsonObject = new JSONObject();
        float degree = sensor[0] < 0 ? sensor[0] + 360 : sensor[0];
        try {
            int index = 0;
            // Sector lookup: headings in (22.5, 337.5] map to ceil((degree - 22.5) / 45), e.g. 100
            // gives ceil(1.72) = 2. Headings at or below 22.5, or above 337.5, keep index 0.
            if (degree > 22.5f && degree <= 337.5f) {
                index = Math.min(7, (int) Math.ceil((degree - 22.5f) / 45.0));
            }
            jsonObject.put("方位角", dirArray[index] + degree + "°");
            jsonObject.put("俯仰角", sensor[1] + "°");
            jsonObject.put("横滚角", sensor[2] + "°");
            jsonObject.put("水平角", sensor[3] + "°");
        } catch (JSONException e) {
            // A failed put is only logged; the JSON built so far is still returned.
            AsyncLog.logException(e);
        }
        return jsonObject.toString();
    }

    @Override
    public void onCompassStart() {

    }

    @Override
    public void onCompassChanged(float v, DSensorEvent dSensorEvent) {
        this.direction = v;
        onSensorChanged();
    }

    @Override
    public void onCompassClose() {

    }

    @Override
    public void start(Context context) {
        // Repeated starts are ignored until close clears isStart.
        if (isStart) {
            return;
        }
        COMPASS = Compass.getInstance(context);
        COMPASS.registerCompassListen(this);
        mSensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (mOrientationSensor != null) {
            // SENSOR_DELAY_GAME delivers events far faster than the 500 ms push throttle, so the
            // throttle sets the callback rate.
            mSensorManager.registerListener(eventListener, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            orientationSensorIsError = true;
            AsyncLog.logError("方向传感器获取失败。");
        }
        isStart = true;
    }

    @Override
    public int getOrientation() {
        // Rounds the raw heading to the nearest whole degree, e.g. 12.5 becomes 13, without
        // folding negatives into 0–360.
        return Math.round(direction);
    }
}
