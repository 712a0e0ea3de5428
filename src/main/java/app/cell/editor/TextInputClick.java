package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.dialog.NumberInputPopup;
import app.grid.NamedCell;
import app.listener.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * 整数编辑器。
 */
final class TextInputClick extends ViewClickHandler {
    /**
     * Integer editor: opens a NumberInputPopup and writes the result back through
     * TextInputCallback.
     */
    final CellBindListener listener;
    final NamedCell cell;
    final TextView textView;

    TextInputClick(CellBindListener cellBindListener, NamedCell cell, TextView textView) {
        this.listener = cellBindListener;
        this.cell = cell;
        this.textView = textView;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        TextInputCallback callback = new TextInputCallback(this);
        // The false flag selects integer input; MultiLineTextClick passes true for decimals.
        NumberInputPopup dialog = new NumberInputPopup(textView.getContext(),
                CellEditHelper.getValueText(cell), textView, false);
        dialog.setCallback(callback);
        dialog.open();
        // Lets the listener keep a reference to the open dialog.
        if (listener != null) listener.onDialogShown(dialog);
    }
}
