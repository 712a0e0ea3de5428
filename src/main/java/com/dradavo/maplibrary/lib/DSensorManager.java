package com.dradavo.maplibrary.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dradavo.maplibrary.lib.interfaces.DProcessedEventListener;

/**
 * Runs one processed sensor at a time. The compass uses the rotation-vector sensor, or the
 * accelerometer plus magnetic field when the device has none, and reports the azimuth.
 */
public class DSensorManager {

    private static SensorManager sensorManager;
    private static SensorEventListener activeListener;

    /**
     * @return the type started, or DProcessedSensor.ERROR_UNSUPPORTED_TYPE when the type or the
     * needed sensors are not available
     */
    public static synchronized int startDProcessedSensor(Context context, final int type, final DProcessedEventListener listener) {
        if (type != DProcessedSensor.TYPE_3D_COMPASS && type != DProcessedSensor.TYPE_COMPASS_FLAT_ONLY) {
            return DProcessedSensor.ERROR_UNSUPPORTED_TYPE;
        }
        stopDSensor();
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return DProcessedSensor.ERROR_UNSUPPORTED_TYPE;
        }
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        final boolean useRotation = rotation != null;
        if (!useRotation && (gravity == null || magnetic == null)) {
            return DProcessedSensor.ERROR_UNSUPPORTED_TYPE;
        }
        activeListener = new SensorEventListener() {
            private final float[] rotationMatrix = new float[9];
            private final float[] orientation = new float[3];
            private float[] gravityValues;
            private float[] magneticValues;

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (useRotation) {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                } else {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        gravityValues = event.values.clone();
                    } else {
                        magneticValues = event.values.clone();
                    }
                    if (gravityValues == null || magneticValues == null
                            || !SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, magneticValues)) {
                        return;
                    }
                }
                SensorManager.getOrientation(rotationMatrix, orientation);
                listener.onProcessedValueChanged(new DSensorEvent(type, event.accuracy, event.timestamp,
                        new float[]{orientation[0]}));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        if (useRotation) {
            sensorManager.registerListener(activeListener, rotation, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.registerListener(activeListener, gravity, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(activeListener, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
        return type;
    }

    public static synchronized void stopDSensor() {
        if (sensorManager != null && activeListener != null) {
            sensorManager.unregisterListener(activeListener);
        }
        activeListener = null;
    }
}
