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
        // The input is expected as e.g. "2024年3月5日" and becomes "2024-3-5"; anything after 日 is
        // dropped.
        substring = txt.substring(0, txt.indexOf("日") + 1);// yyyy年M月d日
        String[] split1 = substring.split("年");
        String[] split2 = split1[1].split("月");//M月d日
        String[] sp3 = split2[1].split("日");
        String yymmdd = split1[0] + "-" + split2[0] + "-" + sp3[0];
        String txt2 = yymmdd;

        outer.textView.setText(txt2);
        CellEditHelper.saveValue(outer.cell, outer.textView, txt2);
        dialog.dismiss();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, txt2);
        }
    }
}
