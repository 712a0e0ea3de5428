/*
 * Gates debug messages by tag: d forwards a message to Android's error-level log only when its tag
 * appears in DEBUG_CLASSES, and is synchronized on the class.
 */
package com.dradavo.maplibrary.lib.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Logger {
    private static final List<String> DEBUG_CLASSES = Arrays.asList(new String[0]);
    private static final boolean WRITE_TO_FILE = false;

    private Logger() {
    }

    /**
     * 打印Debug日志
     *
     * @param tag
     * @param msg
     */
    public static synchronized void d(String tag, String msg) {
        if (DEBUG_CLASSES.contains(tag)) {
            Log.e(tag, msg);
        }
    }
}
