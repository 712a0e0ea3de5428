/*
 * An on-screen numeric keypad that edits a value displayed in a caller's TextView. The constructor
 * captures that TextView's trimmed text as the original value; initPanel inflates the keypad
 * layout into the host view and bindViews wires every key to keypadListener. Each key press reads
 * the EditText, rewrites it under the digit, sign and decimal-point rules, then mirrors the result
 * into the caller's TextView and reports it to the Listener with a flag saying whether it differs
 * from the original. The cancel button trims the value, closes the panel and marks it as changed
 * before that final report.
 */
package app.panel3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ViewClickHandler;

import com.draderio.R;

import java.math.BigDecimal;

public class NumberPanel extends CheckRuleResult {
    /**
     * 最大位数
     */
    private int maxDigits = 32;
    /**
     * False by default, so the digit keys take the integer branch unless this is changed.
     */
    private boolean allowDecimal = false;
    private boolean allowNegative = true;//允许负数
    private boolean pointEnabled = true;
    /**
     * When false, bindViews empties the input so editing starts from blank text.
     */
    private boolean keepInput = true;
    private int selectedIndex = -1;
    /**
     * While true and the text still equals the original, the first digit replaces the whole text;
     * cleared once a digit is accepted.
     */
    private boolean replaceOnInput = true;
    private Listener listener;
    private String originalValue;
    private String currentValue;
    private TextView valueView;
    private EditText inputEdit;
    private String title;
    private Context context;

    private void notifyListener() {
        if (listener != null) {
            // True when the text is non-empty and differs from the original, or was emptied while
            // the original was not; original "12" with current "" gives true, original "" with
            // current "" gives false.
            boolean changed = !TextUtils.isEmpty(currentValue) && !currentValue.equals(originalValue) || TextUtils.isEmpty(currentValue)
                    && !TextUtils.isEmpty(originalValue);
            listener.onValueSet(this, changed, currentValue);
            // The last argument is the field set by the closing buttons, separate from the
            // comparison result just computed.
            listener.onValueChanged(this, changed, currentValue, this.changed);
        }
    }

    /**
     * Set to true by the confirm and cancel branches before the handler's final notify, so that
     * report carries true.
     */
    private boolean changed;

    public NumberPanel(Context context, String title, TextView textview, boolean pointEnabled) {
        super(context);
        this.context = context;
        this.title = title;
        valueView = textview;
        // Trimmed once here; the keypad compares later text against this snapshot.
        originalValue = textview.getText().toString().trim();
        currentValue = originalValue;
        this.pointEnabled = pointEnabled;
    }

    private TextView titleView;

    /**
     * 设置字段键盘
     */
    @Override
    protected void initPanel(View view) {
        if (view == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        // bindViews reads every control through contentView, so it is assigned before that call.
        contentView = view;
        LinearLayout content = (LinearLayout) view.findViewById(R.id.uni_panel_common_content);
        // Inflated with content as parent for layout parameters but not attached; addView attaches
        // it.
        View toInsert = LayoutInflater.from(context).inflate(R.layout.number_panel_layout, content, false);
        content.addView(toInsert);
        bindViews();
    }

    public void bindViews() {
        titleView = (TextView) contentView.findViewById(R.id.uni_common_title_tv);
        inputEdit = contentView.findViewById(R.id.new_word_value);
        inputEdit.setMaxLines(2);
        titleView.setText(title);
        // An empty original leaves the layout's own text in the input.
        if (!originalValue.isEmpty()) {
            inputEdit.setText(originalValue);
        }

        // The confirm row is hidden; the cancel row is the button that ends editing here.
        contentView.findViewById(R.id.ll_btn_common_sure).setVisibility(View.GONE);

        ((ImageView) contentView.findViewById(R.id.btn_common_clear)).setImageResource(R.drawable.panelcancel);
        contentView.findViewById(R.id.ll_btn_common_clear).setOnClickListener(keypadListener);

        ((Button) contentView.findViewById(R.id.num0)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num1)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num2)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num3)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num4)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num5)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num6)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num7)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num8)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.num9)).setOnClickListener(keypadListener);
        ((Button) contentView.findViewById(R.id.double_zero)).setOnClickListener(keypadListener);

        Button pointbut = ((Button) contentView.findViewById(R.id.point));
        pointbut.setOnClickListener(keypadListener);

        ((Button) contentView.findViewById(R.id.backspace)).setOnClickListener(keypadListener);
        Button button = ((Button) contentView.findViewById(R.id.clear_edit));
        button.setOnClickListener(keypadListener);
        button.setText("清除");
        ((Button) contentView.findViewById(R.id.posi_nega)).setOnClickListener(keypadListener);


        // With the point disabled the key is blanked as well as disabled, so it neither shows a
        // label nor takes taps.
        if (!isPointEnabled()) {
            pointbut.setEnabled(false);
            pointbut.setText("");
        } else {
            pointbut.setEnabled(true);
            pointbut.setText(".");
        }

        if (!isKeepInput()) {
            inputEdit.setText("");
        }
    }

    @Override
    public void onClose() {
        // Tells the listener the panel closed; nothing happens without a listener.
        if (listener != null) {
            listener.onShow(this);
        }
    }

    private int getMaxDigits() {
        return maxDigits;
    }

    private boolean isKeepInput() {
        return keepInput;
    }

    private boolean isDecimalAllowed() {
        return allowDecimal;
    }

    private boolean isPointEnabled() {
        return pointEnabled;
    }

    public void finish() {
        close();
    }

    public ViewClickHandler keypadListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View w) throws Exception {
            // Each press starts from the EditText's current text, not from the stored value.
            currentValue = inputEdit.getText().toString();
            int id = w.getId();

            if (id == R.id.numjia) {
                try {
                    // Only whole integers step; any other text, such as "1.5" or "", throws and
                    // the handler returns without updating the caller's view or notifying.
                    int v = Integer.parseInt(currentValue) + 1;
                    inputEdit.setText(v + "");
                } catch (Exception e) {
                    return;
                }
            } else if (id == R.id.numjian) {
                try {
                    int v = Integer.parseInt(currentValue) - 1;
                    // The decrement never goes below zero: "0" stays "0".
                    if (v >= 0) {
                        inputEdit.setText(v + "");
                    }
                } catch (Exception e) {
                    return;
                }
            } else if (id == R.id.num0 || id == R.id.num1 || id == R.id.num2 || id == R.id.num3 || id == R.id.num4 || id == R.id.num5 || id == R.id.num6 || id == R.id.num7 || id == R.id.num8 || id == R.id.num9 || id == R.id.double_zero) {
                //数字键
                if (currentValue.equals(originalValue) && replaceOnInput) {
                    // The first digit after opening replaces the original: original "15" and key 3
                    // give "3".
                    inputEdit.setText("");
                    currentValue = "";
                }
                String digit = ((Button) w).getText().toString();

                // Decimal mode counts only digits: "-1.5" has length 4 but counts as 2, so a digit
                // is appended while that count is under the limit.
                if (isDecimalAllowed()) {
                    // A lone zero is replaced rather than extended: "0" then 5 gives "5", and "0"
                    // then "00" stays "0".
                    if (currentValue.equals("0")) {
                        if (!digit.equals("00")) {
                            inputEdit.setText(digit);//"0"
                        } else {
                            inputEdit.setText("0");//"00"
                        }
                    } else {
                        int value = currentValue.length();
                        if (currentValue.contains(".")) {
                            value--;//小数点不计入位数
                        }
                        if (currentValue.contains("-")) {
                            value--;//负号不计入位数
                        }
                        if (value < getMaxDigits()) {
                            inputEdit.append(digit);//"0" "00"
                            replaceOnInput = false;
                        }
                    }
                } else if (currentValue.length() < getMaxDigits()) {

                    // The length check above used the full text, sign and point included, before
                    // this re-read.
                    currentValue = inputEdit.getText().toString();
                    if (currentValue.equals("0")) {
                        if (!digit.equals("00")) {
                            inputEdit.setText(digit);//"0"
                        } else {
                            inputEdit.setText("0");//"00"
                        }
                    } else if (TextUtils.isEmpty(currentValue)) {
                        // Empty text takes the "00" key as a single "0".
                        if (!digit.equals("00")) {
                            inputEdit.append(digit);//"0"
                        } else {
                            inputEdit.append("0");//"00"
                        }
                    } else if (!currentValue.contains(".")) {
                        // Text that parses to zero or fails to parse, such as "-0" or "-", leaves
                        // v at 0 and gets no digit, which keeps leading zeros out of integers.
                        double v = 0;
                        try {
                            v = Double.parseDouble(currentValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (v != 0) {
                            inputEdit.append(digit);//"0" "00"
                        }
                    } else {
                        // Once a point is present every digit is appended, so zeros after the
                        // point are kept.
                        inputEdit.append(digit);//"0" "00"
                    }
                    // Set whenever the length check passed, even if no digit was appended.
                    replaceOnInput = false;
                }
                currentValue = inputEdit.getText().toString().trim();
            } else if (id == R.id.point) {
                // An empty field gets "0." so the value never starts with a bare point.
                if (currentValue.equals("")) {
                    inputEdit.setText("0.");
                } else if (!currentValue.contains(".")) {
                    // A point is added only once, and only while the text without its sign is
                    // under the digit limit.
                    int currentLen = currentValue.length();
                    if (currentValue.contains("-")) {
                        currentLen -= 1;
                    }
                    if (currentLen < getMaxDigits()) {
                        inputEdit.append(".");
                    }
                }
            } else if (id == R.id.backspace) {
                //回退一格
                if (currentValue.length() <= 1) {
                    // Deleting the last remaining character empties the field.
                    inputEdit.setText("");
                } else {
                    if (!currentValue.equals("")) {
                        // Sign-only leftovers are avoided: "-0." becomes "0", and a two-character
                        // negative such as "-5" is cleared rather than left as "-".
                        if (currentValue.equals("-0.")) {
                            inputEdit.setText("0");
                        } else if (currentValue.contains("-") && currentValue.length() == 2) {
                            inputEdit.setText("");
                        } else {
                            inputEdit.setText(currentValue.substring(0, currentValue.length() - 1));
                        }
                    } else {
                        inputEdit.setText("");
                    }
                }
            } else if (id == R.id.clear_edit) {
                //清除按钮
                inputEdit.setText("");
            } else if (id == R.id.ll_btn_common_sure) {
                // In decimal mode trailing zeros are stripped through BigDecimal, so "1.500"
                // becomes "1.5"; text that is zero or fails to parse is reset to "0".
                if (isDecimalAllowed() && !currentValue.equals("") && !currentValue.equals(".")) {//小数后消除无效零
                    double doubleValue = 0;
                    try {
                        currentValue = (new BigDecimal(currentValue).stripTrailingZeros()).toPlainString();
                        doubleValue = Double.valueOf(currentValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        doubleValue = 0;
                    }
                    if (doubleValue == 0) {
                        inputEdit.setText("0");
                        currentValue = "0";
                    }
                }
                // A dangling point is dropped: "12." becomes "12".
                if (currentValue.endsWith(".")) {
                    currentValue = currentValue.substring(0, currentValue.length() - 1);
                }
                // finish() runs before changed is set, and the notify at the end of the handler
                // then reports changed as true.
                finish();
                changed = true;
            } else if (id == R.id.posi_nega) {
                // Empty text has no sign to toggle.
                if (!currentValue.equals("")) {
                    String tmp = currentValue;
                    if (currentValue.endsWith(".")) {
                        // A trailing point gets a zero only for parsing, so "5." is read as 5
                        // while the text keeps its form.
                        tmp = currentValue + "0";
                    }
                    double doubleValueD = 0;
                    try {
                        doubleValueD = (Double.valueOf(tmp));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Positive values gain a leading minus; other values lose their first
                    // character when they contain a minus, so "-3" gives "3" and "0" stays "0".
                    if (doubleValueD > 0) {
                        inputEdit.setText("-" + currentValue);
                    } else {
                        if (currentValue.contains("-")) {
                            inputEdit.setText(currentValue.substring(1));
                        } else {
                            inputEdit.setText(currentValue);
                        }
                    }
                }

            } else if (id == R.id.ll_btn_common_clear) {
                // Same trimming as the confirm branch: "2.50" becomes "2.5", and zero or
                // unparsable text becomes "0".
                if (isDecimalAllowed() && !currentValue.equals("") && !currentValue.equals(".")) {//小数后消除无效零
                    double doubleValue = 0;
                    try {
                        currentValue = (new BigDecimal(currentValue).stripTrailingZeros()).toPlainString();
                        doubleValue = Double.valueOf(currentValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        doubleValue = 0;
                    }
                    if (doubleValue == 0) {
                        inputEdit.setText("0");
                        currentValue = "0";
                    }
                }
                if (currentValue.endsWith(".")) {
                    currentValue = currentValue.substring(0, currentValue.length() - 1);
                }
                // Writing the trimmed value back lets the re-read below carry it to the caller's
                // view.
                inputEdit.setText(currentValue);
                finish();
                changed = true;
            }
            // Every press that reaches here, including ids no branch handles, copies the edit text
            // to the caller's view and notifies the listener.
            currentValue = inputEdit.getText().toString();
            valueView.setText(currentValue);
            notifyListener();
        }
    };


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        close();
    }

    /**
     * Only onValueSet must be implemented; onShow and onValueChanged do nothing unless overridden.
     */
    public abstract static class Listener {
        public abstract void onValueSet(NumberPanel numberPanel, boolean modified, String value);

        public void onShow(NumberPanel numberPanel) {
        }

        public void onValueChanged(NumberPanel numberPanel, boolean modified, String value, boolean changed) {
        }
    }

    @Override
    public void onValueChanged() {
        notifyListener();
    }
}
