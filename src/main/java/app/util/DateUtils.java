/*
 * Formats dates with SimpleDateFormat instances shared across calls. Each method is synchronized
 * on the class because SimpleDateFormat holds mutable state.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {
    //       HH表示24小时制;   hh表示12小时制。
    public static String DATE_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
    /**
     * Built once from DATE_FORMAT_STR when the class loads, so later changes to that field don't
     * affect it; uses the default locale and time zone.
     */
    private static SimpleDateFormat defaultFormat = new SimpleDateFormat(DATE_FORMAT_STR);
    /**
     * Takes caller patterns so defaultFormat keeps its own; it retains whichever pattern was
     * applied last.
     */
    private static SimpleDateFormat customFormat = new SimpleDateFormat(DATE_FORMAT_STR);


    /**
     * 当前日期。
     *
     * @return 当前日期
     */
    public static synchronized String now() {
        Date date = new Date();
        return defaultFormat.format(date);
    }
    /**
     * 当前时间 格式化 。
     * @return 当前时间
     */
    public static synchronized String formatNow(String format) {
        // A null or empty format falls back to now(); "HH:mm" yields hours and minutes, and an
        // invalid pattern makes applyPattern throw IllegalArgumentException.
        if (TextUtils.isEmpty(format)) return now();
        Date date = new Date();
        customFormat.applyPattern(format);
        return customFormat.format(date);
    }


    /**
     * 格式化时间
     *
     * @param date 时间
     * @return 格式化后的时间字符串
     */
    public static synchronized String format(Date date) {
        // null gives "" rather than an exception.
        if (date == null) return "";
        return defaultFormat.format(date);
    }


}
