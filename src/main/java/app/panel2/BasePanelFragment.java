/*
 * Base for input panels hosted as fragments at the bottom of an activity. showIn builds a fresh
 * FrameLayout container at the bottom of the attached or content layout, sized by calcPanelHeight.
 * It reports that size through the EditCallback and replaces the container's fragment with this
 * one. onCreateView inflates the shared frame with close, save and clear buttons and lets
 * subclasses add content through onBuildContent. Text changes flow to the EditCallback, and close,
 * save, goNext and submit consult it before dismiss removes the fragment and unregisters it from
 * EditManager.
 */
package app.panel2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseFragment;
import app.callback.ViewClickHandler;

import com.draderio.R;

public abstract class BasePanelFragment extends BaseFragment implements EditSession {

    public static final int VIBRATOR_TIME = 40;
    /**
     * 完成模式：“下一步”按钮改为“完成”，关闭面板而不进入下一字段
     */
    public static final int MODE_COMPLETE = 1;
    protected int mode;
    /**
     * 当前文本值
     */
    protected String currentText = "";
    private FrameLayout container;
    protected ViewGroup contentView = null;
    /**
     * 内容的默认值
     */
    protected String content;
    protected String title;
    /**
     * showIn and addContainer use this id for both the container and the fragment transaction, so
     * setContainerId must be called before showIn to take effect.
     */
    private int containerId = android.R.id.widget_frame;
    /**
     * Receives text changes, validation, resize, close and next calls; close() uses it without a
     * null check, so it must be set before closing.
     */
    protected EditCallback listener;
    /**
     * 输入完成
     */
    private View saveButton;
    private FrameLayout parentLayout;
    protected TextView hintView;

    private View clearButton;
    private FrameLayout.LayoutParams params;
    /**
     * 是否准备好的标志
     */
    protected boolean ready = false;

    private android.os.Vibrator vibrator;


    /**
     * 获取面板显示的高度
     *
     * @param activity
     * @return
     */
    public static int getPanelHeight(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // Uses the same 38% of display height as calcPanelHeight but without its 220 dp floor; for
        // example, a 2000 px display gives 760.
        return (int) (point.y * 0.38);
    }

    /**
     * 计算面板的尺寸
     *
     * @param height      屏幕高度
     * @param baseContext 上下文
     */
    private int calcPanelHeight(Context baseContext, int height) {
        DisplayMetrics displayMetrics = baseContext.getResources().getDisplayMetrics();
        // Takes the larger of 38% of the parent height and 220 dp; for example, a 1000 px parent
        // at density 3 gives max(380, 660) = 660 px.
        return (int) Math.max(height * 0.38, displayMetrics.density * 220);
    }

    /**
     * 隐藏输入法
     *
     * @param <T>
     * @param receive
     */
    private <T extends Activity> void hideKeyboard(T receive) {
        if (null == receive) {
            return;
        }
        // peekDecorView does not create a decor view; without a window token there is no window to
        // hide the keyboard from.
        View decorView = receive.getWindow().peekDecorView();
        if (decorView != null && decorView.getWindowToken() != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) receive
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * 将面板添加到布局
     *
     * @param fragmentActivity
     * @param layout
     */
    private void attachToLayout(FragmentActivity fragmentActivity, FrameLayout layout) {
        // With no layout from attachLayout, the content FrameLayout is used, or else the decor
        // view is cast to FrameLayout.
        if (null == layout) {
            View content = fragmentActivity.findViewById(android.R.id.content);
            if (content != null && content instanceof FrameLayout) {
                layout = (FrameLayout) content;
            } else {
                layout = (FrameLayout) fragmentActivity.getWindow().getDecorView();
            }
        }
        hideKeyboard(fragmentActivity);

        // Reads the layout's current size, so the layout must already be laid out; before that,
        // getWidth returns 0.
        params = createLayoutParams(
                fragmentActivity, layout.getWidth(),
                layout.getHeight());
        addContainer(fragmentActivity, layout);
    }

    /**
     * 创建当前View的布局参数
     *
     * @param fragmentActivity
     * @param width            父布局宽度
     * @param height           父布局高度
     * @return
     */
    private FrameLayout.LayoutParams createLayoutParams(FragmentActivity fragmentActivity,
                                                        int width, int height) {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(0, 0);
        param.gravity = Gravity.BOTTOM;
        param.width = width;
        param.height = calcPanelHeight(fragmentActivity.getBaseContext(), height);
        return param;
    }

    private void bindViews(View v) {
        hintView = (TextView) v.findViewById(R.id.tv_hint_base_panel_fragment);
        View closeButton = v.findViewById(R.id.btn_close_base_panel_fragment);
        saveButton = v.findViewById(R.id.btn_save_base_panel_fragment);
        clearButton = v.findViewById(R.id.btn_clear_base_panel_fragment);
        closeButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }

    /**
     * 添加Fragment的容器
     *
     * @param fragmentActivity
     * @param layout
     */
    private void addContainer(FragmentActivity fragmentActivity, FrameLayout layout) {
        // Removing any earlier view with this id keeps repeated showIn calls from stacking
        // containers.
        View view = layout.findViewById(containerId);
        if (view != null) {
            layout.removeViewInLayout(view);
        }
        container = new FrameLayout(fragmentActivity);
        container.setId(containerId);
        layout.addView(container, params);
    }

    /**
     * 进行下一步
     */
    public void goNext() {
        if (!isValid()) {
            Toast toast = Toast.makeText(getContext(), "当前字段值保存失败，无法进行下一步！", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // Advances only if close succeeds, so onBeforeClose can keep the panel on the current
        // field.
        if (close() && null != listener) {
            listener.next();
        }
    }

    public boolean isValid() {
        if (null != listener) {
            // The result is the negation of the listener's isValidValue for the current text; with
            // no listener, every value passes.
            return !listener.isValidValue(getCurrentText(), "");
        }
        return true;
    }

    /**
     * 加载布局并添加到内容区域
     */
    protected View inflateContent(int layoutId) {
        // contentView is passed only to supply layout params; the view is attached through
        // addContentView so it gets the weighted params.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, contentView, false);
        addContentView(view);
        return view;
    }

    /**
     * 将控件添加到内容区域，占满剩余空间
     */
    protected void addContentView(View view) {
        // A height of 0 with weight 1 makes the view fill the space the LinearLayout's other
        // children leave.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0F;
        contentView.addView(view, layoutParams);
    }

    /**
     * 设置当前文本值并通知监听器
     */
    public void setCurrentText(String text) {
        String oldText = this.currentText;
        this.currentText = text;
        if (null != listener) {
            listener.onTextChanged(this, oldText, text);
        }
    }

    /**
     * 通知值的改变
     */
    public void notifyValueChanged(String value, String text) {
        if (null != listener) {
            // Forwards the value and its display text to the listener and ignores the returned
            // result.
            listener.isValidValue(value, text);
        }
    }

    /**
     * 返回当前文本值
     */
    public String getCurrentText() {
        return currentText;
    }

    /**
     * 显示当前的fragment
     *
     * @param fragmentActivity
     */
    @Override
    public void showIn(FragmentActivity fragmentActivity) {
        attachToLayout(fragmentActivity, parentLayout);
        if (null != listener) {
            // params is assigned in attachToLayout, so the size can be reported only after that
            // call.
            listener.onResize(params.width, params.height);
        }
        // 显示
        fragmentActivity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, this)
                .commit();
    }

    /**
     * 关闭当前面板。
     */
    @Override
    public boolean close() {
        // A false result from onBeforeClose allows the close; a true result keeps the panel open,
        // and close returns false.
        if (!listener.onBeforeClose(this, getCurrentText())) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void setHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            // A non-empty hint changes the text color; an empty hint keeps the color that was last
            // set.
            hintView.setTextColor(0xFFFF4081);
        }
        this.hintView.setText(hint);
    }

    @Override
    public void setContent(String value) {
        // Sets the default and the current text directly, without the listener notification that
        // setCurrentText sends.
        this.content = value;
        currentText = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.panel_layout_base_fragment, container, false);
        bindViews(contentView);
        //添加内容控件
        onBuildContent(contentView);
        return contentView;
    }

    abstract void onBuildContent(ViewGroup contentViews);

    /**
     * 关闭Fragment
     */
    public void dismiss() {
        // Unregistering happens even when the fragment is no longer attached to an activity.
        EditManager.unregister(this);
        FragmentActivity fragmentActivity = getActivity();
        if (null != fragmentActivity) {
            fragmentActivity
                    .getSupportFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }
    }

    /**
     * 保存值。校验通过后移除当前Fragment。
     */
    public void onSave() {
        // Unlike close, saving skips onBeforeClose and dismisses as soon as validation passes.
        if (!isValid()) {
            return;
        }

        dismiss();
    }

    /**
     * 清除,留给子类实现
     */
    protected void onClear() {

    }

    private ViewClickHandler clickListener = new ViewClickHandler() {

        @Override
        public void onClick_try(View view) {
            // Runs before any of the three buttons is handled, so onInit must already have run.
            vibrate();
            int resId = view.getId();
            if (resId == R.id.btn_close_base_panel_fragment) {
                dismiss();
            } else if (resId == R.id.btn_save_base_panel_fragment) {
                onSave();
            } else if (resId == R.id.btn_clear_base_panel_fragment) {
                onClear();
            }
        }
    };

    /**
     * 给某个ViewGroup的子View批量添加点击事件
     *
     * @param root
     * @param resIds
     * @param clickListener
     */
    public void setClickListeners(View root, int[] resIds, ViewClickHandler clickListener) {
        for (int id : resIds) {
            View v = root.findViewById(id);
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * 获取当前面板中的某个view。
     *
     * @param viewId
     * @return
     */
    public View findPanelView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 设置清除按钮是否可用
     *
     * @param visible
     */
    public void setClearVisibility(int visible) {
        clearButton.setVisibility(visible);
    }

    /**
     * 设置保存按钮是否可用
     *
     * @param visible
     */
    public void setSaveVisibility(int visible) {
        saveButton.setVisibility(visible);

    }

    /**
     * 震动
     */
    public void vibrate() {
        // The vibrator is fetched in onInit, so clicks before onInit would fail.
        vibrator.vibrate(VIBRATOR_TIME);
    }

    @Override
    public void attachLayout(FrameLayout parent) {
        this.parentLayout = parent;
    }

    public boolean onBack() {
        return close();
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    @Override
    public void setListener(EditCallback listener) {
        this.listener = listener;
    }


    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setContainerId(int containerId) {
        // Ids of zero or below are ignored, which keeps the previous id, widget_frame by default.
        if (containerId > 0) {
            this.containerId = containerId;
        }
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        vibrator = (android.os.Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 注册当前的Panel
     */
    public void registerPanel() {
        EditManager.register(this);
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 提交当前值：校验通过后关闭面板
     */
    @Override
    public boolean submit() {
        // Validation runs first, so close and its onBeforeClose check are reached only for values
        // that pass.
        if (!isValid()) {
            return false;
        }
        return close();
    }
}
