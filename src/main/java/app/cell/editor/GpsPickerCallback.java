/*
 * Stores one reading from a GpsStatisticPanel into a GPS cell, choosing it by the cell's format. Z
 * takes the scale, GPS time takes the title, X takes the X offset and Y takes the Y offset.
 * Numbers are formatted to at most three decimals. Every branch sets the view text, saves it
 * through CellEditHelper.saveValue, closes the panel and notifies the listener.
 */
package app.cell.editor;

import app.panel3.GpsStatisticPanel;
import app.grid.ValueFormat;

import app.popup.PopupConfig;

import java.text.DecimalFormat;

/**
 * GPS 回调：根据单元格类型分别写入 X / Y / Z / 时间。
 */
class GpsPickerCallback extends GpsStatisticPanel.Callback {
    final GpsPickerClick outer;

    GpsPickerCallback(GpsPickerClick outer) {
        this.outer = outer;
    }

    @Override
    public void onSave(GpsStatisticPanel dialog, boolean confirmed, PopupConfig data) {
        double offsetX = 0.;
        double offsetY = 0;
        double kmheight = 0;
        String defaultProjName = "";
        // A null data object leaves every number at zero and the title empty, so the cell gets 0
        // or an empty string.
        if (data != null) {
            offsetX = data.getOffsetX();
            offsetY = data.getOffsetY();
            kmheight = data.getScale();
            defaultProjName = data.getTitle();
        }
        // The pattern drops trailing zeros and rounds half-even to three decimals. For example,
        // 12.34567 gives 12.346 and 5.0 gives 5.
        DecimalFormat df = new DecimalFormat("#.###");
        double d;
        if (outer.format == ValueFormat.UniValueFormatGPSZ) {
            d = kmheight;
            outer.textView.setText("" + df.format(d));
            CellEditHelper.saveValue(outer.cell, outer.textView, "" + df.format(d));
            dialog.close();
            if (outer.listener != null) {
                // 通知外部监听器值已变更
                outer.listener.onNameChanged(outer.cell, "" + df.format(d));
            }
        } else {
            if (outer.format == ValueFormat.UniValueFormatGPSTime) {
                if (outer.listener != null) {
                    // 通知外部监听器值已变更
                    outer.listener.onNameChanged(outer.cell, defaultProjName);
                }
                // A null title is saved as an empty string.
                String txt = defaultProjName == null ? "" : defaultProjName;
                outer.textView.setText(txt);
                CellEditHelper.saveValue(outer.cell, outer.textView, txt);
                dialog.close();
                if (outer.listener != null) {
                    // 通知外部监听器值已变更
                    outer.listener.onNameChanged(outer.cell, "" + txt);
                }
            } else {
                // Any format other than Z, time or X reads the Y offset.
                if (outer.format == ValueFormat.UniValueFormatGPSX) {
                    d = offsetX;
                } else {
                    d = offsetY;
                    offsetY = offsetX;
                }
                outer.textView.setText("" + df.format(d));
                // 监听器收到的是另一坐标分量
                String str = df.format(offsetY);
                CellEditHelper.saveValue(outer.cell, outer.textView, "" + df.format(d));
                dialog.close();
                if (outer.listener != null) {
                    // 通知外部监听器值已变更
                    outer.listener.onNameChanged(outer.cell, str);
                }
            }
        }
    }

    /**
     * Nothing happens when the panel is shown.
     */
    @Override
    public void onShow(GpsStatisticPanel dialog) {}
}
