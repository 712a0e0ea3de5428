/*
 * Click handler for time fields. It opens a PickerDialog in time mode on the cell's TextView, and
 * TimeOnlyPickerCallback reads this object's fields to save the result.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * 纯时间选择器。
 */
final class TimeOnlyPickerClick extends ViewClickHandler {
    final TextView textView;
    final NamedCell cell;
    final CellBindListener listener;

    TimeOnlyPickerClick(TextView textView, NamedCell cell, CellBindListener cellBindListener) {
        this.textView = textView;
        this.cell = cell;
        this.listener = cellBindListener;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        TimeOnlyPickerCallback callback = new TimeOnlyPickerCallback(this);
        // Built the same way as the date pickers, except for the mode string.
        PickerDialog dialog = new PickerDialog(textView.getContext(),
                "", "time", textView);
        dialog.setCallback(callback);
        dialog.showFor(textView);
    }
}
