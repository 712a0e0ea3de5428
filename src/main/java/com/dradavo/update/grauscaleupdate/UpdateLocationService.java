package com.dradavo.update.grauscaleupdate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.util.AppConfig;

import com.dradavo.update.R;

import gps.GpsEventListener;

import app.upgrade.GpsLocator;
import app.upgrade.GrayscaleUpdater;
import app.upgrade.UpdateConstants;

/**
 * Collects one usable location fix for GrayscaleUpdater and reports it once, or reports null when
 * time runs out.
 */
public class UpdateLocationService extends Service implements GpsEventListener {


    private boolean locationReady = false;
    private GpsLocator locationHelper;

    public Location lastLocation;


    /**
     * Set in onCreate and never cleared here.
     */
    public static UpdateLocationService instance;


    /**
     * Every message ends the collection: the locator is stopped and released, then the result is
     * reported. locationReady lets only the first message report; later ones just return.
     */
    public  Handler timeoutHandler = new Handler() {

        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            Log.e("GrayscaleUpdateManger", "handleMessage");
            if (locationHelper != null) {
                locationHelper.clearListeners();
                locationHelper.stop();
                locationHelper = null;
            }

            if (locationReady) {
                return;
            }
            locationReady = true;
            if (lastLocation != null) {
                GrayscaleUpdater.getInstance().onLocationResult(lastLocation);
            } else {
                GrayscaleUpdater.getInstance().onLocationResult(null);
            }


        }
    };

    public class LocalBinder extends Binder {

    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("GrayscaleUpdateManger", "onCreate");
        instance = this;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();

        }


        // Hard limit: 120 s after creation the result is reported even if no fix was accepted.
        timeoutHandler.sendEmptyMessageDelayed(1, 120 * 1000);
    }

    @Override
    public void onDestroy() {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (locationHelper != null) {
            locationHelper.clearListeners();
            locationHelper.stop();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("GrayscaleUpdateManger", "onStartCommand");




        // A value of 0 is PERMISSION_GRANTED. With none of the three held, null is reported after
        // 20 s.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionState2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionState3 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        // 没有任何定位权限时，20秒后按无定位结果处理
        if (permissionState != 0
                && permissionState2 != 0
                && permissionState3 != 0
        ) {
            timeoutHandler.sendEmptyMessageDelayed(1, 20 * 1000);
        } else {


            initLocation();

        }






        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Reuses an existing locator. In both branches the locator is started and this service is
     * added as a listener.
     */
    public void initLocation() {
        if (locationHelper == null) {

            Log.e("GrayscaleUpdateManger", "gpsLocationProvider null");
            locationHelper = GpsLocator.getInstance(this);
            locationHelper.start();
        } else {
            locationHelper.start();
        }
        locationHelper.addListener(this);
        Log.e("GrayscaleUpdateManger", "initLocation");

    }


    /**
     * Stops the service when the app's task is removed from recents.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    /**
     * On Android 8 and later, a service started in the foreground must call startForeground soon.
     * The channel must exist before a notification can use it. It has minimum importance, with
     * sound and vibration off.
     */
    private void startForegroundNotification() {
        Log.e("GrayscaleUpdateManger", "setForegroundService");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("update", getString(R.string.app_name)+"更新服务",
                    NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "update");

            builder.setVibrate(null);
            long[] pattern = {0};
            builder.setVibrate(pattern);
            builder.setSound(null);
            builder.setLights(0, 0, 0);
            Notification notification = builder.build();
            //开启前台服务
            startForeground(7000, notification);
        }
        Log.e("GrayscaleUpdateManger", "startForeground");
    }


    /**
     * Ignored once the result is reported. A fix counts only inside the lon/lat box, with speed in
     * [0, 40) m/s and accuracy under 400 m. For example, 2 m/s at 350 m is accepted, but 500 m is
     * not. Each accepted fix replaces lastLocation, is stored as "lon:lat", and schedules a report
     * 5 s later.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (locationReady) {
            return;
        }
        Log.e("GrayscaleUpdateManger", "location: " + location.getLongitude()
                + "    " + location.getLatitude() + "   " + location.getProvider());

        double lon = location.getLongitude();
        double lat = location.getLatitude();
        Log.e("GrayscaleUpdateManger", "location: " + lon + "    " + lat + "   " + location.getProvider());

        if (!isInChina(lon, lat)) {
            return;
        }
        float speed = location.getSpeed();
        float accuracy = location.getAccuracy();
        Log.e("GrayscaleUpdateManger", "speed: " + speed + "    accuracy" + accuracy);
        if (speed < 40 && speed >= 0 && accuracy < 400) {
            Log.e("GrayscaleUpdateManger", "locations.add(location): " + lon + "    " + lat + "   " + location.getProvider());

            lastLocation = location;

            String locationStr = location.getLongitude() + ":" + location.getLatitude();
            AppConfig.getInstance().setString(UpdateConstants.UPDATE_LOCATION, locationStr);

            timeoutHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    @Override
    public void onNmea(long time, String nmea) {

    }

    @Override
    public void onGpsStatus(int event, int svCount) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e("GPSstatus", "onProviderDisabled: ");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e("GrayscaleUpdateManger", "onProviderEnabled: ");
        initLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    private boolean isInChina(double lon, double lat) {
        return lon >= 73.635679 && lon <= 135.744953 && lat >= 4.021766 && lat <= 53.684336;
    }

}
