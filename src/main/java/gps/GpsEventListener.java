package gps;

import android.os.Bundle;
import android.location.Location;

/**
 * What a GpsLocator reports: fixes, raw NMEA sentences, satellite status and provider changes.
 */
public interface GpsEventListener {

    void onLocationChanged(Location location);

    void onNmea(long time, String nmea);

    /**
     * @param event   GpsLocator.GPS_EVENT_* value
     * @param svCount satellites seen (0 when not known)
     */
    void onGpsStatus(int event, int svCount);

    void onProviderDisabled(String provider);

    void onProviderEnabled(String provider);

    void onStatusChanged(String provider, int status, Bundle extras);
}
