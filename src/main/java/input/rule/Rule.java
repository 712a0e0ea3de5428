/*
 * Base for input checks. Each rule validates a value string and carries a message for failures
 * plus a type telling how a failure affects saving. The no-argument constructor uses
 * RULE_TYPE_NOT_SAVE.
 */
package input.rule;

import app.form3.AdjunctDataSource;

public abstract class Rule {
    public static final int RULE_TYPE_SAVE_ALERT = 0;
    //1 输入告警，允许保存
    public static final int RULE_TYPE_WARNING_SAVE = 1;
    public static final int RULE_TYPE_NOT_SAVE = 2;

    private String message;
    private int type;

    public Rule() {
        this(RULE_TYPE_NOT_SAVE);
    }

    public Rule(int type) {
        this.type = type;
    }

    /**
     * Returns true when the value passes. ds is passed along for rules that need other data.
     */
    public abstract boolean validate(AdjunctDataSource ds, String val);

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
