/*
 * Table configuration of type jcdc, holding a header, a value and a column field; all three stay
 * null until setFields, which the loader calls only after all three have parsed.
 */
package excel;

public class JcdcConfig extends ExcelConfig {
    private InputField headerField;
    private InputField valueField;
    private InputField colField;

    public JcdcConfig(int version, String excelId, String excelName) {
        super(version, excelId, excelName, EXCEL_TYPE_JCDC);
    }

    public void setFields(InputField headerField, InputField valueField, InputField colField) {
        this.headerField = headerField;
        this.valueField = valueField;
        this.colField = colField;
    }

    public InputField getColField() {
        return colField;
    }

    public InputField getHeaderField() {
        return headerField;
    }

    public InputField getValueField() {
        return valueField;
    }
}
