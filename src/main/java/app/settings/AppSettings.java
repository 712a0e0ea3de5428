/*
 * Holds app-wide setting keys, data and settings file suffixes, check-rule and photo-wall display
 * modes, and a cached minimum touch size in pixels.
 */
package app.settings;

import android.app.Activity;

public class AppSettings {
    public static final String LAYER_KEY = "图层";

    public static final String JOSNOBJECT_PROPERTIES_KEY = "工程配置";

    public final static String TABLE_NAME_KEY = "表名称";

    public static String FORM_TEXT_SIZE = "formtextsize";

    public final static String DATA_FILE_SUFFIX = ".zdb";
    public static final String ADVANCED_SETTING_FILE_SUFFIX = ".cus";

    public static final String ADVANCED_SETTING_FILE_NAME = "advanced_settings.cus";
    // 最小可 触摸 尺寸 48dp
    public static int getMinTouchSize(Activity act) {
        // Computed once from the first activity passed in; later calls return the cached value. A
        // density of 2.0 gives 96, and 2.625 gives 126 after truncating 126.0.
        if (cachedButtonSize == -1) {
            float density = act.getResources().getDisplayMetrics().density;
            cachedButtonSize = (int) (48 * density);
        }
        return cachedButtonSize;
    }

    /**
     * -1 marks the size as not yet computed.
     */
    private static int cachedButtonSize = -1;

    public static final int SHOW_TYPE_ALL_CHECKRULE = 0;
    public static final int SHOW_TYPE_UNPASS_CHECKRULE = 1;

    public static final String PHOTOWALLTYPE = "PHOTOWALLTYPE";
    public static final String PHOTOWALLTYPEALL = "ALL";
    public static final String PHOTOWALLTYPEONLY = "ONLY";

    /**
     * Mutable at run time and starts at 0, the show-all mode.
     */
    public static int showType = SHOW_TYPE_ALL_CHECKRULE;
}
