package camera;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The dialogs of the tree-height and slope measuring screens: help, measure type, body height
 * input, slope setting (with the live angle) and the result. One dialog shows at a time.
 */
public class DialogHelper {

    /** The measure type picked in showMeasureTypeDialog. */
    public interface MeasureTypeListener {
        void onAngleSelected();

        void onHeightSelected();
    }

    /** Gets what the user typed. */
    public interface InputCallback {
        void onInput(Object... values);
    }

    private AlertDialog dialog;
    private AlertDialog slopeDialog;
    private TextView slopeText;

    /** How to use the protractor; marks the help as seen. */
    public void showAngleHelpDialog(Context context) {
        show(new AlertDialog.Builder(context)
                .setTitle("测坡度说明")
                .setMessage("将手机边缘贴住坡面，待角度稳定后点击确定，即可读取坡度。")
                .setPositiveButton("知道了", null)
                .create());
        SettingsStore.putSetting(context, "SHARE_ISSHOW_ANNOTE", "1");
    }

    /** How to measure a tree's height; marks the help as seen. */
    public void showMeasureHelpDialog(Context context) {
        show(new AlertDialog.Builder(context)
                .setTitle("测树高说明")
                .setMessage("1. 设置身高；\n2. 对准树的底部点击屏幕；\n3. 对准树的顶部点击屏幕，得到树高。")
                .setPositiveButton("知道了", null)
                .create());
        SettingsStore.putSetting(context, "SHARE_ISSHOW_NOTE", "1");
    }

    public void showMeasureTypeDialog(Context context, final MeasureTypeListener listener) {
        show(new AlertDialog.Builder(context)
                .setTitle("坡度设置方式")
                .setItems(new String[]{"测量坡度", "以当前手机角度为坡度"}, (d, which) -> {
                    if (listener == null) {
                        return;
                    }
                    if (which == 0) {
                        listener.onAngleSelected();
                    } else {
                        listener.onHeightSelected();
                    }
                })
                .create());
    }

    /** Asks for the body height in metres; the callback gets the text typed. */
    public void showMeasureInputDialog(Context context, final InputCallback callback) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("身高（米）");
        show(new AlertDialog.Builder(context)
                .setTitle("设置身高")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    String text = input.getText().toString().trim();
                    if (callback != null && text.length() > 0) {
                        callback.onInput(text);
                    }
                })
                .create());
    }

    /** Shows the current angle (kept up to date by updateSlopeAngle); confirm takes it as the slope. */
    public void showSlopeDialog(Context context, final View.OnClickListener listener) {
        slopeText = new TextView(context);
        slopeText.setTextSize(24);
        slopeText.setPadding(48, 32, 48, 32);
        slopeDialog = new AlertDialog.Builder(context)
                .setTitle("设置坡度")
                .setView(slopeText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.onClick(slopeText);
                    }
                })
                .create();
        show(slopeDialog);
    }

    public boolean isSlopeDialogShowing() {
        return slopeDialog != null && slopeDialog.isShowing();
    }

    public void updateSlopeAngle(int angle) {
        if (slopeText != null) {
            slopeText.setText("当前角度 " + angle + "°");
        }
    }

    public void showMeasureResultDialog(Context context, String result, final View.OnClickListener listener) {
        show(new AlertDialog.Builder(context)
                .setTitle("测量结果")
                .setMessage(result)
                .setNegativeButton("重新测量", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.onClick(null);
                    }
                })
                .create());
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void show(AlertDialog next) {
        dismissDialog();
        dialog = next;
        dialog.show();
    }
}
