package camera;

import android.location.Location;

/**
 * Gives the current position and record field values for photo watermarks.
 */
public interface LocationProvider {

    Location getLocation();

    String getFieldValue(String field);
}
