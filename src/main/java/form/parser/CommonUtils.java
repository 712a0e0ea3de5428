/*
 * Static helpers used by the form parser. They turn numbers into text, read a UTF-8 asset into a
 * string, and copy a JSONObject with lower-cased keys. They also parse colors and numbers
 * leniently, falling back to 0 instead of throwing, format decimal degrees as
 * degrees-minutes-seconds, and convert dp to pixels. The methods share no state. Most of them
 * catch their exceptions, print them and return a default.
 */
package form.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    public static String TAG = "common";

    /**
     * Double类型转String类型
     */
    public static String doubleToString(double d) {
        // Returns Double.toString's text, so 1.5 gives "1.5". The empty default is returned only
        // if that conversion throws.
        String ret = "";
        try {
            ret = Double.toString(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String readAssetText(Context context, String assetPath) {
        // Appends "\n" after every line read, so the result always ends with a newline when the
        // asset has content, and CRLF endings come back as LF. On an IOException it returns
        // whatever was read before the failure, possibly an empty string.
        StringBuffer sb = new StringBuffer();
        InputStreamReader inputReader = null;
        BufferedReader bufferReader = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            inputReader = new InputStreamReader(is, "UTF-8");
            bufferReader = new BufferedReader(inputReader);
            String line = null;
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * A null input gives a new empty object. Only top-level keys are lowered; nested objects are
     * put as the same values and keep their own key case. Keys that differ only by case collide,
     * and the one iterated last wins. If a JSONException occurs, the original object is returned,
     * not the partly built copy.
     */
    public static JSONObject lowerCaseKeys(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new JSONObject();
        }

        JSONObject result = null;
        boolean hasError = false;
        try {
            result = new JSONObject();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                key = key.toLowerCase();
                result.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hasError = true;
        }
        return hasError ? jsonObject : result;
    }

    /**
     * Trims the input and rewrites a lower-case "0x" prefix to "#". For example, "0xFF0000"
     * becomes "#FF0000", which Color.parseColor reads as 0xFFFF0000. Null, blank or unparseable
     * input returns 0.
     */
    public static int parseColor(String colorString) {
        if (colorString == null) {
            colorString = "";
        } else {
            colorString = colorString.trim();
        }
        if (!TextUtils.isEmpty(colorString)) {
            try {
                if (colorString.startsWith("0x")) {
                    colorString = "#" + colorString.substring(2);
                }
                return Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Trims the input first. Null, blank or unparseable text returns 0, so callers cannot tell a
     * failed parse from a real zero.
     */
    public static float parseFloat(String strvalue) {
        if (strvalue == null) {
            strvalue = "";
        } else {
            strvalue = strvalue.trim();
        }
        if (!TextUtils.isEmpty(strvalue)) {
            try {
                return Float.parseFloat(strvalue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Null, empty or unparseable text returns 0.
     */
    public static double parseDouble(String strvalue) {
        if (!TextUtils.isEmpty(strvalue)) {
            try {
                return Double.parseDouble(strvalue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Truncates each part rather than rounding. For 116.391, deg is 116, minute is about 23.46 so
     * min is 23, and second is about 27.6, giving 116°23'27". A negative input carries the sign
     * into every part, for example -1.5 gives -1°-30'0".
     */
    public static String toDms(double degFloat) {
        int deg = (int) degFloat;
        double minute = (degFloat - deg) * 60;
        int min = (int) minute;
        double second = (minute - min) * 60;
        return String.format(Locale.getDefault(), "%d°%d\'%d\"", deg, min, (int) second);
    }

    /**
     * Multiplies by the display density and truncates. With density 2.75, 10 dp gives 27.5, which
     * becomes 27 px.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dp);
    }
}
