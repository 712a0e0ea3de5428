/*
 * Shows the device's last cached GPS fix in a panel and hands its coordinates to a GpsEditCallback
 * when the user confirms. The fix is read from LocationManager's GPS provider in onStart to fill
 * the position, elevation, accuracy and time views. It is read again on confirm, so the saved fix
 * can be newer than the one shown. onNextClicked wraps the confirm step between the listener's
 * onPrepare and isReady calls. A FormCallback, given at construction or swapped in by
 * saveLocation, is told to reset this panel when it leaves the window.
 */
package app.panel;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.common.R;

import app.dataclass.FormStyleConfig;
import app.util.StringParser;
import form.model.FormCallback;
import form.model.TemplateManager;

import java.util.List;

public class GpsAutoPanel extends BasePanel implements TemplateManager{

    private GpsEditCallback listener;


    /**
     * Held so onDetachedFromWindow can pass this panel to reset; saveLocation replaces it,
     * including with null.
     */
    private FormCallback callback;

    private int saveDecimals;
    /**
     * Digits after the decimal point for longitude and latitude in onStart. It starts from the
     * FormStyleConfig default and is read only there, so setShowDecimals must be called before the
     * panel starts to take effect.
     */
    private int showDecimals;

    private TextView saveLocationView;

    private TextView saveLocationSridView;

    private TextView locationView;
    private TextView timeView;

    private TextView satelliteSizeView;
    private TextView satellitePrecisionView;
    private TextView elevationView;//海拔

    public GpsAutoPanel(final Context context, String title,FormCallback callback) {
        super(context);

        this.callback = callback;

        setTitleText(title);

        setContentView(R.layout.panel_auto_get_gps_panel_layout);

        // Runs after setContentView so findViewById searches the inflated layout; called earlier
        // it would find no views.
        initViews2();

        saveDecimals = FormStyleConfig.GPS_SAVE_DECIMALS;
        showDecimals = FormStyleConfig.GPS_SHOW_DECIMALS;
    }

    private void initViews2(){
        satelliteSizeView = findViewById(R.id.tv_satellite_size_gps_panel);
        satellitePrecisionView = findViewById(R.id.tv_satellite_precision_gps_panel);
        elevationView = findViewById(R.id.tv_elevation_gps_panel);

        timeView = findViewById(R.id.tv_time_gps_panel);
        locationView = findViewById(R.id.tv_gps_location_gps_panel);

        saveLocationView = findViewById(R.id.tv_save_location_gps_panel);
        saveLocationSridView = findViewById(R.id.tv_save_location_srid_gps_panel);
    }



    @Override
    public void onDetachedFromWindow() {
        if(callback != null){
            callback.reset(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * onPrepare always runs first. isReady runs only when onConfirmClicked saved a fix.
     */
    @Override
    public void onNextClicked() {
        if (listener != null) {
            listener.onPrepare();
        }
        if (onConfirmClicked()) {
            if (listener != null) {
                listener.isReady();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No location updates are requested; without a cached fix the views keep whatever text the
        // layout gives them.
        Location fix = getCurrentFix();
        if (fix != null) {
            locationView.setText("当前位置：" + StringParser.formatDouble(fix.getLongitude(), showDecimals)
                    + " , " + StringParser.formatDouble(fix.getLatitude(), showDecimals));
            elevationView.setText("海拔：" + StringParser.formatDouble(fix.getAltitude(), 1));
            satellitePrecisionView.setText("精度：" + fix.getAccuracy());
            // Location time is epoch milliseconds; DateFormat renders it in the device's time
            // zone.
            timeView.setText("时间：" + DateFormat.format("yyyy-MM-dd HH:mm:ss", fix.getTime()));
        }
    }

    /**
     * Saves the current GPS fix through the listener and closes; with no fix the panel stays open.
     */
    @Override
    public boolean onConfirmClicked() {
        // Read afresh rather than kept from onStart, since a newer fix may have arrived.
        Location fix = getCurrentFix();
        if (fix == null) {
            Toast.makeText(getContext(),"未获取到gps信号。",Toast.LENGTH_SHORT).show();
            return false;
        }
        // GpsEditCallback.onSave answers true when it could not save.
        if (listener != null && listener.onSave(fix.getLongitude(), fix.getLatitude(), fix.getAltitude())) {
            // x is longitude, y latitude and h altitude; a refusal keeps the panel open. With no
            // listener the fix goes nowhere, yet the panel still closes and returns true.
            return false;
        }
        dismiss();
        return true;
    }

    /**
     * The receiver's latest fix, or null when there is none or no location permission.
     */
    private Location getCurrentFix() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only the GPS provider is asked, so a fix known only to the network provider is not
            // used.
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Stores the callback first, so it also becomes the one reset on detach, then returns its
     * handleSelection answer. A null callback returns false and leaves nothing to reset.
     */
    public boolean saveLocation(String source, String srid, FormCallback callback, List<String> layerNames) {
        this.callback = callback;
        if(callback != null){
            return callback.handleSelection(source, srid, this, layerNames);
        }

        return false;
    }

    public void setSaveDecimals(int saveDecimals){
        this.saveDecimals = saveDecimals;
    }

    public void setShowDecimals(int showDecimals){
        this.showDecimals = showDecimals;
    }

    public void setListener(GpsEditCallback listener) {
        this.listener = listener;
    }

}
