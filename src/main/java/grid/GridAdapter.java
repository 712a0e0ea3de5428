package grid;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows × columns of cells made by createCell. A column width of zero or more is in pixels, a
 * negative width is a weight (-2 = weight 2); columns default to weight 1.
 */
public abstract class GridAdapter {

    protected Context context;
    private int rowCount;
    private int columnCount;
    private final int rowHeight;
    private final SparseIntArray columnWidths = new SparseIntArray();
    private final List<List<CellRange>> rows = new ArrayList<>();

    public GridAdapter(Context context) {
        this.context = context;
        rowHeight = (int) Math.floor(48 * context.getResources().getDisplayMetrics().density);
    }

    public abstract CellRange createCell(int row, int col);

    public void setColumnWidth(int column, int width) {
        columnWidths.put(column, width);
    }

    public int getColumnWidth(int column) {
        return columnWidths.get(column, -1);
    }

    public void setRowCountAndCells(int rowCount) {
        this.rowCount = Math.max(0, rowCount);
        buildCells();
    }

    public void setColumnCountAndCells(int columnCount) {
        this.columnCount = Math.max(0, columnCount);
        buildCells();
    }

    private void buildCells() {
        rows.clear();
        for (int i = 0; i < rowCount; i++) {
            List<CellRange> cells = new ArrayList<>();
            for (int j = 0; j < columnCount; j++) {
                cells.add(createCell(i, j));
            }
            rows.add(cells);
        }
    }

    public int getRowNum() {
        return rowCount;
    }

    public int getColumnNum() {
        return columnCount;
    }

    public List<CellRange> getRowCells(int row) {
        return rows.get(row);
    }

    public int measureWidth(CellRange item) {
        return getColumnWidth(item.getColumn());
    }

    public int measureHeight(CellRange item) {
        return rowHeight;
    }

    public double getDefaultRowHeight() {
        return rowHeight;
    }
}
