package form.model;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;

import java.util.List;

/**
 * The GPS provider used when a form registers none: it takes positions from the device's GPS
 * receiver, so a GPS cell may only be filled while the receiver is switched on.
 */
public class DefaultGpsProvider implements GpsProvider {

    private TemplateManager panel;

    /**
     * True when the device's GPS receiver is on; otherwise the reason is added to
     * selectedItemCodes and false is returned.
     */
    @Override
    public boolean handleSelection(String option, String fieldCode, TemplateManager data, List<String> selectedItemCodes) {
        panel = data;
        Context context = data instanceof Dialog ? ((Dialog) data).getContext() : null;
        if (context == null) {
            selectedItemCodes.add("无法获取定位服务");
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            selectedItemCodes.add("GPS未开启，请在系统设置中打开GPS");
            return false;
        }
        return true;
    }

    /**
     * Forgets the panel once it closes.
     */
    @Override
    public void reset(TemplateManager data) {
        if (panel == data) {
            panel = null;
        }
    }
}
