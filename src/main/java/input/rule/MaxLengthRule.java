/*
 * Warns, while still allowing a save, when the input is longer than the field's maximum length. A
 * limit of zero or less disables the check.
 */
package input.rule;

import app.form3.AdjunctDataSource;

public class MaxLengthRule extends Rule {
    private int maxLength;

    public MaxLengthRule(int maxLength) {
        super(RULE_TYPE_WARNING_SAVE);
        this.maxLength = maxLength;
        setMessage("输入内容超出字段最大长度(" + maxLength + ")，可能会导致入库失败。");
    }

    @Override
    public boolean validate(AdjunctDataSource ds, String value) {
        // Length counts UTF-16 chars, so a character outside the basic plane counts as two. The
        // message keeps the limit passed to the constructor.
        return maxLength <= 0 || value.length() <= maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
