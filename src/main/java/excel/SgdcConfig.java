/*
 * Table configuration of type sgdc: one parent field plus an ordered list of child fields. The
 * list starts empty, and setFields stores the given list itself rather than a copy.
 */
package excel;

import java.util.ArrayList;
import java.util.List;

public class SgdcConfig extends ExcelConfig {
    private InputField parentField;
    private List<InputField> childFields;

    public SgdcConfig(int version, String excelId, String excelName) {
        super(version, excelId, excelName, EXCEL_TYPE_SGDC);
        this.childFields = new ArrayList<>();
    }

    public void setFields(InputField parentField, List<InputField> childFields) {
        this.parentField = parentField;
        this.childFields = childFields;
    }

    public List<InputField> getChildFields() {
        return childFields;
    }

    public InputField getParentField() {
        return parentField;
    }
}
