package layout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Sizes a video view to the largest rectangle of the video's shape that fits in its frame,
 * centred.
 */
public class VideoLayoutUtil {

    public static ViewGroup.LayoutParams fitLayoutParams(View videoView, int frameWidth, int frameHeight,
                                                         int videoWidth, int videoHeight) {
        int width = frameWidth;
        int height = frameHeight;
        if (videoWidth > 0 && videoHeight > 0 && frameWidth > 0 && frameHeight > 0) {
            // Wider than the frame: full width; taller: full height.
            if ((long) videoWidth * frameHeight > (long) frameWidth * videoHeight) {
                height = (int) ((long) frameWidth * videoHeight / videoWidth);
            } else {
                width = (int) ((long) frameHeight * videoWidth / videoHeight);
            }
        }
        ViewGroup.LayoutParams old = videoView.getLayoutParams();
        if (old instanceof FrameLayout.LayoutParams || old == null) {
            return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        }
        old.width = width;
        old.height = height;
        return old;
    }
}
