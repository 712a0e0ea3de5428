package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that turns its content to follow the device's orientation (degrees), animated or at
 * once.
 */
public class RotateButton extends AppCompatButton {

    public RotateButton(Context context) {
        super(context);
    }

    public RotateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns the button to -degree, so its text stays upright when the device turns by degree. */
    public void setOrientation(int degree, boolean animate) {
        float target = -degree % 360;
        float current = getRotation() % 360;
        // Take the short way round, e.g. from 0 to 270 turn -90.
        float delta = target - current;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        if (animate) {
            animate().rotation(current + delta).setDuration(200).start();
        } else {
            setRotation(current + delta);
        }
    }
}
