/*
 * Form cell for plain or HTML text that works in one of two modes, chosen by the global input
 * style and the cell's style. Inline cells open an InputPopup when tapped, while edit-text cells
 * are typed into directly. Typed changes are checked against the maximum length and forwarded to
 * the listener. They are committed through onValueCleared, which runs from a posted task, on focus
 * loss, on validation, and after a popup result or a clear. The icon opens a HistoryInputPanel of
 * common values and per-field history. Its visibility follows the form's enabled state, read-only
 * state, the option menu and whether any suggestions exist.
 */
package com.lorvetec.common.formview.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.view.CommonButton;
import com.calvira.dradavo.error.SafeTask;
import app.callback.ViewClickHandler;
import app.dataclass.FormStyleConfig;
import app.form3.FieldValue;
import app.form3.FormCell;
import app.panel.HistoryInputPanel;
import app.panel.ListSettings;
import form.parser.InputPopup;

import java.util.List;

/**
 * 普通文本
 */
public class TextCellView extends BaseCellView {

    private int delayMillis = 3000;

    // 文本内容
    private String htmlText;

    /**
     * Set by every text change, clear and popup result. onValueCleared reports the text only while
     * this flag is set, and resets it after reporting.
     */
    private boolean valueChanged;
    private LinearLayout menuLayout;
    /**
     * True while showOptions displays items. The icon is then gone instead of taking its
     * unshown-state visibility.
     */
    private boolean menuShown;
    /**
     * Caller-supplied suggestions, merged with stored history for the icon's panel and for
     * hasSuggestions.
     */
    private List<String> commonValues;

    /**
     * Attached to the content layout only in inline style. Hidden cells get the force-edit warning
     * instead of the popup.
     */
    private ViewClickHandler contentClickHandler = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            if (cell.isHidden()) {
                showForceEditWarning(v.getContext());
            } else {
                onEditRequest();
            }
        }
    };

    private ViewClickHandler iconClickHandler = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) throws Exception {
            showEditDialog(v.getContext());
        }
    };

    /**
     * Posted after each focused keystroke to commit the text from the message queue. It is removed
     * when the view leaves the window, so it cannot run afterwards.
     */
    private Runnable commitRunnable = new SafeTask(null) {
        @Override
        public void execute() {
            setContext(TextCellView.this.getContext());
            onValueCleared();
        }
    };

    private boolean checkMaxLength(String value) {
        // A max of 0 or less means no limit; null and empty count as length 0. With max 10 and a
        // 12-character value, the error is shown and true is returned. The error view is hidden
        // again once the text is within the limit.
        int maxLength = cell.getMaxValue();
        int inputLength = TextUtils.isEmpty(value) ? 0 : value.length();
        boolean exceeded = maxLength > 0 && inputLength > maxLength;
        if (exceeded) {
            showError(cell.getTitle() + "最多允许输入" + maxLength + "个字符");
        }
        setErrorViewVisiblity(exceeded ? VISIBLE : GONE);
        return exceeded;
    }

    private TextWatcher textWatcher = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
            // Only focused edits with a listener are checked, forwarded and committed. Text set
            // without focus just marks the value changed.
            if (cellViewListener != null && valueView.hasFocus()) {
                String text = s.toString();
                checkMaxLength(text);
                cellViewListener.notifyFieldChanged(getDataKey(), text);
                post(commitRunnable);
            }
            valueChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    };

    public TextCellView(Context context, int formId, int style) {
        super(context, formId, style);
        initListeners();
    }

    private View createMenuItem(FieldValue field) {
        String label = field.getLabel();
        // The button is built with the label, but its text is then replaced by the key.
        TextView textView = new CommonButton(getContext(), label);
        textView.setText(field.getKey());
        return textView;
    }

    private void initListeners() {
        if (this.valueIconView != null) {
            valueIconView.setOnClickListener(iconClickHandler);
        }
        menuLayout = (LinearLayout) findViewById(R.id.ll_cell_menu_layout_cell_view);
        // Inline cells edit through the popup on tap. Otherwise the field is typed into directly
        // and needs focus, text and editor-action listeners.
        if (isInlineStyle()) {
            View contentView = findViewById(R.id.ll_content_cell_view_layout);
            contentView.setOnClickListener(contentClickHandler);
            contentView.setBackgroundResource(R.drawable.abc_item_background_holo_dark);
        } else {
            valueView.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    handleFocusChange(hasFocus);
                }

            });
            valueView.addTextChangedListener(textWatcher);
            initEditorAction();
        }
    }

    private boolean hasSuggestions() {
        // A frozen cell always reports suggestions, without reading the history.
        if (cell != null && cell.isFrozen()) {
            return true;
        }

        List<String> his = HistoryInputPanel.getMergedHistory(commonValues, getHistoryKey());
        return his != null && !his.isEmpty();
    }

    private void updateIconVisibility() {
        if(cell!=null) {
            // A disabled form context hides the icon entirely, while a read-only cell keeps the
            // icon's space by using INVISIBLE.
            if(!cell.getContext().isEnabled()) {
                valueIconView.setVisibility(GONE);
                return;
            }

            if (isCellReadOnly()) {
                valueIconView.setVisibility(INVISIBLE);
                return;
            }
        }

        // Without suggestions, the icon is gone while the option menu is shown; otherwise it takes
        // getValueIconUnShowState.
        if (!hasSuggestions()) {
            int visibility = menuShown ? GONE : getValueIconUnShowState();
            valueIconView.setVisibility(visibility);
            return;
        }

        // With suggestions, the lookup is repeated on AsyncTask's thread pool and the result is
        // applied through post, so the visibility change runs on the view's thread. The icon is
        // VISIBLE if items exist, otherwise it takes the same fallback as above.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final int visibility = menuShown ? GONE : getValueIconUnShowState();
                final boolean hasItems = hasSuggestions();
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueIconView.setVisibility(hasItems ? VISIBLE : visibility);
                    }
                });
            }
        });
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * 普通文本
     * <p>
     * 建议输入
     */
    private void showEditDialog(Context context) {
        // When the listener's canEdit returns true, the history panel does not open.
        if(cellViewListener != null && cellViewListener.canEdit(this)) {
            return;
        }

        boolean isTwoColumn = cell.isTwoColumn();
        HistoryInputPanel dialog = new HistoryInputPanel(context,
                getDataKey(), getTitle(), isTwoColumn);
        dialog.setHistory(commonValues, getHistoryKey());
        dialog.setListener(new HistoryInputPanel.HistoryListener() {
            @Override
            public boolean onSubmit(String key, String val){
                // A null submission clears the text and is reported as an empty string.
                if (val == null) {
                    setText("");
                } else {
                    setText(val);
                }

                if (cellViewListener != null) {
                    cellViewListener.isFieldRequired(key, val != null? val : "");
                    // Each ancestor cell up the parent chain is then reported with an empty value
                    // under its own data key.
                    FormCell parent = cell.getParent();
                    while (parent != null) {
                        cellViewListener.isFieldRequired(parent.getDataKey(), "");
                        parent = parent.getParent();
                    }
                }

                return false;
            }

            @Override
            public boolean canSelect(String key, String val) {
                // Without a listener no entry can be selected. Null values are checked as empty
                // strings.
                if(cellViewListener != null) {
                    val = (val == null? "" : val);
                    return cellViewListener.isFieldValid(key, val);
                }
                return false;
            }

            @Override
            public void onHistoryCleared() {
                updateIconVisibility();
            }
        });
        dialog.show();
        // The dismiss listener is set after show. On dismissal the listener's isReadOnly is
        // called.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cellViewListener != null) {
                    cellViewListener.isReadOnly();
                }
            }
        });
    }

    protected void handleFocusChange(boolean hasFocus) {
        // Losing focus commits the edit through onValueCleared; gaining focus changes nothing
        // here.
        if (hasFocus) {
            if (cellViewListener != null
                    && cellViewListener.canEdit(this)) {
                return;
            }
        } else {
            onValueCleared();
        }
    }

    @Override
    public void getInputFocus() {
        // Inline cells have no in-place editor to focus.
        if (isInlineStyle()) {
            return;
        }

        // 让输入框获取焦点
        valueView.setFocusable(true);
        valueView.setFocusableInTouchMode(true);
        valueView.requestFocus();
        if (valueView instanceof EditText) {
            EditText v = (EditText) valueView;
            // The cursor moves to the end of the current text before the soft keyboard is
            // requested. An Activity context also has its window's soft input state set to
            // visible.
            v.setSelection(valueView.length());
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        int style = R.layout.view_edit_cell_view_layout_h_text_view;
        // 样式1、2为弹窗式，3、4为输入框式
        if (FormStyleConfig.INPUT_TEXT_STYLE == 1) {
            if (this.style == 3 || this.style == 4) {
                this.style = this.style - 2;
            }
        } else {
            if (this.style == 1 || this.style == 2) {
                this.style = this.style + 2;
            }
        }
        if (this.style == 2) {
            style = R.layout.view_edit_cell_view_layout_v;
        } else if (this.style == 3) {
            style = R.layout.view_edit_cell_view_layout_h_edit_text;
        } else if (this.style == 4) {
            style = R.layout.view_edit_cell_view_layout_v_edit_text;
        }
        return style;
    }

    protected void initEditorAction() {
        valueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions that arrive without a key event are left to default handling. An
                // Enter key event is reported as handled, so it goes no further.
                if (event == null) {
                    return false;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public String getText() {
        String text = super.getText();
        // HTML cells return the raw markup stored by setText rather than the rendered text the
        // view holds.
        if (cell != null && cell.isHtml()) {
            return htmlText;
        }
        return text;
    }

    @Override
    public void clearValue() {
        // Clearing marks the value changed and commits right away instead of waiting for focus
        // loss.
        setValue("");
        valueChanged = true;
        onValueCleared();
    }

    @Override
    public boolean validate() {
        // Pending typed text is committed before validation runs.
        onValueCleared();
        valueView.clearFocus();
        return super.validate();
    }

    protected boolean isInlineStyle() {
        // Inline means the global style is not 2 and the cell style is neither 3 nor 4.
        return FormStyleConfig.INPUT_TEXT_STYLE != 2 && this.style != 3 && this.style != 4;
    }

    @Override
    public void onRecycle() {
        // Only style 3 removes the watcher here; onDetach adds it back for the same style.
        if (style == 3) {
            valueView.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 移除异步任务
        removeCallbacks(commitRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void showOptions(List<FieldValue> items,
                            OnClickListener clickListener) {
        // Null or empty items hide the menu and restore the normal icon visibility.
        if (items == null || items.isEmpty() ) {
            if (menuLayout != null) {
                menuLayout.setVisibility(View.GONE);
            }
            menuShown = false;
            updateIconVisibility();
            return;
        }

        // Without a menu layout nothing is shown, and menuShown stays unchanged.
        if (menuLayout == null) {
            return;
        }

        menuShown = true;
        updateIconVisibility();
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.setClickable(true);
        // Buttons are 32 dp high with 6 dp side margins; at density 2 that is 64 px and 12 px.
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (density * 32);
        int margin = (int) (density * 6);
        // Previous items are removed, so repeated calls replace the menu rather than append to it.
        menuLayout.removeAllViewsInLayout();
        for (FieldValue f : items) {
            View v = createMenuItem(f);
            v.setOnClickListener(clickListener);
            // Each button carries its FieldValue as its tag, so the shared listener can read the
            // option from the clicked view.
            v.setTag(f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height);
            params.setMargins(margin, 0, margin, 0);
            menuLayout.addView(v, params);
        }
    }

    @Override
    public void setCell(FormCell cell) {
        super.setCell(cell);
        int h = cell.getHeight();
        // A positive height is in dp: 40 at density 3 gives 120 px. WRAP_CONTENT wraps with a 48
        // dp minimum, and any other value leaves the layout height as it is.
        if (h > 0) {
            int height = (int) (h * getResources().getDisplayMetrics().density);
            valueView.getLayoutParams().height = height;
        } else if (h == ViewGroup.LayoutParams.WRAP_CONTENT){
            valueView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = (int) (48 * getResources().getDisplayMetrics().density);
            valueView.setMinHeight(height);
        }

        updateIconVisibility();
    }

    public void setCommonValues(List<String> commonValues) {
        this.commonValues = commonValues;
        updateIconVisibility();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(String text) {
        if (cell != null && cell.isHtml()) {
            // The raw markup is kept for getText while the view shows the rendered HTML. Non-HTML
            // text resets it to empty.
            htmlText = text;
            valueView.setText(Html.fromHtml(text));
        } else {
            htmlText = "";
            valueView.setText(text);
        }
    }

    /**
     * 设置值
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        // An over-long value is still set; the check only shows the error.
        checkMaxLength(value);
    }

    @Override
    public void onDetach() {
        if (style == 3) {
            // Re-adds, for style 3, the watcher that onRecycle removes.
            valueView.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onValueCleared() {
        // Commits only pending changes. When the listener's isFieldValid returns true, nothing is
        // reported and valueChanged stays set. Otherwise the text is reported through
        // isFieldRequired and the flag is reset.
        super.onValueCleared();

        if (valueChanged && cellViewListener != null) {
            String val = getText();
            if (cellViewListener.isFieldValid(getDataKey(), val)) {
                return;
            }

            cellViewListener.isFieldRequired(getDataKey(), val);
            valueChanged = false;

            // Frozen cells store the committed text in history under the per-field history key,
            // and the icon is then refreshed because suggestions may now exist.
            if (cell != null && cell.isFrozen()) {
                ListSettings.getInstance().addHistory(getHistoryKey(), val);
            }

            updateIconVisibility();
        }
    }

    @Override
    protected void onForceEdit() {
        onEditRequest();
    }

    @Override
    public boolean onEditRequest() {
        if (cellViewListener != null && cellViewListener.canEdit(this)) {
            return false;
        }

        // The popup is seeded with the current style, text and title, and with the cell's max
        // value as the length limit.
        InputPopup popup = new InputPopup(
                getContext(), style, getText(), getTitle(), cell.getMaxValue());
        popup.setConfig(cell, new InputPopup.InputCallback() {
            @Override
            public void onResult(String value, String hint) {
                // A popup result is set, marked changed and committed at once.
                setValue(value);
                valueChanged = true;
                onValueCleared();
            }

            @Override
            public boolean onConfirm() {
                // Confirmation is allowed while the presenter's flag is on, and onBeforeConfirm
                // turns that flag on first.
                return presenter.isOn();
            }

            @Override
            public void onBeforeConfirm() {
                presenter.setOn(true);
            }
        });
        popup.setTitle(getTitle());
        popup.showWithText(valueView, Gravity.BOTTOM, 0, 0, getText());
        return true;
    }

    private String getHistoryKey() {
        // Joins the form id and data key with a dash; for example, form 12 and key "name" give
        // "12-name", so history is kept per form field.
        return formId + "-" + cell.getDataKey();
    }

}
