/*
 * Click handler for date fields. It opens a PickerDialog in date mode on the cell's TextView, and
 * DateOnlyPickerCallback receives the picked text.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * 纯日期选择器。
 */
final class DateOnlyPickerClick extends ViewClickHandler {
    final TextView textView;
    final NamedCell cell;
    /**
     * May be null; only the callback reads it.
     */
    final CellBindListener listener;

    DateOnlyPickerClick(TextView textView, NamedCell cell, CellBindListener cellBindListener) {
        this.textView = textView;
        this.cell = cell;
        this.listener = cellBindListener;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        DateOnlyPickerCallback callback = new DateOnlyPickerCallback(this);
        PickerDialog dialog = new PickerDialog(textView.getContext(),
                "", "date", textView);
        dialog.setCallback(callback);
        dialog.showFor(textView);
    }
}
