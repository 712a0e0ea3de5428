package camera.watermark;

import android.location.Location;

/**
 * Told when the record of a newly saved photo has been written.
 */
public interface FilterTable {
    void onPhotoRecordAdded(Location location, String imagePath, String featureLayerId, String fileType);
}
