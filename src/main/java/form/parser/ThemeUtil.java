package form.parser;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Text helpers for values shown in the form's cells.
 */
public class ThemeUtil {

    /**
     * A number written in any form (for example "1.5E3") as plain decimal text ("1500"); other
     * text is returned unchanged, null as "".
     */
    public static String parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
