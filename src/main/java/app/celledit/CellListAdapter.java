package app.celledit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.draderio.mapzone.mzlistview_new.MzListAdapter;

import app.callback.ViewClickHandler;
import app.db.DatabaseManager;
import app.db.FieldDefinition;
import app.panel2.EditCallback;
import app.panel2.EditManager;
import app.panel2.EditSession;
import app.ui.text.TextViewFactory;
import grid.CellEditCallback;
import grid.CellRange;
import grid.GridAdapter;
import grid.GridListener;

/**
 * List adapter of a grid of text cells. Rows take their background from the colour set in turn;
 * a tap asks the validator what to do and, for input, opens the edit panel of the cell's field,
 * whose confirmed value is saved to the cell's row.
 */
public class CellListAdapter extends MzListAdapter {

    private static final int SELECTED_COLOR = 0xFFBBDEFB;

    protected GridListener listener;
    private CellEditCallback validator;
    private CellTag selectedCell;
    private int[] colors;

    private final ViewClickHandler cellClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            CellRange item = (CellRange) view.getTag();
            int type = validator == null ? 0 : validator.getCellType(view, item);
            if (type == 0) {
                startEdit((TextView) view, (CellTag) item);
            }
        }
    };

    public CellListAdapter(Context context, GridAdapter grid, CellTextProvider textProvider) {
        super(context, grid, textProvider);
    }

    @Override
    public View createView(CellRange item) {
        TextView cell = TextViewFactory.createTextView(context, cellStyle);
        cell.setPadding(cellPadding, 0, cellPadding, 0);
        cell.setMaxLines(1);
        cell.setOnClickListener(cellClickListener);
        return cell;
    }

    @Override
    public void bindPrimaryView(View view, CellRange item) {
        ((TextView) view).setText(textProvider.getFormattedText(item));
    }

    @Override
    public void bindSecondaryView(View view, CellRange item) {
        int color = cellBackgroundColor;
        if (colors != null && colors.length > 0) {
            color = colors[item.getRow() % colors.length];
        }
        if (selectedCell != null && selectedCell.getRow() == item.getRow()
                && selectedCell.getColumn() == item.getColumn()) {
            color = SELECTED_COLOR;
        }
        view.setBackgroundColor(color);
    }

    private void startEdit(final TextView view, final CellTag item) {
        final FieldDefinition field = item.getConfig();
        if (field == null) {
            return;
        }
        if (listener != null) {
            listener.bindCell(view, item);
        } else {
            setSelectedCell(item);
            bindSecondaryView(view, item);
        }
        EditManager.showPanel(view, field, textProvider.getText(item), new EditCallback() {
            @Override
            public boolean isValidValue(String value, String remark) {
                // The panel's value hook: true (a value the validator refuses) keeps the panel
                // open; otherwise the value is saved, unless the validator commits it itself.
                if (validator != null && validator.isValueValid(item, value)) {
                    return true;
                }
                if (validator == null || !validator.commitValue(item, value)) {
                    saveValue(item, value);
                }
                refreshCell(item);
                return false;
            }

            @Override
            public void next() {
                EditManager.closeCurrent();
            }

            @Override
            public boolean onBeforeClose(EditSession editSession, String value) {
                setSelectedCell(null);
                refreshCell(item);
                return false;
            }

            @Override
            public void onResize(int x, int y) {
                if (listener != null) {
                    listener.onRangeChanged(y, y);
                }
            }

            @Override
            public boolean onTextChanged(EditSession editSession, String beforeText, String currText) {
                return false;
            }

            @Override
            public boolean isLastField() {
                return true;
            }
        }, field.hasDictionary() ? DatabaseManager.getInstance().getResultSet(field) : null);
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }

    public void setValidator(CellEditCallback validator) {
        this.validator = validator;
    }

    /**
     * Background colours used for rows in turn.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /**
     * Clears the selected cell.
     */
    public void initHighlight() {
        selectedCell = null;
    }

    public void setSelectedCell(CellTag cell) {
        CellTag previous = selectedCell;
        selectedCell = cell;
        if (listener != null) {
            if (previous != null && previous != cell) {
                listener.onCellDeselected(previous);
            }
            if (cell != null) {
                listener.onCellSelected(cell);
            }
        }
    }

    /**
     * Shows the cell's current text again, if the cell is on screen.
     */
    public void refreshText(CellTag cell) {
        View view = getCachedView(cell);
        if (view != null) {
            bindPrimaryView(view, cell);
        }
    }

    /**
     * Shows the cell's current text and state again, if the cell is on screen.
     */
    public void refreshCell(CellRange item) {
        View view = getCachedView(item);
        if (view != null) {
            bindPrimaryView(view, item);
            bindSecondaryView(view, item);
        }
    }
}
