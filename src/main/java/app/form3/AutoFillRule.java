/*
 * Declares an auto-fill rule on a field; only the field name and the auto-fill type reach Rule.
 */
package app.form3;

public class AutoFillRule extends Rule {
    public AutoFillRule(String field, String param) {
        super(field, Rule.RULE_TYPE_AUTO_FILL);
    }
}
