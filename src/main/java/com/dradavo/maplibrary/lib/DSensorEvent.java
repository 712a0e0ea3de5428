package com.dradavo.maplibrary.lib;

/**
 * A processed sensor reading. For the compass, values[0] is the azimuth in radians
 * (-PI..PI, 0 = north).
 */
public class DSensorEvent {

    public final int sensorType;
    public final int accuracy;
    public final long timestamp;
    public final float[] values;

    public DSensorEvent(int sensorType, int accuracy, long timestamp, float[] values) {
        this.sensorType = sensorType;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.values = values;
    }
}
