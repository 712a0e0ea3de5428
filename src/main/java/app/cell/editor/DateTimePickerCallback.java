/*
 * Converts the picker text, a 年/月/日 date followed by an hh:mm time, into one date-time string. It
 * shows and saves the string, dismisses the dialog and then notifies the listener.
 */
package app.cell.editor;

import android.content.DialogInterface;

/**
 * PickerDialog.Callback 实现，处理日期+时间选择结果。
 */
class DateTimePickerCallback implements PickerDialog.Callback {
    final DateTimePickerClick outer;

    DateTimePickerCallback(DateTimePickerClick outer) {
        this.outer = outer;
    }

    @Override
    public void onPicked(DialogInterface dialog, String txt) {
        String substring;
        String time;
        String s;
        // The date part is parsed the same way as in DateOnlyPickerCallback, so the text must
        // contain 年, 月 and 日.
        substring = txt.substring(0, txt.indexOf("日") + 1);// yyyy年M月d日
        String[] yearParts = substring.split("年");
        String[] monthParts = yearParts[1].split("月");//M月d日
        String[] dayParts = monthParts[1].split("日");
        String yymmdd = yearParts[0] + "-" + monthParts[0] + "-" + dayParts[0];

        // The time follows 日; ":00" appends seconds, giving "2024-3-5 14:30:00" with a space
        // between date and time.
        time = txt.substring(txt.indexOf("日")+1);
        s = time + ":00";//hh:mm:00

        String value = yymmdd + " " + s;

        outer.textView.setText(value);
        CellEditHelper.saveValue(outer.cell, outer.textView, value);
        // Saves, dismisses and then notifies, the same order as the other PickerDialog callbacks.
        dialog.dismiss();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, value);
        }
    }
}
