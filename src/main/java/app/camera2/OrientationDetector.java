/*
 * Turns accelerometer readings into a device rotation snapped to 0, 90, 180 or 270 degrees, and
 * into a "still" signal once movement stops, both sent through one OrientationCallback. start
 * registers the inner SensorListener and reports the display's current rotation, and stop
 * unregisters it. The listener shares lastOrientation and ignoreUntil with the outer class. reset
 * clears both of these and the listener's motion state. suppressUntil pauses stillness detection
 * until a given time. Without an accelerometer no listener is created, so start only looks up the
 * display and stop returns at once.
 */
package app.camera2;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 方向传感器
 *
 */
public class OrientationDetector {

    /**
     * Sentinel for "nothing computed yet". Computed angles are 0..359, so the first real reading
     * always differs from it and is reported.
     */
    public static final int ORIENTATION_UNKNOWN = -1;
    /**
     * Maps Surface.ROTATION_* constants to degrees; filled in the constructor and read by start
     * and setListener.
     */
    private static SparseIntArray rotationMap;

    /**
     * onOrientationChanged receives the sensor angle snapped to a quadrant, onRotationChanged
     * receives the display rotation in degrees, and onStill fires when the device comes to rest.
     */
    public interface OrientationCallback {
        void onOrientationChanged(int angle);
        void onRotationChanged(int rotation);

        void onStill();
    }

    private final SensorManager sensorManager;
    private Sensor accelerometer;

    private SensorListener sensorListener;
    private OrientationCallback listener;
    private boolean registered = false;
    private int lastOrientation = ORIENTATION_UNKNOWN;
    private Display display;
    /**
     * Absolute time from System.currentTimeMillis; while now is before it, onSensorChanged skips
     * motion and stillness detection, though rotation is still tracked. 0 means no suppression.
     */
    private long ignoreUntil;

    public OrientationDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor may return null; no listener is then created, and start and stop return
        // early.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorListener = new SensorListener();
        }

        rotationMap = new SparseIntArray();
        rotationMap.put(Surface.ROTATION_0, 0);
        rotationMap.put(Surface.ROTATION_90, 90);
        rotationMap.put(Surface.ROTATION_180, 180);
        rotationMap.put(Surface.ROTATION_270, 270);
    }

    /**
     * Detector sensor event.
     *
     */
    class SensorListener implements SensorEventListener {
        private int lastRotation = ORIENTATION_UNKNOWN;
        private float lastX = 0.0f, lastY = 0.0f, lastZ = 0.0f;
        /**
         * Compared against the distance between two successive acceleration vectors, in the m/s^2
         * units of SensorEvent values.
         */
        private float threshold = 0.25f; // a threshold for change detection.
        private int motionState = 0; // 0 unknown; 1 motion state; 2 static state
        private long stillStartTime = 0;
        /**
         * Set on motion and cleared after notifying, so onStill fires once per rest period rather
         * than on every quiet sample.
         */
        private boolean moving = false;

        public void updateOrientation(int rotation) {
            // 计算当前角度对应的可判断区间的值
            rotation = (rotation + 45) % 360 / 90 * 90;
            if (lastOrientation != rotation) {
                // 更新最后旋转角度
                lastOrientation = rotation;
                if (listener != null) {
                    listener.onOrientationChanged(lastOrientation);
                }
            }
        }

        public void resetState() {
            lastRotation = ORIENTATION_UNKNOWN;
            lastX = 0.0f;
            lastY = 0.0f;
            lastZ = 0.0f;
            // Starts in the moving state, so 500 ms of rest after a reset yields onStill. The
            // zeroed last values also make the first sample register as motion, because gravity
            // alone gives a difference near 9.8.
            motionState = 1;
            moving = true;
        }

        public void onSensorChanged(SensorEvent event) {
            // 获取x/y/z三个方向的加速度值
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];

            // 设备不是平放时计算旋转角度
            int rotation = -1;
            // Tilt test: the horizontal magnitude must be at least half of |z|, about 26.6 degrees
            // or more from lying flat. A phone lying flat fails it, rotation stays -1 and the last
            // orientation is kept.
            if ((4 * (x * x + y * y)) >= (z * z)) {
                float angle = (float) Math.atan2(-y, x);
                // 1 rad == 57.2957795 deg
                int degreeAngle = Math.round(angle * 57.2957795f);
                // Example: upright with raw values (0, 9.8, 0) gives x=0, y=-9.8, atan2(9.8, 0) =
                // 90 degrees, so rotation 0. Raw (9.8, 0, 0) gives atan2(0, -9.8) = 180, so -90,
                // wrapped to 270.
                rotation = 90 - degreeAngle;
                while (rotation >= 360) {rotation -= 360; }
                while (rotation < 0) { rotation += 360; }
            }

            // Only a change of whole degree triggers an update; updateOrientation then filters
            // further to quadrant changes.
            if (rotation != -1 && rotation != lastRotation) {
                lastRotation = rotation;
                updateOrientation(rotation);
            }

            // Returns before lastX/Y/Z are saved, so the first sample after suppression is
            // compared with the values saved before it.
            if (ignoreUntil > 0 && System.currentTimeMillis() < ignoreUntil) {
                return;
            }

            // Clears the deadline so later events skip the time check.
            ignoreUntil = 0;
            // 判断设备当前的静止移动状态
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            float dz = Math.abs(z - lastZ);

            if (Math.sqrt(dx * dx + dy * dy + dz * dz) > threshold) {
                motionState = 1;
                moving = true;
            } else {
                // stillStartTime is set only on the transition into stillness, so the 500 ms is
                // measured from the first quiet sample.
                if (motionState != 2) {
                    stillStartTime = System.currentTimeMillis();
                    motionState = 2;
                }

                if (moving && (System.currentTimeMillis() - stillStartTime) > 500) {
                    // 设备到达静止状态时间超过500毫秒
                    moving = false;
                    notifyStill();
                    // After notifying, stillness detection is paused for 2000 ms.
                    suppressUntil(System.currentTimeMillis() + 2000);
                }

            }

            // 保存最后XYZ轴加速度值
            lastX = x;
            lastY = y;
            lastZ = z;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // nothing need to do here
        }
    }

    private void notifyStill() {
        if (listener != null) {
            listener.onStill();
        }
    }

    /**
     * Stop the detector.
     */
    public void stop() {
        // Without an accelerometer nothing was ever registered.
        if (accelerometer == null) {
            return;
        }
        if (registered) {
            sensorManager.unregisterListener(sensorListener);
            registered = false;
        }
        // With display cleared, setListener no longer dispatches a rotation until start runs
        // again.
        display = null;
    }

    void dispatchRotation(int rotation) {
        if (listener != null) {
            listener.onRotationChanged(rotation);
        }
    }

    /**
     * Start the detector.
     *
     * @param activity Activity的上下文(以onResume作为调用范例)。
     */
    public void start(Activity activity) {
        // The display is captured before the accelerometer check, so setListener can still report
        // rotation on devices without one.
        display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (accelerometer == null) {
            return;
        }
        // The registered flag stops a second start from registering the listener twice.
        if (!registered) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            registered = true;
        }

        // 自动获取当前设备的旋转角度
        int rotation = display.getRotation();
        // SparseIntArray.get returns 0 for a key that is not in the map.
        dispatchRotation(rotationMap.get(rotation));
    }

    /**
     * Reset the status of the detector(important for call in onResume).
     */
    public void reset() {
        // Also lifts any pending 2-second suppression, so stillness detection resumes at once.
        lastOrientation = ORIENTATION_UNKNOWN;
        ignoreUntil = 0;
        if (sensorListener != null) {
            sensorListener.resetState();
        }
    }

    /**
     * Set orientation callback.
     *
     * @param l 回调
     */
    public void setListener(OrientationCallback l) {
        this.listener = l;
        // If start has already run, a newly set listener immediately receives the current display
        // rotation.
        if (this.display != null) {
            dispatchRotation(rotationMap.get(this.display.getRotation()));
        }
    }

    /**
     * suppress orientation change util ...
     */
    public void suppressUntil(long time) {
        // Takes an absolute System.currentTimeMillis value, not a duration.
        ignoreUntil = time;
    }
}
