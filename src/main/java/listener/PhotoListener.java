package listener;

import android.location.Location;

/**
 * Told about each photo or video the camera saves.
 */
public interface PhotoListener {

    /**
     * @param type 1 for a photo, 2 for a video
     */
    void onPhotoTaken(String fileName, Location location, String tableId, String url, int type);
}
