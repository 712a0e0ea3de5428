/*
 * Keeps the averaging on/off choice in a lazily created static instance, so the setting outlives
 * any one coordinate panel; it starts disabled until setEnabled is called.
 */
package app.panel2;

public class AverageMode {

    private boolean enabled = false;

    private static AverageMode instance;

    private AverageMode() {}

    public static AverageMode getInstance() {
        if (instance == null) {
            synchronized (AverageMode.class) {
                instance = new AverageMode();
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
