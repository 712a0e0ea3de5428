/*
 * Grid adapter whose cells are CellTag objects, each carrying the field definition set through
 * setDataSource.
 */
package app.counter;

import android.content.Context;

import app.celledit.CellTag;
import app.db.FieldDefinition;
import grid.CellRange;
import grid.GridAdapter;

public class TableView extends GridAdapter {
    private FieldDefinition dataSource;

    public TableView(Context context) {
        super(context);
    }

    /**
     * Each cell receives the definition current at its creation. Before setDataSource is called,
     * that definition is null.
     */
    @Override
    public CellRange createCell(int row, int col) {
        CellTag item = new CellTag(row, col);
        item.setConfig(dataSource);
        return item;
    }

    public void setDataSource(FieldDefinition dataSource) {
        this.dataSource = dataSource;
    }
}
