package bounce;

/**
 * Decides whether a drag at (x, y) moving by (dx, dy) may be taken over by the bounce layout.
 */
public interface ForwardingHelper {
    boolean shouldForward(float x, float y, float dx, float dy);
}
