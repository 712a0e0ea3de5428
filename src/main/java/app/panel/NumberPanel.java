package app.panel;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.lorvetec.common.R;

import input.rule.RangeRule;

/**
 * 数值输入面板：数字键盘输入整数或小数，按小数位数和取值范围检查后保存
 */
public class NumberPanel extends BasePanel {

    /**
     * 整数
     */
    public static final int NUMBER_TYPE_INTEGER = 2;
    /**
     * 小数
     */
    public static final int NUMBER_TYPE_DOUBLE = 3;

    private static final String[] KEYS = {
            "7", "8", "9", "←",
            "4", "5", "6", "C",
            "1", "2", "3", "-",
            "0", ".", "", ""};

    private EditText inputView;
    private TextView labelView;
    private final String originalValue;
    private int integerRule = -1;
    private int decimalRule = -1;
    private int numberType = NUMBER_TYPE_DOUBLE;
    private final List<RangeRule> rules = new ArrayList<>();

    /**
     * @param title   标题
     * @param value   当前值
     * @param handler 检查与保存输入的处理器，可以之后用 setHandler 设置
     */
    public NumberPanel(Context context, String title, String value, PanelTask handler) {
        super(context);
        this.originalValue = value == null ? "" : value;
        this.handler = handler;
        setTitle2(title);
        buildContent(context);
        inputView.setText(originalValue);
        inputView.setSelection(inputView.getText().length());
    }

    private void buildContent(Context context) {
        FrameLayout frame = (FrameLayout) findViewById(R.id.fl_content_layout_base_panel);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        labelView = new TextView(context);
        labelView.setVisibility(View.GONE);
        layout.addView(labelView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // 默认只用面板键盘输入
        inputView.setShowSoftInputOnFocus(false);
        layout.addView(inputView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridLayout keyboard = new GridLayout(context);
        keyboard.setColumnCount(4);
        for (String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!TextUtils.isEmpty(key));
            button.setOnClickListener(keyListener);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            keyboard.addView(button, params);
        }
        layout.addView(keyboard, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        frame.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private final View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((Button) v).getText().toString();
            String text = inputView.getText().toString();
            switch (key) {
                case "←":
                    if (text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                    }
                    break;
                case "C":
                    text = "";
                    break;
                case "-":
                    // 切换正负号
                    text = text.startsWith("-") ? text.substring(1) : "-" + text;
                    break;
                case ".":
                    if (numberType != NUMBER_TYPE_INTEGER && !text.contains(".")) {
                        text = text.isEmpty() || "-".equals(text) ? text + "0." : text + ".";
                    }
                    break;
                default:
                    text = text + key;
                    break;
            }
            inputView.setText(text);
            inputView.setSelection(text.length());
        }
    };

    /**
     * @param digits 允许的小数位数；小于 0 时不限
     */
    public void setIntegerRule(int digits) {
        this.integerRule = digits;
    }

    /**
     * @param rule 允许的最大值；小于等于 0 时不限
     */
    public void setDecimalRule(int rule) {
        this.decimalRule = rule;
    }

    public void addRule(RangeRule rule) {
        if (rule != null) {
            rules.add(rule);
        }
    }

    /**
     * @param label 输入说明，显示在输入框上方
     */
    public void setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    /**
     * @param numberType NUMBER_TYPE_INTEGER 或 NUMBER_TYPE_DOUBLE
     */
    public void setNumberType(int numberType) {
        this.numberType = numberType;
        inputView.setInputType(numberType == NUMBER_TYPE_INTEGER
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * @param enabled 是否允许使用系统输入法输入
     */
    public void setKeyboardEnabled(boolean enabled) {
        inputView.setShowSoftInputOnFocus(enabled);
    }

    /**
     * @return 检查失败的提示；通过时为 null
     */
    private String checkValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        BigDecimal number;
        try {
            number = new BigDecimal(value);
        } catch (NumberFormatException e) {
            return "请输入正确的数值。";
        }
        if (numberType == NUMBER_TYPE_INTEGER && number.stripTrailingZeros().scale() > 0) {
            return "请输入整数。";
        }
        if (integerRule >= 0 && number.stripTrailingZeros().scale() > integerRule) {
            return "小数位数不能超过" + integerRule + "位。";
        }
        if (decimalRule > 0 && number.compareTo(BigDecimal.valueOf(decimalRule)) > 0) {
            return "数值不能大于" + decimalRule + "。";
        }
        for (RangeRule rule : rules) {
            if (!rule.validate(null, value)) {
                return "数值应在范围" + rule + "内。";
            }
        }
        return null;
    }

    @Override
    public boolean onConfirmClicked() {
        String value = inputView.getText().toString().trim();
        if (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
        }
        String error = checkValue(value);
        if (error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (handler != null) {
            // runCheck 返回 true 表示不能保存
            if (handler.runCheck(subtitle, value)) {
                return false;
            }
            handler.saveSafely(subtitle, value);
            handler.onComplete();
        }
        dismiss();
        return true;
    }
}
