/*
 * Shows live position readings from the GPS or network provider in a panel and passes the last fix
 * to a callback when the user confirms. initPanel inflates the layout into the host view, looks up
 * the text views, picks a provider and registers a location listener and a GPS status listener.
 * Each fix flows through updateLocation into the views and into the PopupConfig held in stats,
 * while status events refresh the satellite count. Confirm hands stats to Callback.onSave and then
 * calls stop(); cancel calls stop() only, which unregisters both listeners before closing.
 * initPanel must run before any listener fires, because the listeners write into views that it
 * looks up.
 */
package app.panel3;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ViewClickHandler;
import app.popup.PopupConfig;
import app.popup.ResourceUtils;
import app.util.TimeConverter;

import com.draderio.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GpsStatisticPanel extends CheckRuleResult {
    private String title;
    private TextView titleView;
    private View rootView;
    private TextView longitudeView;
    private TextView latitudeView;
    private TextView getTimeView;
    private TextView altitudeView;
    private TextView accuracyView;
    /**
     * Filled by updateLocation and null until the first fix arrives, so a confirm before any fix
     * passes null to onSave.
     */
    private PopupConfig stats = null;
    private int satelliteCount = 0;
    /**
     * Refilled by countSatellites on every status event; its size is the number written to
     * satelliteCountView.
     */
    private List<GpsSatellite> satellites = new ArrayList<>();

    public ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            // Confirm passes the last fix to the callback before stop() unregisters the listeners;
            // setCallback must have been called first, since getCallback() is dereferenced here
            // without a null check.
            if (id == R.id.btn_common_sure) {
                getCallback().onSave(GpsStatisticPanel.this, true, stats);
                GpsStatisticPanel.this.stop();
            } else if (id == R.id.btn_common_clear) {
                // Cancel only unregisters and closes; nothing is passed to the callback.
                GpsStatisticPanel.this.stop();
            }
        }
    };

    private TextView avgLonView;
    private TextView avgLatView;
    private TextView avgAltView;

    public GpsStatisticPanel(Context context, String title, TextView titleView) {
        super(context);
        this.context = context;
        this.titleView = titleView;
        this.title = title;
    }

    private TextView satelliteCountView;

    /**
     * 实现GpsStatus.Listener接口
     */
    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

        /**
         * 卫星状态变化时刷新卫星数
         */
        @Override
        public void onGpsStatusChanged(int event) {
            try {

                // The status snapshot is fetched again from the system on each event rather than
                // kept between events.
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                String curgps = countSatellites(event, gpsStatus);
                if ("".equals(curgps)) {
                    curgps = "0";
                }
                satelliteCountView.setText(curgps);
                // With zero satellites the coordinate, altitude and time views show the waiting
                // text, and the count written just above is replaced by that same text; accuracy
                // and the three rounded views keep their previous content.
                if (curgps.equals("0")) {
                    longitudeView.setText("获取中…");
                    latitudeView.setText("获取中…");
                    altitudeView.setText("获取中…");
                    satelliteCountView.setText("获取中…");
                    getTimeView.setText("获取中…");
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };

    /**
     * Needs rootView, which initPanel assigns before calling this; each view is found from its id
     * name string through ResourceUtils.
     */
    private void initViews() {
        longitudeView = rootView.findViewById(ResourceUtils.getIdId(context, "long_curr"));
        latitudeView = rootView.findViewById(ResourceUtils.getIdId(context, "lati_curr"));
        getTimeView = rootView.findViewById(ResourceUtils.getIdId(context, "gps_get_time"));
        altitudeView = rootView.findViewById(ResourceUtils.getIdId(context, "alti_curr"));
        accuracyView = rootView.findViewById(ResourceUtils.getIdId(context, "gps_accuracy"));
        satelliteCountView = rootView.findViewById(ResourceUtils.getIdId(context, "satellite_count"));
        avgLonView = rootView.findViewById(ResourceUtils.getIdId(context, "avg_lon_txt"));
        avgLatView = rootView.findViewById(ResourceUtils.getIdId(context, "avg_lat_txt"));
        avgAltView = rootView.findViewById(ResourceUtils.getIdId(context, "avg_alt_txt"));
    }

    private LocationManager locationManager;
    private String provider;
    private Context context;
    // Location listener
    LocationListener locationListener = new LocationListener() {

        // Provider status change
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Provider is enabled
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider is disable
        @Override
        public void onProviderDisabled(String provider) {

        }

        // Location changed
        @Override
        public void onLocationChanged(Location location) {
            try {

                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // The GPS provider state is checked on each fix, not only at registration.
                boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Fixes reach the views and stats while the GPS provider is enabled, or when
                // updates come from the network provider.
                if (isGPSEnabled || LocationManager.NETWORK_PROVIDER.equals(provider)) {

                    updateLocation(location);
                    Log.i("123", "进入了");
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };

    /**
     * Shared three-decimal format for altitude and the rounded views; for example 12.34567 becomes
     * "12.346".
     */
    DecimalFormat decimalFormat =new DecimalFormat("#.###");
    private void updateLocation(Location location) {
        // A null fix is ignored, so the views and stats keep their earlier values.
        if (location == null) {// 判断坐标是否可用
            return;
        } else {
            // stats is reassigned from PopupConfig.getInstance() on every fix before its fields
            // are overwritten.
            stats = PopupConfig.getInstance();


            // Seven fixed decimals for coordinates; with the optional integer part, 0.5 prints as
            // ".5000000" and 116.3 as "116.3000000".
            DecimalFormat df = new DecimalFormat("#.0000000");
            String longitude = df.format(location.getLongitude());// 取得经度
            String latitude = df.format(location.getLatitude());// 取得纬度
            longitudeView.setText(longitude);
            latitudeView.setText(latitude);

            String Altitude = decimalFormat.format(location.getAltitude());// 取得海拔
            altitudeView.setText(Altitude);

            StringBuffer sb = new StringBuffer();
            sb.append("" + location.getAccuracy());
            accuracyView.setText(sb);// 取得精度

            // Maps the fix onto stats: longitude to offsetX, latitude to offsetY, accuracy to
            // alpha and altitude to scale; onSave receives these values.
            stats.setOffsetX(location.getLongitude());
            stats.setOffsetY(location.getLatitude());
            stats.setAlpha(location.getAccuracy());
            stats.setScale(location.getAltitude());

            // Only the day is kept, formatted from the result of TimeConverter.convert on the fix
            // time; the same string goes to the time view and to the stats title.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(new Date(TimeConverter.convert(location.getTime())));

            getTimeView.setText("" + date);// 取得时间

            stats.setTitle(date);

            // These views get the current fix rounded to three decimals, not a value accumulated
            // across fixes.
            avgLonView.setText(decimalFormat.format(location.getLongitude()));
            avgLatView.setText(decimalFormat.format(location.getLatitude()));
            avgAltView.setText(decimalFormat.format(location.getAltitude()));
        }
    }

    @Override
    protected void initPanel(View view) {

        // The host view is required, since every later lookup is made inside it.
        if (view == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        rootView = view;
        // Inflated with the host as parent for layout parameters but not attached; addView below
        // puts it into the content container.
        View toInsert = LayoutInflater.from(context).inflate(R.layout.uni_gps_statistic_panel, (ViewGroup) view, false);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.uni_panel_common_content);
        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.ll_uni_panel_common_title);
        // Hides the common title row; the title text is still set on uni_common_title_tv below.
        topLayout.setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.btn_common_sure)).setImageResource(R.drawable.panelsure);
        view.findViewById(R.id.btn_common_sure).setOnClickListener(clickListener);
        ((ImageView) view.findViewById(R.id.btn_common_clear)).setImageResource(R.drawable.panelcancel);
        view.findViewById(R.id.btn_common_clear).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.uni_common_title_tv)).setText(title);
        content.addView(toInsert);
        // Must follow addView, because initViews finds the panel's views through rootView.
        initViews();

        // Getting LocationManager object from System Service
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        // Only enabled providers are listed and GPS wins over network; with neither enabled the
        // method returns before registering any listener, so the views keep their layout text.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            // 无可用提供者
            return;
        }
        // 监视地理位置变化
        locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);

        // Location updates are requested every 2000 ms with no minimum distance; the status
        // listener is added only after a provider was found and the location listener registered.
        locationManager.addGpsStatusListener(gpsStatusListener);
    }

    /**
     * 停止坐标获取
     */
    public void stop() {
        // locationManager is assigned in initPanel even when no provider was found; the null check
        // covers stop() being called before initPanel.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(gpsStatusListener);
        }
        close();
    }

    // 统计可见的GPS卫星个数
    public String countSatellites(int event, GpsStatus gpsStatus) {

        // The loop below stops once count exceeds this maximum reported by the status object.
        int maxSatellites = gpsStatus.getMaxSatellites();

        Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();

        // Clearing first limits the list to the latest snapshot; the size is returned as text, so
        // three reported satellites give "3".
        satellites.clear();
        int count = 0;
        while (iters.hasNext() && count <= maxSatellites) {
            GpsSatellite satellite = iters.next();
            satellites.add(satellite);
            count++;
        }

        return "" + satellites.size();
    }

    @Override
    public void onClose() throws Exception {
        // The base close handling runs first, and onShow is skipped when no callback is set.
        super.onClose();
        if (getCallback() != null) {
            getCallback().onShow(this);
        }
    }

    private Callback callback;

    private Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void dismiss() {
        close();
    }

    /**
     * Receives panel events: onShow from onClose, and onSave with the last fix when confirm is
     * pressed.
     */
    public static abstract class Callback {
        public abstract void onShow(GpsStatisticPanel gpsStatisticPanel);

        public abstract void onSave(GpsStatisticPanel gpsStatisticPanel, boolean selected, PopupConfig stats);
    }

}
