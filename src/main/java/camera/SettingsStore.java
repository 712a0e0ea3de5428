package camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The measuring tools' own settings (shown help, body height), kept as text in a preferences file.
 */
public class SettingsStore {

    private static final String FILE = "SG_MEASURE_SETTING";

    /** The stored text, "" when none. */
    public static String getSetting(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putSetting(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
