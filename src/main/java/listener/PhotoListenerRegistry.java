package listener;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners the camera tells about saved photos.
 */
public class PhotoListenerRegistry {

    private static PhotoListenerRegistry instance;

    private final List<PhotoListener> listeners = new ArrayList<>();

    public static synchronized PhotoListenerRegistry getInstance() {
        if (instance == null) {
            instance = new PhotoListenerRegistry();
        }
        return instance;
    }

    public List<PhotoListener> getListeners() {
        return listeners;
    }

    /** Tells every listener about a saved photo (type 1) or video (type 2). */
    public void notifyTaken(String file, Location location, String tableId, String url, int type) {
        for (PhotoListener listener : listeners) {
            if (listener != null) {
                listener.onPhotoTaken(file, location, tableId, url, type);
            }
        }
    }
}
