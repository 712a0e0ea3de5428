package expression;

import java.util.List;

import app.action.FormAction;
import app.form3.AdjunctDataSource;
import app.form3.FormCellManager;

/**
 * 表单关联规则：关联字段的值改变时，以基关联字段为依据执行各个动作
 */
public class ExpressionRule {

    private final List<String> fields;
    private final String basicField;
    private final List<FormAction> actions;

    public ExpressionRule(List<String> fields, String basicField, List<FormAction> actions) {
        this.fields = fields;
        this.basicField = basicField;
        this.actions = actions;
    }

    /**
     * @param key 值发生改变的字段
     * @return 该字段是否是本规则的关联字段
     */
    public boolean matchesValue(String key) {
        return key != null && fields != null && (fields.contains(key) || key.equals(basicField));
    }

    /**
     * 依次执行规则的动作
     *
     * @return 有动作改变了记录或字段组时为 true
     */
    public boolean applyActions(AdjunctDataSource record, FormCellManager cellManager) {
        boolean changed = false;
        if (actions == null) {
            return false;
        }
        for (FormAction action : actions) {
            if (action != null && action.apply(record, cellManager)) {
                changed = true;
            }
        }
        return changed;
    }
}
