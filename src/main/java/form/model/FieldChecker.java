package form.model;

import app.form3.AdjunctDataSource;
import app.form3.Form;
import app.form3.Rule;

/**
 * 表单校验器.
 */
public interface FieldChecker {

    /**
     * 校验是否可用.
     */
    boolean check(Form form, Rule rule, AdjunctDataSource data);
}
