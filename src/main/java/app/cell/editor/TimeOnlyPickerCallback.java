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
        String substring2;
        String s;
        // If the text has no 日, indexOf returns -1 and the whole string is kept; "14:30" becomes
        // "14:30:00".
        substring2 = txt.substring(txt.indexOf("日")+1);
        s = substring2 + ":00";//hh:mm:00

        String txt2 = s;

        outer.textView.setText(txt2);
        CellEditHelper.saveValue(outer.cell, outer.textView, txt2);
        dialog.dismiss();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, txt2);
        }
    }
}
