package app.camera;

import android.graphics.Bitmap;

/**
 * Told what the recorder produced; each method does nothing unless overridden.
 */
public interface CameraListener {
    /** A photo was taken with a tap. */
    default void onPictureTaken(Bitmap bitmap) {
    }

    /** A video was recorded to the path with a long press. */
    default void onVideoRecorded(String path) {
    }
}
