package app.util;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Static settings shared across the process.
 */
public class AppConfig2 {
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static HashMap<String ,Long> lastTimes = new HashMap<>();
    public static String			ZDBPASSWORD		= "YOUR_DB_PASSWORD";
    public static int               SYSTEMID                = -1;
    public static boolean            IS_ENCRYPT_DATABASE     = false;
    private static int screenOrientation;

    public static void setScreenOrientation(int screenOrientation) {
        AppConfig2.screenOrientation = screenOrientation;
        // Also persists the value so that AppConfig can read it back.
        AppConfig.getInstance().setInt("AppScreenOrientation",screenOrientation);
    }
}
