/*
 * TableModel calls onRowBound for each record it creates and onCellChanged after each edited
 * value.
 */
package app.report.table;

import app.db.DataRow;
import grid.CellRange;

public interface CellListener {

    void onRowBound(DataRow row);

    void onCellChanged(String value, String text, CellRange pos);
}
