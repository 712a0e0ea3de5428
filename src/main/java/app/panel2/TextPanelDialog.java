/*
 * Dialog-based text editor that implements EditSession for formats without a dedicated panel. The
 * constructor positions the window and registers a dismiss hook that calls EditManager.unregister.
 * showIn then shows the dialog, and onCreate inflates the layout, sizes the window and runs
 * bindViews, which reads title and content and wires the buttons, text watcher and editor action.
 * Each edit is forwarded to the callback's onTextChanged. Confirm dismisses when the callback's
 * isValidValue returns false, while cancel and close dismiss only when onBeforeClose does not
 * return true.
 */
package app.panel2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callback.ViewClickHandler;

import com.draderio.R;

/**
 * 文本输入面板对话框类
 * <p>
 * 这个类的作用：
 * 1. 显示一个对话框来编辑文本内容
 * 2. 支持确认和取消操作
 * 3. 提供软键盘输入功能
 */
public class TextPanelDialog extends Dialog implements EditSession {

    /**
     * title and content are read only in onCreate, so setTitle and setContent must come before
     * showIn. setTitle here replaces Dialog's own and never touches the window title.
     */
    protected  String title;
    /**
     * Must be non-null before the dialog is created, because bindViews uses its length to place
     * the cursor.
     */
    protected  String content;
    /**
     * Optional; without it, confirm always dismisses, closing is never vetoed and no next field is
     * reported.
     */
    protected  EditCallback listener;

    private TextView titleView; // 标题文本
    /**
     * Assigned only in bindViews, so setHint works only after onCreate has run.
     */
    private TextView hintView;  // 提示信息文本
    private EditText inputField;

    /**
     * 按钮点击事件处理器
     *
     */
    private ViewClickHandler buttonListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            int viewId = view.getId();

            // 取消按钮被点击
            if (viewId == R.id.tv_cancel_text_panel_layout) {
                // 关闭对话框
                close();

            }
            // 确认按钮被点击
            else if (viewId == R.id.tv_submit_text_panel_layout) {
                // 使用回调监听器验证输入有效性
                if (isValidInput()) {
                    // Reached only when the callback's isValidValue returned false; the dismiss
                    // listener then unregisters this session.
                    dismissIfShowing(); // 验证通过，关闭对话框
                }
            }
        }
    };

    /**
     * 文本变化监听器
     * <p>
     * 每次输入、删除字符后把当前文本通知给回调监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // 文本变化前的回调（可选实现）
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // 文本变化时的回调（可选实现）
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 文本变化后的回调
            String currentText = editable.toString();
            // notifyTextChanged sends the whole new text as both the before and the current
            // argument.
            notifyTextChanged(currentText);
        }
    };

    public TextPanelDialog(Context context) {
        super(context);
        // Runs in the constructor, before any content exists; it changes only the window gravity,
        // and only in landscape.
        applyOrientation(context);
        // Has to precede setContentView in onCreate, since window features are fixed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // unregister clears EditManager's current only if it still points at this dialog,
                // so a panel registered later stays registered.
                EditManager.unregister(TextPanelDialog.this);
            }
        });
    }

    private boolean dismissIfShowing() {
        // Lets close and confirm report false when the dialog is not on screen, without calling
        // dismiss.
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    private void applyOrientation(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        // 根据屏幕方向调整对话框位置
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏模式：对话框显示在顶部
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.gravity = Gravity.TOP;
        }

    }

    private void applyWidth() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // E.g. 1080 px at density 3: three fifths is 648, the 300 dp floor is 900 and the 500 dp
        // ceiling is 1500, so the width is 900; 2560 px at density 2 gives 1536, capped to 1000.
        int baseWidth = metrics.widthPixels * 3 / 5;      // 3/5 宽度
        int minWidth = (int) (300 * metrics.density);     // 最小 300dp
        int targetWidth = Math.max(baseWidth, minWidth);  // 取更大值
        int maxWidth = (int) (500 * metrics.density);     // 最大 500dp
        int finalWidth = Math.min(targetWidth, maxWidth); // 不能超过 500dp

        getWindow().getAttributes().width = finalWidth;   // 设置宽度
    }

    /**
     * 初始化视图组件
     */
    private void bindViews() {
        // 绑定各个视图控件
        titleView = findViewById(R.id.tv_title_text_panel_layout);
        hintView = findViewById(R.id.tv_hint_text_panel_layout);
        inputField = findViewById(R.id.et_content_text_panel_layout);
        TextView cancelButton = findViewById(R.id.tv_cancel_text_panel_layout);
        TextView confirmButton = findViewById(R.id.tv_submit_text_panel_layout);

        // 设置标题文本
        titleView.setText(title);

        // 预填充当前内容
        inputField.setText(content);
        // 将光标移动到文本末尾，方便用户继续编辑
        inputField.setSelection(content.length());

        // 注册文本变化监听器
        inputField.addTextChangedListener(textWatcher);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Next action calls onEditorDone, which is empty in this class; because
                // false is returned, Done and other actions still get the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // 用户点击了"下一项"
                    onEditorDone();
                }
                return false; // 不消费该事件
            }
        });

        // 设置按钮点击监听器
        cancelButton.setOnClickListener(buttonListener);
        confirmButton.setOnClickListener(buttonListener);

        inputField.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputField.requestFocus();

                // 设置输入法的"回车键"样式
                boolean hasNext = hasNextField();
                // Shows Next when the callback says more fields follow and Done otherwise; without
                // a callback hasNextField is false, so the key shows Done.
                int imeAction = hasNext
                        ? EditorInfo.IME_ACTION_NEXT
                        : EditorInfo.IME_ACTION_DONE;
                inputField.setImeOptions(imeAction);
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputField, 0);
                // Reports the prefilled text once; the watcher was attached after setText, so the
                // prefill did not trigger it.
                notifyTextChanged(content);
            }
        }, 200); // 延迟200毫秒
    }

    /**
     * 验证输入是否有效
     * <p>
     * 这个方法会：
     * 1. 获取输入框中的文本
     * 2. 调用回调监听器进行验证
     * 3. 返回验证结果
     *
     * @return true表示输入有效，false表示输入无效
     */
    private boolean isValidInput() {
        // 检查是否有回调监听器
        if (listener != null) {
            // 获取输入的文本内容
            String inputText = getInputText();
            // 调用监听器进行验证，两个参数都传入当前输入的文本
            return !listener.isValidValue(inputText, inputText);
        }
        // 没有监听器时默认认为输入有效
        return true;
    }

    /**
     * 把当前文本通知给回调监听器
     *
     * @param text 当前文本
     */
    private void notifyTextChanged(String text) {
        if (listener != null) {
            // Both arguments carry the same text, so the callback cannot get the previous value
            // from this call.
            listener.onTextChanged(this, text, text);
        }
    }

    /**
     * 关闭对话框方法
     * <p>
     * 这个方法的流程：
     * 1. 获取当前输入的文本
     * 2. 通过回调监听器请求关闭许可
     * 3. 允许关闭则关闭对话框
     *
     * @return true表示对话框已被关闭，false表示被阻止或对话框未显示
     */
    @Override
    public boolean close() {
        // 获取当前输入的文本内容
        String currentText = getInputText();
        // 检查回调监听器是否允许关闭对话框
        return (listener == null || !listener.onBeforeClose(this, currentText)) && dismissIfShowing();
    }

    public boolean hasNextField() {
        if (listener != null) {
            // True when the callback reports that this is not the last field.
            return !listener.isLastField();
        }
        return false;
    }

    /**
     * onCreate回调方法（对话框初始化）
     * <p>
     * 执行顺序说明：
     * 1. setContentView() - 设置界面布局
     * 2. setCanceledOnTouchOutside() - 设置触摸外部不关闭对话框
     * 3. applyWidth() - 设置对话框宽度
     * 4. bindViews() - 初始化视图和事件
     *
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("TAG", "onCreate ()");
        super.onCreate(savedInstanceState);

        // 第1步：设置对话框布局资源
        setContentView(R.layout.panel_layout_text_fragment);

        // 第2步：设置触摸外部不关闭对话框
        // 这样用户必须通过确认或取消按钮来关闭对话框
        setCanceledOnTouchOutside(false);

        // 第3步：设置对话框宽度为屏幕宽度的3/5，限制在300dp到500dp之间
        applyWidth();

        // 第4步：初始化视图组件和事件监听
        bindViews();
        Log.i("TAG", "onCreate_end ()");
    }

    /**
     * 获取当前输入框中的文本内容
     *
     * @return 输入框中的文本内容
     */
    private String getInputText() {
        // inputField is bound only in onCreate, so close and submit can read it only after the
        // dialog has been created.
        return inputField.getText().toString();
    }

    /**
     * No-op here; the dialog keeps its own window, so layouts and container ids are ignored.
     */
    @Override
    public void attachLayout(FrameLayout layout) {

    }

    @Override
    public void setContainerId(int containerId) {

    }

    @Override
    public boolean submit() {
        // Validates through the callback but, unlike the confirm button, does not dismiss.
        return isValidInput();
    }

    @Override
    public void showIn(FragmentActivity activity) {
        // The activity argument is ignored; the dialog shows in the context given to the
        // constructor.
        this.show();
    }

    @Override
    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setHint(String hint) {
        hintView.setText(hint);
    }

    @Override
    public void setContent(String content) {
        // Only stores the value, so an already-created dialog keeps the text it was created with.
        this.content = content;
    }

    @Override
    public void setMode(int mode) {

    }

    /**
     * Called on the keyboard's Next action; it does nothing in this class.
     */
    public void onEditorDone() {

    }
}
