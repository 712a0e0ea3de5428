/*
 * Click handler for double fields. It opens a NumberPanel with the field definition's text,
 * passing true as the last argument where TextInputClick, used for integer fields, passes false.
 * MultiLineTextCallback writes the result back.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.panel3.NumberPanel;
import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * 浮点数编辑器。
 */
final class MultiLineTextClick extends ViewClickHandler {
    final CellBindListener listener;
    final NamedCell cell;
    final TextView textView;

    MultiLineTextClick(CellBindListener cellBindListener, NamedCell cell, TextView textView) {
        this.listener = cellBindListener;
        this.cell = cell;
        this.textView = textView;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        MultiLineTextCallback callback = new MultiLineTextCallback(this);
        NumberPanel dialog = new NumberPanel(textView.getContext(),
                CellEditHelper.getValueText(cell), textView, true);
        dialog.setListener(callback);
        dialog.show();
        // The listener receives the panel after it is shown.
        if (listener != null) listener.onAttribute(dialog);
    }
}
