/*
 * Turns the picker's 年/月/日 date text into a dash-separated date, shows and saves it, closes the
 * dialog and then notifies the listener.
 */
package app.cell.editor;

import android.content.DialogInterface;

/**
 * PickerDialog.Callback 实现，处理日期选择结果。
 */
class DateOnlyPickerCallback implements PickerDialog.Callback {
    final DateOnlyPickerClick outer;

    DateOnlyPickerCallback(DateOnlyPickerClick outer) {
        this.outer = outer;
    }

    @Override
    public void onPicked(DialogInterface dialog, String txt) {
        String substring;
        // Anything after the first 日 is dropped. txt must contain 年, 月 and 日 in that order, or the
        // array indexing below throws.
        substring = txt.substring(0, txt.indexOf("日") + 1);// yyyy年M月d日
        String[] yearParts = substring.split("年");
        String[] monthParts = yearParts[1].split("月");//M月d日
        String[] dayParts = monthParts[1].split("日");
        // For example, 2024年3月5日 gives 2024-3-5. Month and day gain no leading zero beyond what
        // the picker text holds.
        String yymmdd = yearParts[0] + "-" + monthParts[0] + "-" + dayParts[0];
        String value = yymmdd;

        outer.textView.setText(value);
        CellEditHelper.saveValue(outer.cell, outer.textView, value);
        dialog.dismiss();
        // Notification comes after the value is saved and the dialog is dismissed.
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, value);
        }
    }
}
