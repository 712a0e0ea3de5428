package ad;

import android.content.Context;

import adjunct.DataRowReader;
import camera.CameraConfig;
import main.com.mapzone_utils_camera.photo.activity.AdjunctUtils;
import model.PhotoType;

import java.util.List;

/**
 * A plug-in that takes over parts of the camera and gallery for some tables: where photos go,
 * what they are called, how they are stamped,.
 * Registered with AccountManager.setAdManager; none is registered by default.
 */
public interface AdManager {

    /** True when no photo may be taken now. */
    boolean shouldBlock(Context context);

    String mapTableId(String tableId);

    String mapGuid(String tableId, String guid);

    String mapPictureDir(String tableId, String guid, String pictureDir);

    String mapDisplayName(String tableId, String guid, String displayName);

    /** The table's camera settings, or null for the layer's own. */
    CameraConfig getCameraConfig(String tableId, String guid);

    /** A file name replacing the generated one, or empty to keep it. */
    String getFileName(String tableId, String guid, String fileName);

    /** The record a photo's name is written into, or null for the table's own row. */
    DataRowReader createAdjunct(String tableId, String guid);

    /** The photo types to choose from; empty for none. */
    List<PhotoType> getPhotoTypes(String tableId, String guid);

    /**
     * Loads the record's attachments itself and hands them to the callback.
     * @return false to let the gallery load them the usual way
     */
    boolean tryAdLoad(Context context, String tableId, String guid, AdjunctUtils.AdjunctsCallback callback);
}
