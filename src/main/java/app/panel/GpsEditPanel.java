/*
 * Lets the user type x, y and an optional height and hands them as doubles to a GpsEditCallback on
 * save. The constructor uses the edit fields right after super(context), so it relies on the base
 * class having called getLayoutId and initViews there; setValues can then prefill them. Saving
 * needs x and y filled and defaults height to 0. The panel closes only when the listener accepts,
 * and a clear button empties all three fields.
 */
package app.panel;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvetec.common.R;

/**手动获取gps
 *
 */
public class GpsEditPanel extends BasePanel {

    private GpsEditCallback listener;

    private EditText xEdit;

    private EditText yEdit;

    private EditText hEdit;

    /**
     * Read only in the constructor: when true the height title and field are made visible,
     * otherwise they keep the layout's visibility.
     */
    private boolean showGps;

    /**
     * Any text parseDouble rejects, including null, becomes 0 after a printed stack trace; for
     * example "12a" saves as 0.0 rather than blocking the save.
     */
    private double parseCoordinate(String value) {
        double result = 0;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setValues(String x, String y, String h) {
        xEdit.setText(x);
        yEdit.setText(y);
        hEdit.setText(h);
    }

    public GpsEditPanel(final Context context, String title,boolean showGps) {
        super(context);

        this.showGps = showGps;

        if(showGps){
            findViewById(R.id.tv_h_title_gps_panel).setVisibility(View.VISIBLE);
            hEdit.setVisibility(View.VISIBLE);
        }

        setTitleText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_edit_gps_panel_layout;
    }

    @Override
    protected void initViews() {
        initTitle();

        initButtons();

        xEdit = (EditText) findViewById(R.id.et_x_value_gps_panel);
        yEdit = (EditText) findViewById(R.id.et_y_value_gps_panel);
        hEdit = (EditText) findViewById(R.id.et_h_value_gps_panel);
        setCancelText("关闭");
        setConfirmText("保存");

        findViewById(R.id.gps_btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xEdit.setText("");
                yEdit.setText("");
                hEdit.setText("");
            }
        });
    }

    @Override
    protected void applyWindowLayout(DisplayMetrics displayMetrics) {
        // Centred and sized to its content; touching outside does not close it, so a stray tap
        // cannot discard typed values.
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onConfirmClicked() {
        // Without a listener nothing is checked and the panel just closes.
        if (listener != null) {
            String x = xEdit.getText().toString();
            String y = yEdit.getText().toString();
            String h = hEdit.getText().toString();
            if (TextUtils.isEmpty(x)) {
                showToast("请填写横坐标。");
                return false;
            }
            if (TextUtils.isEmpty(y)) {
                showToast("请填写纵坐标。");
                return false;
            }
            // Height is optional, so an empty or hidden height field saves as 0.
            if (TextUtils.isEmpty(h)) {
                h = "0";
            }
            // onSave answers true to refuse; then the panel stays open and false is returned.
            if (!listener.onSave(parseCoordinate(x), parseCoordinate(y),parseCoordinate(h))) {
                dismiss();
                return true;
            }
            // 不能确认
            return false;
        }
        dismiss();
        return true;
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void setListener(GpsEditCallback listener) {
        this.listener = listener;
    }
}
