package app.upgrade;

/**
 * Keys and addresses of the grayscale (staged) update: intent extras for DialogActivity, the JSON
 * keys of the update server's request and reply, and its paths.
 */
public class UpdateConstants {

    // DialogActivity intent extras
    public static final String IntentType = "IntentType";
    public static final String INTENTTYPE_DOWNLOAD = "download";
    public static final String INTENTTYPE_ERROR = "error";
    public static final String NEWVERSION = "newVersion";
    public static final String UPDATEINFO = "updateInfo";
    public static final String FORCEUPDATE = "forceUpdate";
    public static final String MESSAGE = "message";

    /**
     * AppConfig key of the last location ("lon:lat") used for the update check.
     */
    public static final String UPDATE_LOCATION = "UPDATE_LOCATION";

    // Update server (stand-in address until the real one is configured)
    public static String baseUpdatePath = "https://www.update.example/";
    public static String verifyAppUpdatePath = "mobile-app/app/grayscale/verifyAppUpdate";
    /**
     * Download address of the new version, taken from the last verify reply.
     */
    public static String downLoadBaseUpdatePath = "";

    // Request keys
    public static final String auth_code = "auth_code";
    public static final String app_id = "app_id";
    public static final String device_id = "device_id";
    public static final String run_mode = "run_mode";
    public static final String location_lon = "location_lon";
    public static final String location_lat = "location_lat";
    public static final String location_time = "location_time";
    public static final String device_model = "device_model";
    public static final String device_brand = "device_brand";
    public static final String android_version = "android_version";
    public static final String system_version = "system_version";
    public static final String app_version = "app_version";

    // Reply keys
    public static final String need_update = "need_update";
    public static final String download_address = "download_address";
    public static final String downversion = "downversion";
    public static final String update_info = "update_info";
    public static final String force_update = "force_update";
}
