package form;

import android.text.TextUtils;

import java.util.ArrayList;

import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.grid.CellStyle;
import app.grid.NamedCell;
import app.grid.Sheet;
import app.grid.SimpleCell;

/**
 * Builds a one-record form of a table: each field is a label cell followed by its value cell,
 * laid out in the given number of label/value column pairs per row, one sheet level a row.
 */
public class FormBuilder {

    private int columns = 1;
    private FormFieldProvider fieldProvider = new FormFieldProvider();

    /**
     * Supplies the fields shown in the form; by default every field of the table's layer.
     */
    public static class FormFieldProvider {

        public ArrayList<FieldDefinition> getFields(String tableName) {
            FeatureLayer layer = DatabaseManager.getInstance().findTable(tableName);
            return layer == null ? new ArrayList<FieldDefinition>() : layer.getFields();
        }
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    public void setFieldProvider(FormFieldProvider fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    /**
     * @return the form, or null when the table has no fields
     */
    public Sheet build(String tableName) {
        ArrayList<FieldDefinition> fields = fieldProvider.getFields(tableName);
        if (fields == null || fields.isEmpty()) {
            return null;
        }
        Sheet sheet = new Sheet((fields.size() + columns - 1) / columns, columns * 2);
        for (int i = 0; i < fields.size(); i++) {
            FieldDefinition field = fields.get(i);
            int row = i / columns;
            int column = (i % columns) * 2;
            String title = TextUtils.isEmpty(field.alias) ? field.name : field.alias;
            sheet.addCell(row, column, new SimpleCell(sheet, title, row, column, 1, 1, 0, 1, new CellStyle()));
            String name = "#" + tableName + "-" + field.name + "-0";
            sheet.addCell(row, column + 1, new NamedCell(sheet, name, row, column + 1, 1, 1, 0, 1,
                    tableName, field.name, 0, new CellStyle()));
        }
        // one cached record per table, which the form's loadData fills
        sheet.rebuildCounts();
        return sheet;
    }
}
