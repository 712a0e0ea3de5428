/*
 * Grid adapter whose cells are CellTag objects, each given the FieldDefinition template from
 * setTemplate; cells created before setTemplate, or when TableHeaderView finds no such field, get
 * null.
 */
package app.report.table;

import android.content.Context;

import app.celledit.CellTag;
import app.db.FieldDefinition;
import grid.CellRange;
import grid.GridAdapter;

public class TableAdapter extends GridAdapter {

    private FieldDefinition template;

    @Override
    public CellRange createCell(int row, int column) {
        CellTag cell = new CellTag(row, column);
        cell.setConfig(template);

        return cell;
    }

    public TableAdapter(Context mContext) {
        super(mContext);
    }

    public void setTemplate(FieldDefinition field){
        this.template = field;
    }
}
