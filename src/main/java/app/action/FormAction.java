package app.action;

import app.form3.AdjunctDataSource;
import app.form3.FormCellManager;

/**
 * 表单规则的一个动作：作用于当前记录和字段组
 */
public interface FormAction {

    /**
     * @return 记录或字段组是否因此改变
     */
    boolean apply(AdjunctDataSource record, FormCellManager cellManager);
}
