/*
 * Click handler for text fields. It opens a TextInputPopup with the field definition text and a
 * key built from the cell's group and section, and lets SimpleTextInputCallback store the result.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.dialog.TextInputPopup;
import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * 文本编辑器。
 */
final class SimpleTextInputClick extends ViewClickHandler {
    final NamedCell cell;
    final TextView textView;
    final CellBindListener listener;

    SimpleTextInputClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        this.cell = cell;
        this.textView = textView;
        this.listener = cellBindListener;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        SimpleTextInputCallback callback = new SimpleTextInputCallback(this);
        TextInputPopup dialog = new TextInputPopup(textView.getContext(),
                CellEditHelper.getValueText(cell), textView);
        dialog.setCallback(callback);
        // The key joins group and section with a dash; for example, group T1 and section NAME give
        // T1-NAME.
        dialog.setFieldKey(cell.getGroup() + "-" + cell.getSection());
        dialog.open();
        // The listener receives the popup only after open() has been called.
        if (listener != null) listener.onAttribute(dialog);
    }
}
