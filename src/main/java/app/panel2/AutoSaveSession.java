/*
 * Numeric entry panel driven by an on-screen keypad instead of the system keyboard. onBuildContent
 * inflates the layout and runs setupInput, which looks up the EditText, suppresses the soft
 * keyboard, loads the current text and wires the keys through bindKeys. Every key press then goes
 * through keyListener, which edits the text and writes it back via setCurrentText, so the
 * superclass state and the EditText stay in step. setInputType must be called before the content
 * is built, because bindKeys reads it to decide whether the decimal-point key gets a listener.
 */
package app.panel2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ViewClickHandler;

import com.draderio.R;

import java.lang.reflect.Method;

public class AutoSaveSession extends BasePanelFragment {

    /**
     * Values accepted by setInputType; only TYPE_DOUBLE makes the decimal-point key respond.
     */
    public static final int TYPE_DOUBLE = 1;
    public static final int TYPE_INTEGER = 2;

    private int inputType = TYPE_INTEGER;
    private EditText inputView;
    /**
     * True until the first digit or point key is handled, so that key replaces the opening text
     * instead of appending to it; backspace, sign toggle and clear leave it set.
     */
    private boolean replaceOnInput = true;

    /**
     * 数字字符串规范化函数
     * - 去除多余的 0
     * - 补充小数点前的 0（当以 . 开头）
     * - 保持负号位置
     *
     * @param input 原始输入
     * @return 规范化后的字符串
     */
    private String normalizeNumber(String input) {
        // 记录前导 "-"
        boolean isNegative = input.startsWith("-");
        // Works on the digits without the sign, e.g. "-.5" becomes ".5", then "0.5", then "-0.5";
        // "007" loses zeros one at a time down to "7"; "0" and "0.3" stay as they are, and a lone
        // "-" comes back unchanged.
        String number = isNegative ? input.substring(1) : input;

        // 如果以 "." 开头，补 "0"
        if (number.startsWith(".")) {
            number = "0" + number;
        }

        // 去掉多余前导 0（但保留一个，如 "0" 或 "0.xxx"）
        while (number.startsWith("0") && number.length() > 1 && !number.startsWith("0.")) {
            number = number.substring(1);
        }

        // 恢复负号
        number = isNegative ? "-" + number : number;
        return number;
    }

    // 数字键盘监听器
    private ViewClickHandler keyListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            vibrate();

            // Read once before dispatch; every branch below works on this snapshot.
            String current = getCurrentText();
            int id = view.getId();

            if (id == R.id.edit_sure) {
                onSave();
            } else if (id == R.id.btn_number_next) {
                goNext();
            } else if (id == R.id.posi_nega) {
                toggleSign(current);
            } else if (id == R.id.backspace) {
                if (!current.isEmpty()) {
                    setCurrentText(current.substring(0, current.length() - 1));
                }
            } else {
                Button button = (Button) view;
                String num = button.getText().toString();

                // 处理小数点唯一
                if (num.equals(".") && current.contains(num)) return;

                // 输入替换逻辑
                if (replaceOnInput) {
                    // Keeps a leading minus only when the text no longer equals content: with
                    // content "12" toggled to "-12", pressing "5" gives "-5"; with the text still
                    // equal to content "-12", it gives "5".
                    current = current.startsWith("-") && !current.equals(content) ? "-" : "";
                    replaceOnInput = false;
                }

                // 拼接新输入值
                String newValue = current + num;

                // 调用规范化函数
                newValue = normalizeNumber(newValue);

                // 设置最终值
                setCurrentText(newValue);
            }
        }
    };

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param input   输入框
     */
    public static void hideSoftKeyboard(Context context, EditText input) {
        // Turns off setShowSoftInputOnFocus through reflection so that focusing the field does not
        // raise the system keyboard; any failure is only printed, and the explicit hide below
        // still runs.
        try {
            Method method = android.widget.EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(input, false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private void updateNextButton() {
        // When the callback reports the last field, the next key is disabled and made unfocusable,
        // so goNext is not reachable from it.
        if (listener != null && listener.isLastField()) {
            TextView nextBtn = contentView.findViewById(R.id.btn_number_next);
            nextBtn.setFocusable(false);
            nextBtn.setEnabled(false);
        }
    }

    /**
     * 初始化输入相关组件
     * 该方法负责设置输入框的基本配置和初始化
     */
    private void setupInput() {
        // 查找并获取输入视图控件
        inputView = contentView.findViewById(R.id.tv_input_view_number_panel);

        // 隐藏软键盘，使用自定义数字键盘
        hideSoftKeyboard(getContext(), inputView);

        // 设置保存按钮可见性
        setSaveVisibility(View.VISIBLE);

        // 设置当前文本内容
        setCurrentText(currentText);

        // 设置数字键盘的按键监听器
        bindKeys();

        // 请求获取焦点
        inputView.requestFocus();
    }


    /**
     * 切换数字的正负号
     * 当用户点击正负号按钮时调用此方法
     */
    private void toggleSign(String current) {
        // 检查当前值是否为负数
        if (current.startsWith("-")) {
            // 为负数时，去掉负号
            current = current.substring(1);
        } else {
            // 为正数时，添加负号
            current = "-" + current;
        }

        // 设置新的当前值
        setCurrentText(current);
    }

    /**
     * ready is a superclass flag. The first press validates and proceeds only if isValid passes,
     * resetting ready; after a failed check ready stays true, so the next press proceeds without
     * validating again.
     */
    @Override
    public void goNext() {

        if (ready) {

            super.goNext();
        } else {
            ready = true;
            if (isValid()) {
                ready = false;
                super.goNext();
            }
        }
    }

    /**
     * 构建内容视图
     * 当父容器需要为当前组件构建内容时，此方法会被调用以设置和初始化内容
     *
     * @param parent 父视图组，即包含此组件的容器
     */
    @Override
    public void onBuildContent(ViewGroup parent) {
        // 填充布局资源，将数字面板布局加载到内容视图中
        inflateContent(R.layout.panel_layout_number_fragment);

        // 初始化数字面板
        setupInput();
    }

    @Override
    public boolean isValid() {
        // Drops a trailing point before the superclass check, so a value typed as "3." is checked
        // and kept as "3".
        String text = getCurrentText();
        if (text.endsWith(".")) {
            setCurrentText(text.substring(0, text.length() - 1));
        }
        return super.isValid();
    }

    /**
     * 设置当前文本内容
     * 该方法会更新内部文本存储并同步更新输入框显示，
     * 同时将光标移动到文本末尾以提供更好的用户体验
     *
     * @param text 要设置的文本内容
     */
    @Override
    public void setCurrentText(String text) {
        // 调用父类方法设置当前文本
        super.setCurrentText(text);

        // 更新输入框显示文本
        inputView.setText(text);

        // 将光标移动到文本末尾
        inputView.setSelection(text.length());
    }

    /**
     * 绑定数字键盘按键事件
     * 为数字面板和功能按钮设置点击监听器
     */
    public void bindKeys() {
        // 定义需要绑定监听器的按钮ID数组
        int[] btnids = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
                R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9,
                R.id.double_zero, R.id.backspace, R.id.edit_sure, R.id.btn_number_next, R.id.posi_nega
        };

        // 批量设置数字按钮和功能按钮的点击监听器
        setClickListeners(contentView, btnids, keyListener);


        // 更新下一项按钮状态
        updateNextButton();


        // 小数点按钮特殊处理：根据输入类型决定行为
        TextView zeroButton = contentView.findViewById(R.id.point);
        // On integer fields the point key only gets a background and no listener here, so its
        // presses are not routed to keyListener.
        if (isDecimal()) {
            // 小数字段：小数点按钮可用
            zeroButton.setOnClickListener(keyListener);
        } else {
            // 整数字段：小数点按钮不响应点击
            zeroButton.setBackgroundResource(R.drawable.shape_panel_button_selector);
        }

        // 设置界面可见性（隐藏部分按钮）
        setClearVisibility(View.VISIBLE);
        // Runs after setupInput has set the save button to VISIBLE, so the button ends up hidden.
        setSaveVisibility(View.GONE);
    }

    @Override
    public boolean submit() {
        // Called for its side effect of trimming a trailing point; the result is ignored and the
        // panel closes either way, returning what the superclass close returns.
        isValid();
        return super.close();
    }

    /**
     * 判断当前输入类型是否为小数
     *
     * @return 如果是小数类型返回true，否则返回false
     */
    private boolean isDecimal() {
        return inputType == TYPE_DOUBLE;
    }

    /**
     * Read by bindKeys, so it only takes effect if set before onBuildContent; EditManager sets it
     * right after constructing the panel.
     */
    public void setInputType(int type) {
        inputType = type;
    }

    /**
     * 当用户选择清除功能时调用，清空当前输入
     */
    @Override
    protected void onClear() {
        // Clears the text but leaves replaceOnInput as it is.
        setCurrentText("");
    }
}
