/*
 * Click handler for date-time fields. It opens a PickerDialog in datetime mode on the cell's
 * TextView and hands the result to DateTimePickerCallback, which reads this object's fields.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * 日期+时间选择器（含时分秒）。
 */
final class DateTimePickerClick extends ViewClickHandler {
    final TextView textView;
    final NamedCell cell;
    final CellBindListener listener;

    DateTimePickerClick(TextView textView, NamedCell cell, CellBindListener cellBindListener) {
        this.textView = textView;
        this.cell = cell;
        this.listener = cellBindListener;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        DateTimePickerCallback callback = new DateTimePickerCallback(this);
        PickerDialog dialog = new PickerDialog(textView.getContext(),
                "", "datetime", textView);
        dialog.setCallback(callback);
        dialog.showFor(textView);
    }
}
