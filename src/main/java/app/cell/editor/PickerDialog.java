package app.cell.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date and/or time picker dialog. Mode "date" gives "yyyy年M月d日", "time" gives "HH:mm" and
 * "datetime" gives "yyyy年M月d日HH:mm"; the callback gets the text when OK is pressed.
 */
public class PickerDialog {
    private final Context context;
    private final String title;
    private final String mode;
    private final TextView textView;
    private Callback callback;

    public PickerDialog(Context context, String title, String mode, TextView textView) {
        this.context = context;
        this.title = title;
        this.mode = mode;
        this.textView = textView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Shows the dialog for the given cell view, starting at the current date and time.
     */
    public void showFor(TextView view) {
        final boolean withDate = !"time".equals(mode);
        final boolean withTime = !"date".equals(mode);
        Calendar now = Calendar.getInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = withDate ? new DatePicker(context) : null;
        if (datePicker != null) {
            datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
            layout.addView(datePicker);
        }
        final TimePicker timePicker = withTime ? new TimePicker(context) : null;
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(now.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder sb = new StringBuilder();
                        if (datePicker != null) {
                            sb.append(datePicker.getYear()).append("年")
                                    .append(datePicker.getMonth() + 1).append("月")
                                    .append(datePicker.getDayOfMonth()).append("日");
                        }
                        if (timePicker != null) {
                            sb.append(String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
                        }
                        if (callback != null) {
                            callback.onPicked(dialog, sb.toString());
                        }
                    }
                });
        builder.show();
    }

    public interface Callback {
        void onPicked(DialogInterface dialog, String text);
    }
}
