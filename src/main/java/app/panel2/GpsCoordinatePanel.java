/*
 * Shows live GPS fixes (longitude, latitude, altitude, projected coordinates, accuracy, time and
 * satellite count) and optionally a running average of fixes, then saves the chosen values.
 * onBuildContent inflates the layout, registers for location and GNSS updates and wires the views;
 * each fix passes through onLocationChanged to onFix, which refreshes the current block, adds a
 * sample to the averages while the checkbox is checked, and retries the projection label. onSave
 * reads the displayed text back and either sends it to notifyValueChanged or writes it into
 * projectConfig through saveCoordinate. finishPoint clears samples and unregisters the listeners
 * before dismissing.
 */
package app.panel2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draderio.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.additional.AdditionalManager;
import app.additional.AdditionalRecord;
import app.callback.CheckedChangeHandler;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.config.RangeRule;
import app.util.AsyncLog;
import app.util.TimeConverter;

public class GpsCoordinatePanel extends BasePanelFragment implements LocationListener, GpsStatus.Listener {

    /**
     * Separator for coordinates travelling as one string: showProjected sends "lon-lat" to
     * convertCoordinate and splits the reply on it, and onSave joins lon, lat and height with the
     * same character when there is no project row.
     */
    public static String COORDINATE_SPLIT_CHAR = "-";
    /**
     * When null the panel shows raw WGS84 values in the projected fields, labels the system as
     * WGS84, uses the row's MZGUID and stores no projection name.
     */
    private Callback2 callback;

    /**
     * 空间坐标
     */
    public interface Callback2 {

        /**
         * 数据保存后的回调函数
         * @param row           当前图层的一条记录
         * @param success       数据是否保存成功
         */
        boolean onSaved(DataRow row, boolean success);

        /**
         * 根据经度和投影寻找投影分带号
         */
        String getProjectionName(double x, String tableName);

        /**
         * 获取投影坐标系的显示文本
         */
        String formatCoordinate(double x, String tableName);

        /**
         * 将一个WGS84经纬度插值转换为地方坐标系
         * @param tableName 要使用的项目ID
         * @param xy        WGS84 经纬度组成的XY坐标
         * @return          地方坐标系的XY坐标
         */
        String convertCoordinate(String tableName, String xy);

        /**
         * 组成 GUID 的字段名
         */
        String[] getGuidFields();
    }

    /**
     * Latest fix, null until the first onLocationChanged; onFix and onSave check it before
     * reading, and recordSample and saveCoordinate run only after those checks.
     */
    private Location location;
    private LocationManager locationManager;
    private Context context;
    //当前坐标面板
    private TextView longText,latText,projXText,projYText,altiText,projSystemText;
    private LinearLayout avgSelectLayout;
    //平均坐标面板
    private TextView longAvgText,latAvgText,projXAvgText,projYAvgText,altAvgText,projSystemAvgText;
    private TextView countAvgText, satelliteCountText, accuracyText,timeText;
    private CheckBox avgCheckBox;

    /**
     * Row that receives the saved coordinate; when null onSave hands the values to
     * notifyValueChanged instead, and with a callback set showProjectedCoordinate leaves its
     * labels as they are.
     */
    private DataRow projectConfig;

    /**
     * 采样数量
     */
    private int sampleCount = 0;
    /**
     * 经纬度对应的平均采样数据
     */
    private List<Double> longSamples = new ArrayList<>(), latSamples = new ArrayList<>(), altSamples = new ArrayList<>();
    /**
     * 格式化经纬度
     */
    DecimalFormat fineFormat = new DecimalFormat("##.#######");
    /**
     * 高度的格式化
     */
    DecimalFormat coarseFormat = new DecimalFormat("##.##");

    /**
     * 记录一个样点
     */
    private void recordSample() {
        // Only reached from updateAverage after onFix has confirmed a fix exists; one value goes
        // into each list per call, so sampleCount stays equal to each list's size.
        ++sampleCount;
        longSamples.add(location.getLongitude());
        latSamples.add(location.getLatitude());
        altSamples.add(location.getAltitude());
    }

    /**
     * 清除所有采样点
     */
    private void clearSamples() {
        // Resets the count and all three lists together so averageOf keeps dividing a list's sum
        // by that list's length.
        sampleCount = 0;
        if (longSamples != null) longSamples.clear();
        if (latSamples != null) latSamples.clear();
        if (altSamples != null) altSamples.clear();
    }

    private void resetState() {
        // Drops accumulated samples and stops updates; run when the panel is registered and again
        // when it finishes, so samples from an earlier opening are not averaged in.
        clearSamples();
        unregisterGpsListener();
    }

    /**
     * 计算一个列表中数字的均值
     */
    private double averageOf(List<Double> ds) {
        // The sum is divided by sampleCount rather than the list length; the two match because
        // samples are added and cleared together. Example: longitudes 100.1, 100.2 and 100.3 with
        // sampleCount 3 give 300.6 / 3 = 100.2. An empty list gives 0.0.
        int len = ds.size();
        if (len == 0) return 0.0;
        double sum = 0.0;
        for (double a: ds) {
            sum += a;
        }
        return divideByCount(sum, sampleCount);
    }

    private double divideByCount(double a, int count) {
        // A zero sum or a zero count both yield 0.0, so no division by zero happens before any
        // sample exists.
        if (a == 0.0 || count == 0) return 0.0;
        return a / count;
    }

    private int resolveDecimals(int mDecimals, String fieldName, String tableName) {
        // -1 in the config means take the decimalDigits of the table field; any other value is
        // used as given. Example: -1 with a field of 8 digits gives 8, while 6 gives 6. No field
        // name gives 0 decimals.
        if (TextUtils.isEmpty(fieldName)) return 0;
        return mDecimals == -1 ? DatabaseManager.getInstance().getTable(tableName).getField(fieldName).decimalDigits : mDecimals;
    }

    public static GpsCoordinatePanel create(Context context) {
        // The fragment is built with its no-argument constructor and then given the context used
        // for system services and toasts.
        GpsCoordinatePanel panel = new GpsCoordinatePanel();
        panel.attachContext(context);
        return panel;
    }

    private String buildGuid() {
        // Without a callback, or when it names no fields, the GUID is the row's MZGUID value.
        if (callback == null) {
            return projectConfig.getString("MZGUID");
        }
        String[] keys = callback.getGuidFields();
        if (keys == null || keys.length == 0) { return projectConfig.getString("MZGUID"); }
        // Otherwise the non-empty values of the listed fields are joined with '_', e.g. fields A,
        // B, C holding "x", "" and "z" give "x_z".
        String guid = "";
        for (int i = 0; i < keys.length; i++) {
            String field = keys[i];
            String val = projectConfig.getString(field);
            if (TextUtils.isEmpty(val)) continue;
            if (i == 0) guid += val;
            else guid += '_' + val;
        }
        return guid;
    }

    private void restoreAverageCheck() {
        // setChecked fires the listener from setupCheckBox only when the state actually changes;
        // the explicit setAverageVisible call covers the case where it does not, so the average
        // block matches the stored mode either way.
        boolean enable = AverageMode.getInstance().isEnabled();
        avgCheckBox.setChecked(enable);
        setAverageVisible(enable);
    }

    private void initState() {
        restoreAverageCheck();
        // Longitude 0 is passed before any fix exists; if the callback returns nothing the
        // placeholder text is shown and retryProjection fills it in once a real fix arrives.
        showProjectedCoordinate(0);
    }

    private void registerGpsListener() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        // GPS updates and the GNSS status callback need the fine permission, so registration is
        // silently skipped when it is not granted. The panel then stays on the placeholder texts.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Zero minimum time and distance ask for every fix the GPS provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.registerGnssStatusCallback(gnssCallback);
    }

    private void showProjectedCoordinate(double longitude) {
        if (callback != null) {
            // With a callback but no project row the labels keep whatever they already show.
            if (projectConfig == null) return;
            String prStr = callback.formatCoordinate(longitude, projectConfig.getTableName());
            if (TextUtils.isEmpty(prStr)) {
                // An empty name shows the placeholder text, which retryProjection looks for on
                // each fix to try again.
                projSystemText.setText(getResources().getString(R.string.txt_is_getting));
                projSystemAvgText.setText(getResources().getString(R.string.txt_is_getting));
            } else {
                projSystemText.setText(prStr);
                projSystemAvgText.setText(prStr);
            }
            return;
        }
        projSystemText.setText("WGS84坐标系 经纬度");
        projSystemAvgText.setText("WGS84坐标系 经纬度");
    }

    private void setupCheckBox() {
        /* Title Save Check */
        View doneView =  contentView.findViewById(R.id.btn_save_base_panel_fragment);
        // Both are made visible here, as this panel uses the save button and the average checkbox
        // from its base layout.
        doneView.setVisibility(View.VISIBLE);

        avgCheckBox = contentView.findViewById(R.id.cb_choice_model);
        avgCheckBox.setVisibility(View.VISIBLE);
        avgCheckBox.setText("使用均值");

        avgCheckBox.setOnCheckedChangeListener(new CheckedChangeHandler() {
            @Override
            public void onCheckedChangedTry(CompoundButton compoundButton, boolean b) {
                // Storing the choice in AverageMode lets the next panel start with the same
                // setting; unchecking also clears samples through setAverageVisible, so checking
                // again starts a fresh average.
                setAverageVisible(b);
                AverageMode.getInstance().setEnabled(b);
            }
        });

    }

    private void bindViews() {
        //当前坐标面板
        longText = contentView.findViewById(R.id.long_curr);
        latText = contentView.findViewById(R.id.lati_curr);
        projXText = contentView.findViewById(R.id.projX_curr);
        projYText = contentView.findViewById(R.id.projY_curr);
        altiText = contentView.findViewById(R.id.alti_curr);
        projSystemText = contentView.findViewById(R.id.projection_coordinate_system_curr);

        //均值坐标面板
        avgSelectLayout = contentView.findViewById(R.id.avg_select_ll);
        longAvgText = contentView.findViewById(R.id.long_avg_coordinate);
        latAvgText = contentView.findViewById(R.id.lati_avg_coordinate);
        projXAvgText = contentView.findViewById(R.id.projX_curr_avg);
        projYAvgText = contentView.findViewById(R.id.projY_curr_avg);
        altAvgText = contentView.findViewById(R.id.haiba_avg);
        projSystemAvgText = contentView.findViewById(R.id.projection_coordinate_system_avg_tv);
        countAvgText = contentView.findViewById(R.id.count_avg);

        //公共信息面板
        satelliteCountText = contentView.findViewById(R.id.satellite_count);
        accuracyText = contentView.findViewById(R.id.gps_accuracy);
        timeText = contentView.findViewById(R.id.gps_get_time);
    }

    private void saveCoordinate(DataRow projectContext, String lon, String lat, String alt) {
        // The schema of the row's table names which fields take longitude, latitude and altitude
        // and how many decimals each keeps; the values arrive as displayed text, and are parsed,
        // rounded and written only into fields that are configured and exist in the layer.
        String projectId = projectContext.getTableName();
        FeatureLayer layer = DatabaseManager.getInstance().getTable(projectId);

        RangeRule config = layer.getTable().getSchema();
        if (config == null) {
            // No schema means nothing is written and onSaved is not called.
            return;
        }
        String lonField = config.getLongitudeField();
        String latField = config.getLatitudeField();
        String altField = config.getAltitudeField();
        int lonN = resolveDecimals(config.getLongitudeDecimals(),lonField, projectContext.getTableName());
        int latN = resolveDecimals(config.getLatitudeDecimals(), latField, projectContext.getTableName());
        int altN = resolveDecimals(config.getAltitudeDecimals(), altField, projectContext.getTableName());

        boolean alt_exist = !TextUtils.isEmpty(altField)
                && layer.getField(altField) != null;
        boolean lon_exist = !TextUtils.isEmpty(lonField)
                && layer.getField(lonField) != null;
        boolean lat_exist = !TextUtils.isEmpty(latField)
                && layer.getField(latField) != null;

        // formatNumber rounds to the field's decimals, e.g. altitude "52.347" with 2 decimals is
        // stored as "52.35".
        if (alt_exist) projectContext.setValue(altField, formatNumber(Double.parseDouble(alt), altN, false));
        if (lon_exist) {
            lon = formatNumber(Double.parseDouble(lon), lonN, false);
            projectContext.setValue(lonField, lon);
        }
        if (lat_exist) {
            lat = formatNumber(Double.parseDouble(lat), latN, false);
            projectContext.setValue(latField, lat);
        }
        // The row is saved first; this flag is replaced below when an additional record is
        // written.
        boolean success = projectContext.save();

        // The additional record is stored only when both longitude and latitude fields were
        // written; it keeps the raw fix position next to the formatted values, and its save result
        // becomes the one reported to onSaved.
        if (lon_exist && lat_exist) {
            String prName = "";
            if (callback != null) {
                prName = callback.getProjectionName(location.getLongitude(), projectContext.getTableName());
                // An empty projection name from the callback falls back to the schema default;
                // without a callback it stays empty and toIntOrZero turns it into 0.
                if (TextUtils.isEmpty(prName)) prName = config.getDefaultProjection();
            }

            String guid = buildGuid();
            success = AdditionalManager.getInstance().saveRecord(
                    new AdditionalRecord(
                            projectId, guid,
                            location.getLongitude(), location.getLatitude(),
                            toIntOrZero(prName), "",
                            toDoubleOrZero(lon), toDoubleOrZero(lat)
                    )
            );
        }

        if (callback != null) {
            callback.onSaved(projectContext, success);
        }
    }

    private void updateAverage() {
        // Samples accumulate only while averaging is checked, one per fix.
        if (!avgCheckBox.isChecked()) {
            return;
        }
        recordSample();
        double avgLon = averageOf(longSamples);
        double avgLat = averageOf(latSamples);
        // Averages use the same formats as the current block: up to seven decimals for position,
        // two for altitude.
        longAvgText.setText(fineFormat.format(avgLon));
        latAvgText.setText(fineFormat.format(avgLat));
        altAvgText.setText(coarseFormat.format(averageOf(altSamples)));
        countAvgText.setText("" + sampleCount);
        // The averaged point goes through the same projection path as the current one.
        showProjected(avgLon, avgLat, projXAvgText, projYAvgText);
    }

    private void setAverageVisible(boolean b) {
        // Hiding the average block also discards its samples and puts the placeholder text back in
        // every average field, which onSave checks for before saving.
        if (b) {
            avgSelectLayout.setVisibility(View.VISIBLE);
        } else {
            clearSamples();
            avgSelectLayout.setVisibility(View.GONE);
            longAvgText.setText(getResources().getString(R.string.txt_is_getting));
            latAvgText.setText(getResources().getString(R.string.txt_is_getting));
            projXAvgText.setText(getResources().getString(R.string.txt_is_getting));
            projYAvgText.setText(getResources().getString(R.string.txt_is_getting));
            altAvgText.setText(getResources().getString(R.string.txt_is_getting));
            countAvgText.setText(getResources().getString(R.string.txt_is_getting));

        }
    }

    private void updateCurrent() {
        longText.setText(fineFormat.format(location.getLongitude()));
        latText.setText(fineFormat.format(location.getLatitude()));
        altiText.setText(coarseFormat.format(location.getAltitude()));
        showProjected(location.getLongitude(),location.getLatitude(),projXText,projYText);
        // 更新GPS相关信息
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The fix time is converted by TimeConverter and then formatted in the device's default
        // time zone.
        long timeStamp = TimeConverter.convert(location.getTime());
        String getTime = sdf.format(new Date(timeStamp));
        timeText.setText(getTime);
        // Accuracy is shown as the raw metres value from Location.
        accuracyText.setText("" + location.getAccuracy());
    }

    private void retryProjection() {
        // Only a label still showing the placeholder is recomputed, so a known projection is not
        // requested again on every fix.
        if (projSystemText.getText().toString().equals(getResources().getString(R.string.txt_is_getting))) {
            showProjectedCoordinate(location.getLongitude());
        }
    }

    private void onFix() {
        if (location == null) {
            Toast.makeText(context, "未获取到GNSS信号！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Current values first, then the average (which adds this fix as a sample), then the
        // projection label.
        updateCurrent();
        updateAverage();
        retryProjection();
    }

    /**
     * 卫星数：系统自 Android 12 起不再提供 GpsStatus 监听，由 GnssStatus 回调给出
     */
    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // getSatelliteCount counts every satellite in the status report, not only those used
            // in the fix.
            satelliteCountText.setText("" + status.getSatelliteCount());
        }
    };

    private void unregisterGpsListener() {
        // Does nothing when registration never got a LocationManager.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
    }

    @Override
    void onBuildContent(ViewGroup descContainer) {
        // Inflating comes first because setupCheckBox and bindViews look up views in contentView,
        // and setupCheckBox runs before initState so restoring the checkbox reaches the listener
        // that records the mode.
        inflateContent(R.layout.layout_gps_panel_base);
        registerGpsListener();
        setupCheckBox();
        bindViews();
        initState();
    }

    public void finishPoint(){
        // Samples are cleared and updates stopped before dismissing, so the panel stops receiving
        // fixes once it is gone.
        resetState();
        dismiss();
    }

    /**
     * 格式化数字
     */
    public String formatNumber(double number, int decimalCount, boolean showDelimiter) {
        // US symbols force '.' as the decimal point; trailing zeros are dropped and any grouping
        // commas removed. Example: 116.3912345 with 4 decimals gives "116.3912", 2.5 with 3 gives
        // "2.5".
        DecimalFormat mDecimalFormat = new DecimalFormat();
        mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        mDecimalFormat.setMaximumFractionDigits(decimalCount);
        mDecimalFormat.setGroupingUsed(showDelimiter);
        return mDecimalFormat.format(number).replaceAll(",", "");
    }

    public void showProjected(double lon, double lat, TextView projXText, TextView projYText) {
        // With a callback the pair is sent as "lon-lat" and the reply must contain the separator,
        // otherwise both views keep their old text; the first two pieces become X and Y. Without a
        // callback the raw longitude and latitude are shown.
        if (callback != null) {
            String prData = lon + COORDINATE_SPLIT_CHAR + lat;
            String projData = callback.convertCoordinate(projectConfig.getTableName(), prData);
            if (TextUtils.isEmpty(projData) || !projData.contains(COORDINATE_SPLIT_CHAR)) {
                return;
            }
            String[] strV = projData.split(COORDINATE_SPLIT_CHAR);
            projXText.setText(strV[0]);
            projYText.setText(strV[1]);
        } else {
            projXText.setText(fineFormat.format(lon));
            projYText.setText(fineFormat.format(lat));
        }
    }

    public double toDoubleOrZero(String s) {
        // Empty text gives 0; any other text must parse, or Double.parseDouble throws
        // NumberFormatException.
        if (TextUtils.isEmpty(s)) return 0;
        return Double.parseDouble(s);
    }
    public int toIntOrZero(String s) {
        // Same rule for integers: empty gives 0, other text goes to Integer.parseInt.
        if (TextUtils.isEmpty(s)) return 0;
        return Integer.parseInt(s);
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Only satellite status events change the display: the satellites are counted and capped
        // at getMaxSatellites, and with no status available the count shown is 0.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                int count = 0;
                GpsStatus gStatus = getGpsStatus();
                if (gStatus != null) {
                    for (GpsSatellite satellite : gStatus.getSatellites()) {
                        count++;
                    }
                    int maxSatellites = gStatus.getMaxSatellites();
                    count = Math.min(maxSatellites, count);
                }
                satelliteCountText.setText("" + count);
                break;
        }
    }

    public GpsStatus getGpsStatus() {
        GpsStatus gpsStatus = null;
        // A SecurityException from missing location permission is caught and yields null, which
        // onGpsStatusChanged shows as 0 satellites.
        try {
            gpsStatus = locationManager.getGpsStatus(null);
        } catch (SecurityException e) {
        }
        return gpsStatus;
    }

    private void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean close() {
        // Closing finishes the point (clear samples, stop updates, dismiss) and reports the close
        // as handled.
        finishPoint();
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before onFix so updateCurrent, recordSample and saveCoordinate read
        // this one.
        this.location = location;
        // 第一部分：经纬度等信息
        // 第二部分：均值信息
        String currentTimes = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        AsyncLog.logDebug("时间:" + (currentTimes) + " gps面板经纬度:" + location.getLongitude() + "," + location.getLatitude());
        onFix();
    }

    @Override
    public void registerPanel() {
        // Samples or listeners left from an earlier showing are dropped when the panel is
        // registered.
        super.registerPanel();
        resetState();
        EditManager.clearPending();
    }

    @Override
    public void onSave() {
        // The saved values are read from the on-screen text, not from location; a missing fix
        // closes the panel without saving.
        if (location == null) {
            Toast.makeText(getContext(), "未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
            finishPoint();
            return;
        }
        String projectLon, projectLat, projectHeight;
        if (AverageMode.getInstance().isEnabled()) {
            // Average mode reads the averaged projected X, Y and altitude texts instead of the
            // current ones.
            projectLon = projXAvgText.getText().toString();
            projectLat = projYAvgText.getText().toString();
            projectHeight = altAvgText.getText().toString();
            String cos = getResources().getString(R.string.txt_is_getting);
            if (projectLon.equals(cos) || projectLon.equals(cos) || projectHeight.equals(cos)) {
                Toast.makeText(getContext(), "均值未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
                finishPoint();
                return;
            }
            // Empty text is saved as "0".
            if (TextUtils.isEmpty(projectLon)) {
                projectLon = "0";
            }
            if (TextUtils.isEmpty(projectLat)) {
                projectLat = "0";
            }
            if (TextUtils.isEmpty(projectHeight)) {
                projectHeight = "0";
            }
        } else {
            projectLon = projXText.getText().toString();
            projectLat = projYText.getText().toString();
            projectHeight = altiText.getText().toString();
            String cos = getResources().getString(R.string.txt_is_getting);
            // Placeholder text in any of the three means nothing has been shown yet, so the panel
            // closes without saving.
            if (projectLon.equals(cos) || projectLat.equals(cos) || projectHeight.equals(cos)) {
                Toast.makeText(getContext(), "未定位成功，无法获取当前坐标", Toast.LENGTH_SHORT).show();
                finishPoint();
                return;
            }
            if (TextUtils.isEmpty(projectLon)) {
                projectLon = "0";
            }
            if (TextUtils.isEmpty(projectLat)) {
                projectLat = "0";
            }
            if (TextUtils.isEmpty(projectHeight)) {
                projectHeight = "0";
            }
        }


        if (projectConfig == null) {
            // Without a project row the three values are joined as "x-y-height", e.g.
            // "116.39-39.9-50.12", and passed as both arguments of notifyValueChanged.
            String c = projectLon + "-" + projectLat + "-" + projectHeight;
            notifyValueChanged(c,c);
        } else {
            saveCoordinate(projectConfig, projectLon, projectLat, projectHeight);
        }
        // Both branches end by finishing the point, so a save closes the panel.
        finishPoint();
    }
}
