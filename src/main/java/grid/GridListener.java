package grid;

import android.widget.TextView;

import app.celledit.CellTag;

/**
 * Receives what happens in a grid adapter: size changes, the cell being edited, selection.
 */
public interface GridListener {

    void onRangeChanged(int keyboardHeight, int cursorHint);

    void bindCell(TextView valueView, CellRange item);

    void onRowRemoved(int width);

    void onCellSelected(CellTag cell);

    void onCellDeselected(CellTag cell);
}
