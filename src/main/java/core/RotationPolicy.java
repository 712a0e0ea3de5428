package core;

import android.app.Activity;

/**
 * Lets the host adjust how ScreenAdapter fits screens: the design screen size, whether a screen
 * is adapted at all, and the phone-or-tablet decision.
 */
public interface RotationPolicy {

    /**
     * The design screen size (inches) to use instead of the given one.
     */
    float adjustAngle(float screenSize);

    /**
     * False leaves the activity unadapted.
     */
    boolean shouldRotate(Activity activity);

    /**
     * Given whether the device was judged a phone, returns the judgement to use.
     */
    boolean allowRotation(boolean isPhone);
}
