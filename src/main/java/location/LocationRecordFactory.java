package location;

import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;

import adjunct.DataRowReader;
import app.callback.ResultHandler;
import camera.LocationProvider;
import model.ImageRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what a photo is stamped and tagged with: where it was taken and the values of its
 * record.
 */
public class LocationRecordFactory {

    /** Attaches a photo to a project's image record; the handler gets no path. */
    public static void attachBitmap(ImageRecord record, Bitmap bitmap, Location location,
                                    ResultHandler<String> handler) {
        record.bitmap = bitmap;
        record.location = location;
        handler.dispatch(0, "", null);
    }

    /**
     * Field values come from the record when there is one, else from the picture info JSON.
     */
    public static LocationProvider buildRecord(final Location location, final DataRowReader record,
                                               final String pictureInfo) {
        return new LocationProvider() {
            @Override
            public Location getLocation() {
                return location;
            }

            @Override
            public String getFieldValue(String field) {
                if (record != null) {
                    return record.getValue(field);
                }
                if (TextUtils.isEmpty(pictureInfo)) {
                    return null;
                }
                try {
                    return new JSONObject(pictureInfo).optString(field, null);
                } catch (JSONException e) {
                    return null;
                }
            }
        };
    }
}
