/*
 * Hooks that CheckRuleManager calls to skip a rule, let the app show a rule's error itself, or
 * pick the activity class opened for a failing rule.
 */
package checkrule;

import android.app.Activity;

import java.util.List;

public interface CheckErrorCallback {
    /**
     * 是否跳过当前检查规则
     */
    @Deprecated
    boolean shouldSkipCheck(CheckRule rule, String dataTable, String primaryKeyValue);

    /**
     * 显示检查错误规则
     */
    boolean showCheckError(Activity context, CheckRule checkRule, String checkTable, List<String> primaryKeyValue);

    Class<?> getActivityClass(int checkRuleName);


    @Deprecated
    Class<?> getDefaultActivityClass();
}
