package app.camera;

/**
 * Told when the camera or the recorder cannot be used.
 */
public interface ErrorListener {
    void onError();
}
