package app.panel;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import input.rule.RangeRule;

/**
 * Bottom panel for entering a number. The entry is checked against the digit rules and the
 * range rules, then against the handler (checkInput), and saved through the handler
 * (saveInput) with the subtitle as key.
 */
public class NumberPanel extends BasePanel {

    /** Whole numbers only. */
    public static final int NUMBER_TYPE_INT = 2;
    /** Numbers with decimals. */
    public static final int NUMBER_TYPE_DOUBLE = 3;

    private final EditText inputView;
    private final TextView labelView;
    private final TextView errorView;
    private final List<RangeRule> rules = new ArrayList<>();
    private int decimalRule;
    private int lengthRule;
    private int numberType = NUMBER_TYPE_DOUBLE;

    /**
     * @param hint shown in the empty input; null for none
     */
    public NumberPanel(Context context, String title, String value, String hint) {
        super(context);
        setTitleText(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        labelView = new TextView(context);
        labelView.setVisibility(View.GONE);
        layout.addView(labelView);
        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setText(value == null ? "" : value);
        inputView.setSelection(inputView.getText().length());
        if (hint != null) {
            inputView.setHint(hint);
        }
        layout.addView(inputView);
        errorView = new TextView(context);
        errorView.setTextColor(0xFFE53935);
        errorView.setVisibility(View.GONE);
        layout.addView(errorView);
        FrameLayout content = (FrameLayout) findViewById(com.lorvetec.common.R.id.fl_content_layout_base_panel);
        content.addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        applyNumberType();
    }

    /**
     * The most digits allowed after the decimal point (the callers give the cell's decimal
     * places); 0 or less for no limit.
     */
    public void setIntegerRule(int digits) {
        decimalRule = digits;
    }

    /** The most characters of the entry (the callers give the cell's maximum length); 0 or less for none. */
    public void setDecimalRule(int length) {
        lengthRule = length;
    }

    /** Adds a range the number must lie in; null is ignored. */
    public void addRule(RangeRule rule) {
        if (rule != null) {
            rules.add(rule);
        }
    }

    /** A line of text shown above the input; empty hides it. */
    public void setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    /** {@link #NUMBER_TYPE_INT} or {@link #NUMBER_TYPE_DOUBLE}. */
    public void setNumberType(int numberType) {
        this.numberType = numberType;
        applyNumberType();
    }

    /** Whether the soft keyboard opens with the panel. */
    public void setKeyboardEnabled(boolean enabled) {
        getWindow().setSoftInputMode(enabled
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void applyNumberType() {
        int type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        if (numberType != NUMBER_TYPE_INT) {
            type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        inputView.setInputType(type);
    }

    /** The reason the text is not an allowed number, or null when it is. */
    private String check(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return "请输入数字。";
        }
        String digits = text.startsWith("-") || text.startsWith("+") ? text.substring(1) : text;
        int point = digits.indexOf('.');
        if (numberType == NUMBER_TYPE_INT && point >= 0) {
            return "请输入整数。";
        }
        int decimalDigits = point >= 0 ? digits.length() - point - 1 : 0;
        if (lengthRule > 0 && text.length() > lengthRule) {
            return "最多输入" + lengthRule + "个字符。";
        }
        if (decimalRule > 0 && decimalDigits > decimalRule) {
            return "小数部分最多" + decimalRule + "位。";
        }
        for (RangeRule rule : rules) {
            if (!rule.validate(null, text)) {
                String message = rule.getMessage();
                return TextUtils.isEmpty(message) ? "输入的数值超出范围 " + rule : message;
            }
        }
        return null;
    }

    /**
     * Saves the entry and closes; a refused entry shows its reason and keeps the panel open.
     */
    @Override
    public boolean onConfirmClicked() {
        String text = inputView.getText().toString().trim();
        String error = check(text);
        if (error == null && handler != null && handler.checkInput(subtitle, text)) {
            error = "输入的数值不符合要求。";
        }
        if (error != null) {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            return false;
        }
        if (handler != null) {
            if (handler.saveInput(subtitle, text)) {
                return false;
            }
            handler.onComplete();
        }
        dismiss();
        return true;
    }
}
