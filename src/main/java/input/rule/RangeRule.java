/*
 * Checks that a numeric input lies in an interval written in bracket notation: "[" or "]" includes
 * the bound, "(" or ")" excludes it, and an empty side means no bound. parse turns the text into
 * bounds and bound types, the constructor builds the message from them, and validate compares the
 * parsed input against each enabled bound. Empty input always passes.
 */
package input.rule;

import android.text.TextUtils;

import app.form3.AdjunctDataSource;
import app.util.StringParser;

public class RangeRule extends Rule {
    /**
     * Bound types: inclusive, exclusive, or no bound on that side.
     */
    public static final int VALUE_TYPE_CONTAINS = 0;
    public static final int VALUE_TYPE_NOT_CONTAINS = 1;
    public static final int VALUE_TYPE_DISABLED = 2;

    private double lowerBound;
    private double upperBound;
    private int lowerType;
    private int upperType;

    public RangeRule(double lower, double upper, int lowerType, int upperType) {
        this.lowerBound = lower;
        this.upperBound = upper;
        this.lowerType = lowerType;
        this.upperType = upperType;
        setMessage(buildMessage());
    }

    /**
     * Returns null unless the text has exactly two comma-separated parts, opening with ( or [ and
     * closing with ) or ]. For example, "[0,100)" gives 0 inclusive and 100 exclusive, and "(,50]"
     * gives no lower bound and 50 inclusive. Spaces around the bounds are trimmed.
     */
    public static RangeRule parse(String conf) {
        if (TextUtils.isEmpty(conf)) {
            return null;
        }
        String[] parts = conf.split(",");
        if (parts.length != 2) {
            return null;
        }
        String lower = parts[0].trim();
        String upper = parts[1].trim();
        if (TextUtils.isEmpty(lower) || (!lower.startsWith("(") && !lower.startsWith("["))) {
            return null;
        }
        if (TextUtils.isEmpty(upper) || (!upper.endsWith(")") && !upper.endsWith("]"))) {
            return null;
        }

        int lowerType = lower.startsWith("[") ? VALUE_TYPE_CONTAINS : VALUE_TYPE_NOT_CONTAINS;
        lower = lower.substring(1).trim();
        double lowerValue;
        if (TextUtils.isEmpty(lower)) {
            lowerValue = 0;
            lowerType = VALUE_TYPE_DISABLED;
        } else {
            lowerValue = StringParser.parseDoubleSafe(lower);
        }
        int upperType = upper.endsWith("]") ? VALUE_TYPE_CONTAINS : VALUE_TYPE_NOT_CONTAINS;
        upper = upper.substring(0, upper.length() - 1).trim();
        double upperValue;
        if (TextUtils.isEmpty(upper)) {
            upperValue = 0;
            upperType = VALUE_TYPE_DISABLED;
        } else {
            upperValue = StringParser.parseDoubleSafe(upper);
        }
        return new RangeRule(lowerValue, upperValue, lowerType, upperType);
    }

    /**
     * Drops a trailing ".0" so whole numbers show without decimals: 100.0 gives "100", while 2.5
     * stays "2.5".
     */
    private String formatNumber(double value) {
        String s = Double.toString(value);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /**
     * With both bounds enabled, the message shows the interval from toString. Otherwise it names
     * the upper bound when the lower side is disabled, and the lower bound otherwise, saying
     * whether that bound is inclusive.
     */
    private String buildMessage() {
        if (lowerType != VALUE_TYPE_DISABLED && upperType != VALUE_TYPE_DISABLED) {
            return "输入的数值超出范围 " + toString();
        } else if (lowerType == VALUE_TYPE_DISABLED) {
            return "输入的数值必须"
                    + (upperType == VALUE_TYPE_CONTAINS ? "小于等于" : "小于")
                    + formatNumber(upperBound)
                    + "。";
        } else {
            return "输入的数值必须"
                    + (lowerType == VALUE_TYPE_CONTAINS ? "大于等于" : "大于")
                    + formatNumber(lowerBound)
                    + "。";
        }
    }

    @Override
    public boolean validate(AdjunctDataSource ds, String value) {
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        // For "[0,100)", the input 0 passes, but 100 fails because the upper bound is exclusive.
        double data = StringParser.parseDoubleSafe(value);
        boolean ok1, ok2;
        if (lowerType == VALUE_TYPE_DISABLED) {
            ok1 = true;
        } else if (lowerType == VALUE_TYPE_CONTAINS) {
            ok1 = data >= lowerBound;
        } else {
            ok1 = data > lowerBound;
        }
        if (upperType == VALUE_TYPE_DISABLED) {
            ok2 = true;
        } else if (upperType == VALUE_TYPE_CONTAINS) {
            ok2 = data <= upperBound;
        } else {
            ok2 = data < upperBound;
        }
        return ok1 && ok2;
    }

    /**
     * A disabled bound prints with an open bracket and its stored value of 0.
     */
    @Override
    public String toString() {
        return (lowerType == VALUE_TYPE_CONTAINS ? "[" : "(") + formatNumber(lowerBound) + "," +
                formatNumber(upperBound) +
                (upperType == VALUE_TYPE_CONTAINS ? "]" : ")");
    }
}
