/*
 * Click handler for the four GPS formats. It opens a GpsStatisticPanel with the field definition's
 * text and leaves the result to GpsPickerCallback, which uses the stored format to choose the
 * reading to write.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import app.panel3.GpsStatisticPanel;
import app.grid.NamedCell;
import app.grid.ValueFormat;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

/**
 * GPS 坐标/定位时间选择器。
 */
final class GpsPickerClick extends ViewClickHandler {
    /**
     * Holds the GPS format passed in by CellEditHelper.editCell.
     */
    final ValueFormat format;
    final TextView textView;
    final NamedCell cell;
    final CellBindListener listener;

    GpsPickerClick(ValueFormat format, TextView textView, NamedCell cell, CellBindListener cellBindListener) {
        this.format = format;
        this.textView = textView;
        this.cell = cell;
        this.listener = cellBindListener;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        GpsPickerCallback callback = new GpsPickerCallback(this);
        GpsStatisticPanel dialog = new GpsStatisticPanel(textView.getContext(),
                CellEditHelper.getValueText(cell), textView);
        dialog.setCallback(callback);
        dialog.show();
    }
}
