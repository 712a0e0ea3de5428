/*
 * Rounds doubles to a given number of fraction digits as text, and converts that text back to a
 * double.
 */
package app.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {

    /**
     * With maxDigits above 0, this uses US symbols, no grouping and DecimalFormat's default
     * half-even rounding, and drops trailing zeros: (1234.5678, 2) gives "1234.57" and (2.50, 2)
     * gives "2.5". With 0 or less, Math.round rounds half up, so 2.5 gives "3".
     */
    public static String formatNumber(double number, int maxDigits) {
        String result;
        if (maxDigits > 0) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            decimalFormat.setMaximumFractionDigits(maxDigits);
            decimalFormat.setGroupingUsed(false);
            result = decimalFormat.format(number);
        } else {
            result = Long.toString(Math.round(number));
        }
        return result;
    }

    /**
     * 将double类型的数值格式化，并且重新转换为double类型
     */
    public static double parseFormattedNumber(double doubleValue, int maxDigits) {
        String value = formatNumber(doubleValue, maxDigits);
        if (!TextUtils.isEmpty(value)) {
            // A parse failure is printed, and the method falls through to return 0.
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }
}
