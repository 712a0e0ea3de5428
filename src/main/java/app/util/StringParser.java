/*
 * Parses text to numbers and formats doubles the same way whatever the device locale. Each parser
 * trims the text first. Null, empty or unparsable input gives the default (0 for the plain
 * variants) and prints the exception instead of throwing.
 */
package app.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringParser {

    /**
     * maxDigits 0 leaves DecimalFormat's default of three fraction digits, so (1.23456, 0) gives
     * "1.235" while (1.23456, 2) gives "1.23". US symbols keep the decimal point a dot on every
     * locale.
     */
    public static String formatDouble(double doubleValue, int maxDigits) {
        DecimalFormat myFormat = new DecimalFormat();
        myFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        if (maxDigits != 0)
            myFormat.setMaximumFractionDigits(maxDigits);
        myFormat.setGroupingUsed(false);
        String text = myFormat.format(doubleValue);
        return text.replaceAll(",", "");
    }

    public static String intToString(int intVal) {
        String result = "";
        try {
            result = Integer.toString(intVal);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * " 12.5 " parses to 12.5 after trimming, while "12,5" fails and returns defaultValue.
     */
    public static double parseDoubleOrDefault(String text,double defaultValue){
        double  value = defaultValue;
        if (!TextUtils.isEmpty(text)){
            text = text.trim();
            try{
                value = Double.parseDouble(text);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    public static double parseDouble(String text) {
        return parseDoubleOrDefault(text,0);
    }

    /**
     * Follows the same rules as parseDoubleOrDefault, at float precision.
     */
    public static float parseFloatOrDefault(String text,float defaultValue){
        float  value = defaultValue;
        if (!TextUtils.isEmpty(text)){
            text = text.trim();
            try{
                value = Float.parseFloat(text);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    public static float parseFloat(String text) {
        return parseFloatOrDefault(text,0);
    }

    /**
     * Only whole numbers within int range parse: "42" gives 42, while "4.2" or "3000000000" fail
     * and return defaultValue.
     */
    public static int parseIntOrDefault(String text , int defaultValue){
        int value = defaultValue;
        if (!TextUtils.isEmpty(text)){
            text = text.trim();
            try{
                value = Integer.parseInt(text);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    public static int parseInt(String text ) {
        return parseIntOrDefault(text,0);
    }

    /**
     * Returns 0 for null, empty or unparsable text; the caller cannot choose a default here.
     */
    public static long parseLong(String text ) {
        if (!TextUtils.isEmpty(text)){
            text = text.trim();
            try{
                return Long.parseLong(text);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Gives the same result as parseDouble.
     */
    public static double parseDoubleSafe(String text) {
        return parseDoubleOrDefault(text,0);
    }

    public static int parseIntSafe(String text) {
        return parseInt(text);
    }
}
