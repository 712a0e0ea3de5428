/*
 * Parses color strings into ARGB ints, treating a "0x" prefix as "#" and returning transparent for
 * null, blank or unparsable input.
 */
package app.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    /**
     * 返回aarrggbb 颜色。
     */
    public static int parseColor(String colorString) {
        if (colorString == null) colorString = "";
        colorString = colorString.trim();
        if (!TextUtils.isEmpty(colorString)) {
            try {
                // Lowercase "0x" only; e.g. "0xFF00FF00" becomes "#FF00FF00".
                if (colorString.startsWith("0x")) {
                    colorString = "#" + colorString.substring(2);
                }
                //0x 开头时转换为 # 开头
                return Color.parseColor(colorString);
            } catch (Exception e) {
                // Color.parseColor's IllegalArgumentException lands here, and TRANSPARENT (0) is
                // returned.
                e.printStackTrace();
            }
        }
        return Color.TRANSPARENT;
    }

}
