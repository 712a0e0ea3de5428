/*
 * Label and value pair for one child column: TableModel indexes records by the value, the header
 * shows the label, and toString returns only the label.
 */
package app.report.table;

import java.io.Serializable;

public class TableHeaderItem implements Serializable {

    private String label;
    private String value;

    public TableHeaderItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
