package app.image;

import android.os.Build;

/**
 * Platform version checks for the image cache and decoders.
 */
public class SdkUtil {

    /** Android 3.0 (API 11) or later: bitmaps can be reused through inBitmap. */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Android 4.4 (API 19) or later: Bitmap.getAllocationByteCount and friends. */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
