package bounce;

/**
 * Told by a BounceLayout when a pull-down refresh or a pull-up load starts.
 */
public interface BounceCallback {

    default void startRefresh() {
    }

    default void startLoadingMore() {
    }
}
