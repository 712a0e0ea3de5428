package grid;

import android.view.View;

/**
 * Decides what a tap on a grid cell does and checks/commits typed values.
 */
public interface CellEditCallback {

    /**
     * @return 0 to open the input panel, 1 when the cell can't be edited, 2 when the tap was
     * handled here
     */
    int getCellType(View view, CellRange range);

    void onCellBound(View cell, int oldType);

    boolean isValueValid(CellRange range, String value);

    boolean commitValue(CellRange range, String value);
}
