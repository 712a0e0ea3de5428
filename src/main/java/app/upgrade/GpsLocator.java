package app.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import app.util.AsyncLog;

import gps.GpsEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Location updates from GPS and the network provider, fanned out to every added listener together
 * with NMEA sentences and satellite status. Without location permission start() only logs.
 */
public class GpsLocator {

    public static final int GPS_EVENT_STARTED = 1;
    public static final int GPS_EVENT_STOPPED = 2;
    public static final int GPS_EVENT_FIRST_FIX = 3;
    public static final int GPS_EVENT_SATELLITE_STATUS = 4;

    @SuppressLint("StaticFieldLeak")
    private static GpsLocator instance;

    private final LocationManager locationManager;
    private final List<GpsEventListener> listeners = new ArrayList<>();
    private boolean started = false;
    private Object nmeaListener;
    private Object gnssCallback;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (GpsEventListener listener : copyListeners()) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            for (GpsEventListener listener : copyListeners()) {
                listener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            for (GpsEventListener listener : copyListeners()) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (GpsEventListener listener : copyListeners()) {
                listener.onProviderDisabled(provider);
            }
        }
    };

    private GpsLocator(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GpsLocator getInstance(Context context) {
        if (instance == null) {
            instance = new GpsLocator(context);
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public synchronized void start() {
        if (started || locationManager == null) {
            return;
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                OnNmeaMessageListener nmea = (message, timestamp) -> {
                    for (GpsEventListener listener : copyListeners()) {
                        listener.onNmea(timestamp, message);
                    }
                };
                GnssStatus.Callback callback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        notifyStatus(GPS_EVENT_STARTED, 0);
                    }

                    @Override
                    public void onStopped() {
                        notifyStatus(GPS_EVENT_STOPPED, 0);
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        notifyStatus(GPS_EVENT_FIRST_FIX, 0);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        notifyStatus(GPS_EVENT_SATELLITE_STATUS, status.getSatelliteCount());
                    }
                };
                locationManager.addNmeaListener(nmea);
                locationManager.registerGnssStatusCallback(callback);
                nmeaListener = nmea;
                gnssCallback = callback;
            }
            started = true;
        } catch (SecurityException e) {
            AsyncLog.logError("GpsLocator: no location permission " + e.getMessage());
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (nmeaListener != null) {
                locationManager.removeNmeaListener((OnNmeaMessageListener) nmeaListener);
            }
            if (gnssCallback != null) {
                locationManager.unregisterGnssStatusCallback((GnssStatus.Callback) gnssCallback);
            }
        }
        nmeaListener = null;
        gnssCallback = null;
        started = false;
    }

    public synchronized void addListener(GpsEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    private void notifyStatus(int event, int svCount) {
        for (GpsEventListener listener : copyListeners()) {
            listener.onGpsStatus(event, svCount);
        }
    }

    private synchronized List<GpsEventListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
