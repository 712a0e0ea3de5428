/*
 * Stores a time picked in a PickerDialog as text with seconds appended, then dismisses the dialog
 * and notifies the listener.
 */
package app.cell.editor;

import android.content.DialogInterface;

/**
 * PickerDialog.Callback 实现，处理时间选择结果。
 */
class TimeOnlyPickerCallback implements PickerDialog.Callback {
    final TimeOnlyPickerClick outer;

    TimeOnlyPickerCallback(TimeOnlyPickerClick outer) {
        this.outer = outer;
    }

    @Override
    public void onPicked(DialogInterface dialog, String txt) {
        String time;
        String s;
        // Without 日, indexOf returns -1 and the whole text is kept, so 14:30 gives 14:30:00. With
        // 日, only the text after the first 日 is kept.
        time = txt.substring(txt.indexOf("日")+1);
        s = time + ":00";//hh:mm:00

        String value = s;

        outer.textView.setText(value);
        CellEditHelper.saveValue(outer.cell, outer.textView, value);
        dialog.dismiss();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, value);
        }
    }
}
