/*
 * Runs as a location service that registers itself with the platform LocationManager for network
 * and GPS updates, keeps the newest fix in a static field, and rebroadcasts it through AppContext
 * with the action "com.dradavo.maplibrary.location". onCreate first promotes the service to the
 * foreground on Android O and later, then calls initLocation. onDestroy undoes both by cancelling
 * notification 1000 and removing the update registration. Other components may read
 * getCurrentLocation directly, listen for the broadcast, or bind through LocalBinder to reach this
 * instance.
 */
package com.dradavo.maplibrary.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.util.AsyncLog;

import com.dradavo.maplibrary.R;

import broadcast.AppContext;

public class LocationService extends Service implements LocationListener {

    private final IBinder mBinder = new LocalBinder();
    /**
     * Static, so every instance shares it and it outlives the service: it is null until the first
     * fix arrives and keeps the last fix after onDestroy.
     */
    private static Location currentLocation;
    /**
     * Elapsed-realtime timestamp of the last broadcast sent, used by sendLocationBroadcast to
     * throttle.
     */
    private long runCurrentTimeDw = 0;

    private LocationManager locationManager;

    /**
     * 发送定位广播。
     */
    private void sendLocationBroadcast() {
        // 每次的间隔至少大于0.5秒
        if (SystemClock.elapsedRealtime() - runCurrentTimeDw < 500) {
            // Fixes that arrive within 500 ms of the previous broadcast are not broadcast, but
            // onLocationChanged has already stored them, so getCurrentLocation still returns the
            // newest one.
            return;
        }
        runCurrentTimeDw = SystemClock.elapsedRealtime();

        Intent locationEvent = new Intent();
        locationEvent.setAction("com.dradavo.maplibrary.location");
        locationEvent.putExtra("location", currentLocation);
        AsyncLog.logDebug("Location: sendBroadcast");
        AppContext.relation(getApplicationContext()).sendBroadcast(locationEvent);
    }

    private void showForegroundNotice() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String channelId = "location_change";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "定位服务";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelName);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_dingwei).setContentTitle("定位服务").setContentText("正在后台获取当前设备的位置。").setAutoCancel(true).setOngoing(true);
        Notification notification = builder.build();
        // Id 1000 must match the id cancelled in onDestroy.
        startForeground(1000, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动本Service到前台，并且显示通知：用户视觉明确知道Service在后台运行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotice();
        }
        initLocation();
    }

    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1000);
        // initLocation assigns locationManager before its permission check, so a null here means
        // initLocation did not run or no LocationManager was returned.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        AsyncLog.logDebug("onLocationChanged()");
        try {
            currentLocation = location;
            AsyncLog.logDebug("Location: lat =" + location.getLatitude() + " lon = " + location.getLongitude());
            sendLocationBroadcast();
        } catch (Exception ex) {
            // Any failure while logging or broadcasting is caught and only the raw location is
            // logged, so the listener does not throw back into LocationManager.
            AsyncLog.logDebug("Location:" + location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        AsyncLog.logDebug("onProviderDisabled（） " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        AsyncLog.logDebug("onProviderEnabled（） " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AsyncLog.logDebug("onStatusChanged（） " + provider);
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public void initLocation() {
        AsyncLog.logDebug("initLocation()");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only coarse permission is checked; without it nothing is registered, so no fixes arrive
        // and currentLocation keeps its previous value.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AsyncLog.logDebug("没有获取位置的权限！");
            return;
        }

        if (netEnabled()) {
            AsyncLog.logDebug("获取网络位置");
            // A minimum time and distance of zero request every network update the provider
            // produces.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }

        if (gpsEnabled()) {
            AsyncLog.logDebug("获取GPS位置！");
            // GPS updates need at least 180 ms and 10 m between them; both providers feed the same
            // onLocationChanged, so currentLocation holds whichever fix arrived last.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 180, 10, this);
        } else {
            AsyncLog.logDebug("没有打开gps");
        }
    }

    /**
     * Reads locationManager, so it can only be called after initLocation has assigned it.
     */
    private boolean gpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean netEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public class LocalBinder extends Binder {

        public LocationService getService() {
            // Hands out the service object itself, which works only for clients in the same
            // process.
            return LocationService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
