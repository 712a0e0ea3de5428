package app.celledit;

import app.db.FieldDefinition;
import grid.CellRange;

/**
 * Grid cell bound to a field: the field's name is the column read from and written to a row.
 */
public class CellTag extends CellRange {

    private FieldDefinition config;

    public CellTag(int row, int column) {
        super(row, column);
    }

    public void setConfig(FieldDefinition config) {
        this.config = config;
    }

    public FieldDefinition getConfig() {
        return config;
    }

    public String getDisplayText() {
        return config == null ? "" : config.name;
    }
}
