/*
 * Base for per-field rules, pairing a name with a type code and mapping rule text to those codes.
 */
package app.form3;

import android.text.TextUtils;

public class Rule {
    public static final int RULE_TYPE_CALC_AREA = 0x1;
    public static final int RULE_TYPE_AUTO_FILL = 0x2;
    private String name;
    private int type;

    public Rule(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Case is ignored: "calcArea" gives RULE_TYPE_CALC_AREA and "AutoRetrieve" gives
     * RULE_TYPE_AUTO_FILL; empty, null or other text gives -1.
     */
    public static int parseType(String str) {
        int v = -1;
        if(TextUtils.isEmpty(str))
            return -1;

        switch (str.toUpperCase()) {
            case "CALCAREA":
                v = RULE_TYPE_CALC_AREA;
                break;
            case "AUTORETRIEVE":
                v = RULE_TYPE_AUTO_FILL;
                break;
        }
        return v;
    }

}
