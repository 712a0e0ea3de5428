package core;

/**
 * Shared timing constants of the click handlers.
 */
public class BitUtil {

    /**
     * Repeated clicks on one control within this many milliseconds are ignored.
     */
    public static final long CLICK_WAIT_TIME = 500L;
}
