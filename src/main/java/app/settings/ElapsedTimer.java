/*
 * Holds timing state in static fields shared by every caller; getCounter returns the counter,
 * which starts at zero.
 */
package app.settings;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ElapsedTimer {
    private static int counter;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static HashMap<String, Long> timestamps = new HashMap<>();

    public static int getCounter() {
        return counter;
    }
    
}
