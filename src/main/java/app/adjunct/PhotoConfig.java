/*
 * Holds constants and a little shared static state for the photo and video screens: file
 * extensions, string keys, a cached screen width and the current capture location. It also defines
 * byte ranges named for latitude, longitude, date and MD5: 8–16, 16–24, 24–32 and 32–48. Each END
 * equals the next START, giving three 8-byte fields followed by a 16-byte one. Everything is
 * static, and the non-final fields, including location, can be read or replaced by any caller.
 */
package app.adjunct;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class PhotoConfig {
    public static final String BLANK = "";
    public static final String SLASH = "/";
    public static final String POINT = ".";
    public static final String IMGMAPZONE = "fieldcam.";
    public static final String EXTENSION_JPG = ".jpg";
    public static final String EXTENSION_PNG = ".png";
    /**
     * CameraUtil.savePicture swaps a path's extension for this one when saving WEBP.
     */
    public static final String EXTENSION_WEBP = ".webp";
    public static final String CAMERA_PICTURE_ADJUNCT_VERSION = BLANK;// 附加版本
    public static final String CAMERA_PICTURE_MAINBODYGUID = "camera_picture_guid";
    public static final String CAMERA_PICTURE_MAINBODYTABLE = "camera_picture_tableid";
    public static final String CAMERA_PICTURE_NAME = "camera_picture_name";
    public static final String CAMERA_PICTURE_NAME_UNIQUE = "camera_picture_name_unique";
    public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";
    public static final String CAMERA_PICTURE_PRENAME = "camera_picture_prename";
    public static final String EXTENSION_MP4 = ".mp4";
    public static final String CAMERA_PICTURE_TAKEMODE = "takemode";
    public static final String CAMERA_VIDEO_NAME = "camera_video_name";
    public static final String CAMERA_VIDEO_DIR = "camera_video_dir";
    public static final String EXTENSION_VIDEO_MP4 = ".mp4";
    public static final String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open";
    public static int PHOTO_SHOW_BACK = 281;
    public static int VIDEO_SHOW_BACK = 288;
    public static String SHOW_PHOTO_POSITION = "position";
    public static String SHOW_PHOTO_PARENTPATH = "parentpath";
    public static String SHOW_LOCAL_PHOTO_PARENTPATH = "localphotopaht";
    public static String ACTION_CODE = "action_code";
    public static String SELECTEDDATAID = "SELECTEDDATAID";
    public static String SELECTEDTABLENAME = "SELECTEDTABLENAME";
    public static String REMOVE_ADJUNCT_NAME = "remove_adjunct_name";
    public static String REMOVE_ADJUNCT_ID = "remove_adjunct_id";


    public static String photoDeleteControl = "";
    public static final String FEATURE_PHOTO_LIST = "feature_photo_list";
    public static String APPENDIXCUSTOMNAME = "APPENDIXCUSTOMNAME";//图片定制标题
    public static final String FEATURE_DELETE_ADJUNCT_LIST = "delete_adjunct_list";
    /**
     * -1 means the width has not been measured yet.
     */
    private static int cachedScreenWidth = -1;
    public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;
    /**
     * Starts as null until a caller assigns it.
     */
    public static Location location; // 拍照位置
    // 视频控件状态
    public static final String VIDEO_BUTTON_STATE = "video_button_state";

    /**
     * Measures the default display once and caches widthPixels. Later calls ignore their context
     * and return that first value, even after rotation or other configuration changes.
     */
    public static int getScreenWidth(Context context) {
        if (cachedScreenWidth == -1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            cachedScreenWidth = dm.widthPixels;
        }
        return cachedScreenWidth;
    }

    /**
     * IMG_LAT 开始
     */
    final public static int IMG_LAT_START = 8;
    /**
     * IMG_LAT 结束
     */
    final public static int IMG_LAT_END = 16;
    /**
     * IMG_LON 开始
     */
    final public static int IMG_LON_START = 16;
    /**
     * IMG_LON 结束
     */
    final public static int IMG_LON_END = 24;
    /**
     * IMG_MD5 开始
     */
    final static public int IMG_MD5_START = 32;
    /**
     * IMG_MD5 结束
     */
    final public static int IMG_MD5_END = 48;
    /**
     * IMG_TIME 开始
     */
    final public static int IMG_DATE_START = 24;
    /**
     * IMG_TIME 结束
     */
    final public static int IMG_DATE_END = 32;

}
