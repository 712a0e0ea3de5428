package app.upgrade;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch-millisecond times for the update server.
 */
public class DateFormatUtil {

    /**
     * @param time    epoch milliseconds
     * @param pattern SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
