/*
 * Two fixed instances, compared by identity, stand for portrait and landscape.
 */
package app.layout;

public final class ScreenOrientation {
    public static ScreenOrientation PORTRAIT = new ScreenOrientation();
    public static ScreenOrientation LANDSCAPE = new ScreenOrientation();

    private ScreenOrientation() {
    }
}
