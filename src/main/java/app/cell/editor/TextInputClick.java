/*
 * Click handler for integer fields, installed by CellEditHelper.bindIntClick. Each click creates a
 * new callback and a new panel, so nothing carries over between edits.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.panel3.NumberPanel;
import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * 整数编辑器。
 */
final class TextInputClick extends ViewClickHandler {
    /**
     * Integer editor: opens a NumberPanel and writes the result back through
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
        NumberPanel dialog = new NumberPanel(textView.getContext(),
                CellEditHelper.getValueText(cell), textView, false);
        dialog.setListener(callback);
        dialog.show();
        // onAttribute is called only after the panel is shown.
        if (listener != null) listener.onAttribute(dialog);
    }
}
