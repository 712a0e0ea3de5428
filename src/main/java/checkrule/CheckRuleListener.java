/*
 * Callbacks from CheckRuleManager when a table's rules are loaded and after they have been
 * checked.
 */
package checkrule;

import app.db.DataRow;

import java.util.List;

public interface CheckRuleListener {
    void onRulesLoaded(String ruleTable, List<CheckRule> rules);
    void onRulesChecked(String ruleTable, String pk, List<CheckRule> rules, List<DataRow> allResults);
}
