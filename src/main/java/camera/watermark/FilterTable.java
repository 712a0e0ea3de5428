package camera.watermark;

import android.location.Location;

import java.util.HashMap;

/**
 * Custom watermark source: gives a table's watermark configuration and is told when the record
 * of a newly saved photo has been written.
 */
public interface FilterTable {
    /** The watermark configuration (BaseCellView.waterMT* keys) for the table; null or empty for the default watermark. */
    HashMap<String, String> lookup(String tableId);

    void onPhotoRecordAdded(Location location, String imagePath, String featureLayerId, String fileType);
}
