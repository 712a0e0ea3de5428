package app.adjunct;

import android.os.Build;

/**
 * Camera features the platform offers: metering and focus areas came with Android 4.0 (API 14).
 */
public class CellChangeListener {
    public static final boolean HAS_CAMERA_METERING_AREA = Build.VERSION.SDK_INT >= 14;
    public static final boolean HAS_CAMERA_FOCUS_AREA = Build.VERSION.SDK_INT >= 14;
}
