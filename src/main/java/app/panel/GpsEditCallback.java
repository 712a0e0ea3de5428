/*
 * Receives coordinates from the GPS panels, where an onSave answer of true keeps the panel open.
 */
package app.panel;

public interface GpsEditCallback {
    /**
     * 保存
     *
     * @return true表示无法保存。
     */
    boolean onSave(double x, double y, double h);


    void onPrepare();

    boolean isReady();
}
