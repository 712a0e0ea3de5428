/*
 * A full-screen popup that edits one text value of a form cell, checks its length and reports the
 * result through InputCallback. The constructor inflates the layout and wires the buttons and a
 * text watcher. setConfig then supplies the FormCell and callback, and showWithText displays the
 * popup and raises the keyboard. checkLength writes its message into the error view, and
 * getErrorText reads that view, so onResult receives whatever the last check left there. Closing
 * and confirming go through dialogs that depend on the cell's error handling: with "intercept" an
 * over-long value cannot be saved, otherwise the user may force-save it.
 */
package form.parser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvetec.common.R;

import app.form3.FormCell;

public class InputPopup extends PopupWindow implements View.OnClickListener {

    /**
     * When positive, this drives the "(count/max)" counter and, for type-1 cells, a hard length
     * filter. Zero or less disables both.
     */
    private final int maxLength;
    private final TextView titleView;
    private final TextView errorView;
    private final EditText inputView;
    /**
     * Set only by setConfig. While null, closing just dismisses the popup and trySave refuses to
     * save.
     */
    protected InputCallback listener;
    /**
     * While null, checkLength accepts any length and the "intercept" mode is never used.
     */
    protected FormCell inputConfig;
    private final TextView countView;

    /**
     * Handles the clear, close and next buttons. The OK button is routed to the popup's own
     * onClick instead.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txt_input_btn_clear) {
                inputView.setText("");
            } else if (v.getId() == R.id.view_close) {
                handleClose();
            } else if (v.getId() == R.id.btn_next) {
                confirm();
            }
        }
    };

    /**
     * getLayoutId ignores theme and always returns the same layout.
     */
    public InputPopup(Context context, int theme, String text, String title, int maxLength) {
        this(context, text, title, maxLength, getLayoutId(theme));
    }

    /**
     * Without a callback there is nothing to save to, so it just dismisses. In "intercept" mode it
     * first asks whether to save at all. Otherwise it saves straight away, marked as coming from
     * close so that cancelling the force-save dialog also discards the popup.
     */
    private void handleClose() {
        if (listener == null) {
            dismiss();
            return;
        }
        if (inputConfig != null && "intercept".equals(inputConfig.getErrorHandling())) {
            showSaveConfirmDialog();
        } else {
            saveValue(true);
        }
    }

    /**
     * Returns true only when the value was valid and already delivered. It returns false when
     * there is no callback, and whenever a dialog is shown, even if the user later force-saves
     * from that dialog.
     */
    private boolean trySave() {
        if (listener == null) {
            return false;
        }
        if (inputConfig != null && "intercept".equals(inputConfig.getErrorHandling())) {
            return showInvalidDialog();
        } else {
            return saveValue(false);
        }
    }

    /**
     * onBeforeConfirm runs on every press, before validation. onConfirm runs only when trySave
     * delivered the value immediately.
     */
    private void confirm() {
        if (listener != null) {
            listener.onBeforeConfirm();
        }
        if (trySave() && listener != null) {
            listener.onConfirm();
        }
    }

    private void showSaveConfirmDialog() {
        // The negative choice dismisses both the dialog and the popup without calling onResult,
        // which discards the input. The positive choice goes on to the length check.
        String str = "是否保存 " + titleView.getText().toString() + " 中输入的内容？";
        String theme = ThemeUtil.getTheme(getContentView().getContext());
        final ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getContentView().getContext(), theme, 0);
        builder.setMessage(str)
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismiss();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("intercept".equals(inputConfig.getErrorHandling())) {
                            //不合法值则弹出另外弹窗禁止关闭窗口
                            showInvalidDialog();
                        } else {
                            saveValue(false);
                        }
                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A valid length dismisses the popup and then hands the text and the now-empty error text to
     * onResult. An over-long value opens a confirmation dialog and returns false. The result is
     * then delivered only if the user picks the positive button.
     */
    private boolean saveValue(boolean fromClose) {
        boolean valid = checkLength(getInputText().length());
        if (valid) {
            //输入的值是合法值时，直接保存，不用弹窗
            dismiss();
            listener.onResult(getInputText(), getErrorText());
            return true;
        }
        //输入的值不合法，弹窗二次确认
        String str = getErrorText() + "\n 是否需要强制保存当前值？";
        String theme = ThemeUtil.getTheme(getContentView().getContext());
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getContentView().getContext(), theme, 0);
        builder.setMessage(str)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only when reached from close does cancelling also drop the popup. From
                        // the confirm path the popup stays open so the text can be edited.
                        if (fromClose) {
                            dialog.dismiss();
                            dismiss();
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Force-save delivers the over-long text together with the error message
                        // that checkLength wrote.
                        dialog.dismiss();
                        dismiss();
                        listener.onResult(getInputText(), getErrorText());
                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return false;
    }

    /**
     * Same as saveValue when the value is valid. When invalid, it shows a single-button notice and
     * leaves the popup open, so an over-long value can never be saved in this mode.
     */
    private boolean showInvalidDialog() {
        boolean valid = checkLength(getInputText().length());
        if (valid) {
            dismiss();
            listener.onResult(getInputText(), getErrorText());
            return true;
        }
        String theme = ThemeUtil.getTheme(getContentView().getContext());
        String str = getErrorText() + "\n 不可保存当前值，请重新输入！";
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getContentView().getContext(), theme, 1);
        builder.setMessage(str)
                .setSingleButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return false;
    }

    /**
     * Has a side effect: it writes or clears the error view that getErrorText reads. With maxValue
     * 10, a length of 12 sets the hint and returns false, while a length of 10 clears it and
     * returns true. A maxValue of zero or less means no limit.
     */
    private boolean checkLength(int length) {
        if (inputConfig == null) {
            return true;
        }
        int maxValue = inputConfig.getMaxValue();
        if (maxValue > 0 && length > maxValue) {
            String hint = inputConfig.getTitle() + "最多允许输入" + maxValue + "个字符";
            errorView.setText(hint);
            return false;
        } else {
            errorView.setText("");
        }
        return true;
    }

    public void setConfig(FormCell config, InputCallback callback) {
        this.inputConfig = config;
        this.listener = callback;
        if (config != null) {
            int type = config.getType();
            if (type == 1) {
                // 120 dp converted to pixels. At density 2.0 the minimum height is 240 px.
                int height = (int) (getContentView().getResources().getDisplayMetrics().density * 120.0F);
                inputView.setMinHeight(height);
                inputView.setGravity(Gravity.LEFT | Gravity.TOP);
                // For type 1 with a non-positive maxLength, the counter's visibility is left as
                // the layout defines it.
                if (maxLength > 0) {
                    countView.setVisibility(View.VISIBLE);
                    String str = inputView.getText().toString();
                    int count = 0;
                    if (!TextUtils.isEmpty(str)) {
                        count = str.length();
                    }
                    // Shows the current length against the limit, for example "(5/200)". The
                    // watcher keeps it up to date from then on.
                    countView.setText("(" + count + "/" + maxLength + ")");

                    // Stops input beyond maxLength, so for type-1 cells the counter never exceeds
                    // its limit.
                    inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
            } else {
                // Every other cell type hides the counter. They get no length filter here, so only
                // checkLength can flag text that is too long.
                countView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The popup is shown before the text is set. A null text keeps the text given to the
     * constructor.
     */
    public void showWithText(View parent, int gravity, int x, int y, String text) {
        super.showAtLocation(parent, gravity, x, y);
        if (text != null) {
            inputView.setText(text);
        }
        showKeyboard();
    }

    public InputPopup(Context context, String text, String title, int maxLength, int layoutId) {
        super(context);
        this.maxLength = maxLength;
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        countView = view.findViewById(R.id.tv_count_content);
        View btnNext = view.findViewById(R.id.btn_next);
        inputView = view.findViewById(R.id.edt_input_content);
        errorView = view.findViewById(R.id.txt_error_hint);
        titleView = view.findViewById(R.id.txt_input_title);
        TextView btnOK = view.findViewById(R.id.txt_sure_btn);
        view.findViewById(R.id.txt_input_btn_clear).setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);
        view.findViewById(R.id.view_close).setOnClickListener(clickListener);
        btnOK.setOnClickListener(this);

        // Re-checks the length and refreshes the counter after every edit, including programmatic
        // setText calls.
        inputView.addTextChangedListener(new TextWatcher() {
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                             }

                                             public void onTextChanged(CharSequence s, int start, int before, int count) {

                                             }

                                             public void afterTextChanged(Editable s) {
                                                 checkLength(s.length());
                                                 if (maxLength > 0) {
                                                     countView.setText("(" + s.length() + "/" + maxLength + ")");
                                                 }
                                             }
                                         }
        );
        // Set after the watcher is registered so the initial text also updates the counter.
        // inputConfig is still null here, so no error is shown yet.
        inputView.setText(text);
        setTitle(title);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        // The popup must be focusable for its EditText to receive keyboard input.
        setFocusable(true);
        // A zero ARGB color is fully transparent, so the layout's own background is what shows.
        ColorDrawable dw = new ColorDrawable(0x0000);
        setBackgroundDrawable(dw);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    private static int getLayoutId(int theme) {
        return R.layout.dialog_input_content;
    }


    private void showKeyboard() {
        // Runs 100 ms later, after the popup has been shown, then focuses the field and asks the
        // input method to show the keyboard.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.setFocusable(true);
                inputView.setFocusableInTouchMode(true);
                inputView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContentView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != inputManager) {
                    inputManager.showSoftInput(inputView, 0);
                }
                // Validates the text now that inputConfig may be set, then moves the caret to the
                // end of the text.
                int length = inputView.getText().length();
                checkLength(length);
                inputView.setSelection(length);
            }
        }, 100);
    }

    public String getErrorText() {
        return errorView.getText().toString();
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The OK button saves through trySave but, unlike the next button, calls neither
     * onBeforeConfirm nor onConfirm.
     */
    @Override
    public void onClick(View v) {
        trySave();
    }

    /**
     * onResult receives the entered text and the error text current at that moment, which is empty
     * unless the user force-saved an over-long value.
     */
    public interface InputCallback {
        void onResult(String val, String error);

        void onBeforeConfirm();

        boolean onConfirm();
    }

}
