package app.camera;

/**
 * Told when a side button of the recorder is tapped; does nothing unless overridden.
 */
public interface ClickListener {
    default void onClick() {
    }
}
