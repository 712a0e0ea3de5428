/*
 * Holds static panel helpers in a final class; attachCallback takes a DateSelectPanel date
 * callback.
 */
package app.panel;

public final class PanelUtils {

    public static void attachCallback(DateSelectPanel.DateCallback callback) {

    }


}
