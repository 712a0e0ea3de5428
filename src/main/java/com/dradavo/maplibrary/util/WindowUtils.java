package com.dradavo.maplibrary.util;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class WindowUtils {

    /**
     * @return the screen height in pixels
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
