/*
 * Rejects numbers with more digits after the first decimal point than allowed, using the default
 * blocking rule type. A limit of zero or less turns the check off.
 */
package input.rule;

import app.form3.AdjunctDataSource;

public class MaxDecimalsRule extends Rule {
    private int maxDecimals;

    public MaxDecimalsRule(int digits) {
        this.maxDecimals = digits;
        setMessage("小数位数超出最大长度（" + digits + "），不允许输入。");
    }

    @Override
    public boolean validate(AdjunctDataSource ds, String value) {
        // Digits are counted after the first '.'. For example, "3.145" with a limit of 2 gives 5 -
        // 2 = 3, so it fails.
        if (value.contains(".") && maxDecimals > 0) {
            return value.length() - (value.indexOf('.') + 1) <= maxDecimals;
        }
        return true;
    }

    /**
     * The message keeps the limit passed to the constructor.
     */
    public void setMaxDecimals(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }
}
