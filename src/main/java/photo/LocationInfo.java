package photo;

import java.io.Serializable;

/**
 * Where a photo was taken beyond its coordinates, as read from the photo's footer.
 */
public class LocationInfo implements Serializable {
    public double speed;
    public double accuracy;
    public double altitude;
    public double bearing;
}
