package core;

import android.app.Activity;

/**
 * Lets the host decide how screens follow the device rotation.
 */
public interface RotationPolicy {

    /**
     * The angle to use for a sensed device angle.
     */
    float adjustAngle(float angle);

    boolean shouldRotate(Activity activity);

    void allowRotation(boolean allow);
}
