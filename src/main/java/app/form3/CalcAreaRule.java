/*
 * Holds an area-calculation rule for a field with a unit code and a scale, and turns unit text
 * into those codes.
 */
package app.form3;

import android.text.TextUtils;

public class CalcAreaRule extends Rule {
    public static final int UNIT_MU = 0x1;
    public static final int UNIT_HA = 0x2;
    private int unit;
    private int scale;

    public CalcAreaRule(String field, int unit, int scale) {
        super(field, RULE_TYPE_CALC_AREA);
        this.unit = unit;
        this.scale = scale;
    }

    /**
     * Matching ignores case, so "mu" gives UNIT_MU and "Ha" gives UNIT_HA; empty, null or any
     * other text gives -1.
     */
    public static int parseUnit(String exp) {
        if (TextUtils.isEmpty(exp)) {
            return -1;
        }
        switch (exp.toUpperCase()) {
            case "MU":
                return UNIT_MU;
            case "HA":
                return UNIT_HA;
            default:
                return -1;
        }
    }
}
