package capture;

import java.io.Serializable;

/**
 * A just-taken photo or video file: its path, when it was taken (yyyyMMddHHmmss) and where
 * (longitude, latitude).
 */
public class CapturedPhoto implements Serializable {

    private final String path;
    private String time = "";
    private double[] coordinates = new double[]{0, 0};

    public CapturedPhoto(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public void setDateTime(String time) {
        this.time = time;
    }

    /** {longitude, latitude}. */
    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double longitude, double latitude) {
        this.coordinates = new double[]{longitude, latitude};
    }
}
