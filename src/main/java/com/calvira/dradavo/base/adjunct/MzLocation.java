package com.calvira.dradavo.base.adjunct;

import java.io.Serializable;

/**
 * Where and when an attachment was taken.
 */
public class MzLocation implements Serializable {

    private double longitude;
    private double latitude;
    private long time;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
