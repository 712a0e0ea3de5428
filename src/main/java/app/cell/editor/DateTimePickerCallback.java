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
        String substring2;
        String s;
        // The input is expected as e.g. "2024年3月5日14:30". The date part becomes "2024-3-5" with no
        // zero padding.
        substring = txt.substring(0, txt.indexOf("日") + 1);// yyyy年M月d日
        String[] split1 = substring.split("年");
        String[] split2 = split1[1].split("月");//M月d日
        String[] sp3 = split2[1].split("日");
        String yymmdd = split1[0] + "-" + split2[0] + "-" + sp3[0];

        // The time follows 日; ":00" appends seconds, giving "2024-3-5 14:30:00" with a space
        // between date and time.
        substring2 = txt.substring(txt.indexOf("日")+1);
        s = substring2 + ":00";//hh:mm:00

        String txt2 = yymmdd + " " + s;

        outer.textView.setText(txt2);
        CellEditHelper.saveValue(outer.cell, outer.textView, txt2);
        dialog.dismiss();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, txt2);
        }
    }
}
