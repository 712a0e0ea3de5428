/*
 * Holds one process-wide set of popup display values, namely title, scale, alpha and x and y
 * offsets, created lazily on the first getInstance call and changed only through its setters.
 */
package app.popup;

public class PopupConfig {
    private static PopupConfig instance;
    private String title;
    private double scale;//比例
    private double offsetX = 0;
    private double offsetY = 0;
    private float alpha;
    private int flags = 0;

    private PopupConfig() {
        // Scale and alpha start at 0 until a caller sets them.
        scale = 0;
        alpha = 0;
    }

    public static PopupConfig getInstance() {
        if (instance == null) {
            instance = new PopupConfig();
        }
        return instance;
    }

    public double getScale()
    {
        return scale;
    }

    public String getTitle() {
        return title;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }


}
