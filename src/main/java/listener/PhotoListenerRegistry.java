package listener;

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
}
