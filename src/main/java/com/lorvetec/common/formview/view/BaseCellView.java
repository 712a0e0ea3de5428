/*
 * Abstract form cell row that inflates a title/value layout, binds a FormCell to it and keeps the
 * row's enabled state, hint, colours and error text in line with that cell. The constructor
 * inflates the layout and looks up the child views. setCell stores the cell, runs setState to
 * apply the read-only state, required marker, title, hint and colours, and then applies the cell's
 * CellConfig so configured sizes and colours override those defaults. A long press on the content
 * view either warns about a hidden cell and offers a forced edit through the onForceEdit hook, or
 * opens a popup whose clear action calls clearValue.
 */
package com.lorvetec.common.formview.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec.common.R;

import java.util.List;

import app.dataclass.FormStyleConfig;
import app.dialog.DialogUtils;
import formconfig.CellConfig;
import app.form.contract.Switchable;
import app.form3.CellStyle;
import app.form3.FieldValue;
import app.form3.FormCell;
import app.util.NumberFormatter;
import app.widget.LongClickPopup;
import form.parser.CommonUtils;

/**
 * <pre>
 *     desc   : 单元格抽象类
 * </pre>
 */
public abstract class BaseCellView extends FrameLayout {

    /**
     * Right padding in pixels for the value text when the value icon is hidden; init sets it to 16
     * dp converted with the screen density.
     */
    private int padding = 0;

    /**
     * Caller-supplied layout resource; zero means getLayoutId picks one from style.
     */
    private int layoutId;

    /**
     * Style code; 2 selects the vertical layout in getLayoutId, and any other value selects the
     * horizontal one.
     */
    protected int style;

    /**
     * Attached to the content view in findViews; it always consumes the press, returning true even
     * when no cell is bound yet.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (cell == null) {
                return true;
            }
            if (cell.isHidden()) {
                showForceEditWarning(getContext());
            } else {
                showPopupMenu(v);
            }
            return true;
        }
    };

    /**
     * Positive button of the force-edit warning; routes to onForceEdit, which does nothing in this
     * class.
     */
    private DialogInterface.OnClickListener forceEditListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onForceEdit();
        }
    };

    /**
     * Empty or null input gives an empty string; otherwise the text is parsed as a double by
     * CommonUtils and formatted by NumberFormatter with size as its digit argument.
     */
    public static String truncateText(String value, int size) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            double valueD = CommonUtils.parseDouble(value);
            return NumberFormatter.formatNumber(valueD, size);
        }
    }

    protected ImageView titleIconView;
    protected TextView titleView;
    protected TextView errorView;
    protected TextView valueView;

    protected ImageView valueIconView;

    private View contentView;
    private View mustFillView;
    protected View splitLineView;

    private boolean readonly;

    /**
     * style and layoutId are stored before init because init calls getLayoutId, which reads both
     * to choose the layout to inflate.
     */
    public BaseCellView(Context context, int style, int layoutId) {
        super(context);
        setStyle(style);
        this.layoutId = layoutId;
        init(context, null);
    }

    /**
     * The shown constructor passes null attrs, so the placeholder FormCell branch is not reached
     * from it. Example: at density 2.0 the padding becomes 16 × 2 = 32 px. Inflating with
     * attachToRoot true makes the layout a child of this FrameLayout, which findViews and
     * setIsErrorField rely on.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            cell = new FormCell(getType(), 1, "", "", 0, "");
        }
        float scale = context.getResources().getDisplayMetrics().density;
        padding = (int) (16.0f * scale);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        findViews(context);
    }

    /**
     * Read-only cells get no hint. Otherwise the cell's own hint wins; without one, state 3 and
     * state 2 get fixed strings and every other state falls back to the subclass's getHintResId.
     */
    private void updateHint(FormCell fc) {
        if (null == valueView) {
            return;
        }

        if (isCellReadOnly()) {
            valueView.setHint("");
        } else {
            String hint = fc.getHint();
            if (TextUtils.isEmpty(hint)) {
                if (fc.getState() == 3) {
                    valueView.setHint(R.string.cell_hint_not_edit);
                } else if (fc.getState() == 2) {
                    valueView.setHint(R.string.cell_hint_read_only);
                } else {
                    valueView.setHint(getHintResId(fc));
                }
            } else {
                valueView.setHint(fc.getHint());
            }
        }
    }

    /**
     * Does nothing until the cell's CellConfig reports itself applied. A size of zero or less and
     * a colour of Integer.MIN_VALUE mean unset and leave the current value, so the defaults set
     * earlier by setState remain. When the value icon is hidden, the value text takes right
     * padding in place of the icon.
     */
    private void setConfig(FormCell cell) {
        if (cell == null) {
            return;
        }
        CellConfig config = cell.getContext();
        if (!config.isApplied()) {
            return;
        }

        if (!config.isErrorVisible()) {
            errorView.setVisibility(View.GONE);
        }

        if (!config.isValueIconVisible()) {
            valueIconView.setVisibility(GONE);
            valueView.setPadding(0, 0, padding, 0);
        } else {
            valueView.setPadding(0, 0, 0, 0);
        }

        int titleTextSize = config.getTitleSize();
        if (titleTextSize > 0) {
            titleView.setTextSize(titleTextSize);
        }

        int titleTextColor = config.getTitleColor();
        if (titleTextColor != Integer.MIN_VALUE) {
            titleView.setTextColor(titleTextColor);
        }

        int valueSize = config.getValueSize();
        if (valueSize > 0) {
            valueView.setTextSize(valueSize);
        }

        int valueColor = config.getValueColor();
        if (valueColor != Integer.MIN_VALUE) {
            valueView.setTextColor(valueColor);
        }

        int height = config.getHeight();
        if (height > 0) {
            setHeight(height);
        }
    }

    /**
     * Sets the same height on the title and value views; both must already have layout params,
     * which they get from the inflated layout.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        lp.height = height;
        titleView.setLayoutParams(lp);

        lp = valueView.getLayoutParams();
        lp.height = height;
        valueView.setLayoutParams(lp);
    }

    /**
     * Returns an HTML font fragment built from the cell label, with the label's back-colour string
     * as the text and its text colour as the font colour, followed by a space. With no label or an
     * empty back colour the prefix is empty.
     */
    private String getTitlePrefix() {
        String prefix = "";
        CellStyle style = cell.getLabel();
        if (style != null && !TextUtils.isEmpty(style.getBackColor())) {
            prefix = "<font size=\"5\" color=\"" + style.getTextColor() + "\">" + style.getBackColor() + "</font> ";
        }
        return prefix;
    }

    /**
     * A non-zero layoutId always wins; otherwise style 2 gives the vertical layout and any other
     * style the horizontal one.
     */
    protected int getLayoutId() {
        if (layoutId != 0) {
            return layoutId;
        }

        int result = R.layout.view_base_cell_view_layout_h;
        if (style == 2) {
            return R.layout.view_base_cell_view_layout_v;
        }
        return result;
    }

    /**
     * Builds HTML for the title; a required cell gets a red asterisk and two spaces in front.
     * Example: required, no label, title "Name" gives the asterisk font tag, two spaces, then
     * "Name".
     */
    protected String getShowTitleContent() {
        String prefix = getTitlePrefix();

        String content = prefix + cell.getTitle();
        if (cell.isRequired()) {
            content = "<font size=\"5\" color=\"red\">*</font>  " + content;
        }

        return content;
    }

    public Switchable getPresenter() {
        return presenter;
    }

    public void setPresenter(Switchable presenter) {
        this.presenter = presenter;
    }

    protected Switchable presenter;

    protected String formId;

    /**
     * 缺省提示
     *
     * @return 提示文字
     */
    protected int getHintResId(FormCell cell) {
        return R.string.cell_hint_default;
    }

    public void onRecycle() {
    }

    public void onDetach() {
    }

    /**
     * Empties only the displayed value text and then calls the onValueCleared hook; the FormCell
     * itself is not touched here.
     */
    public void clearValue() {
        setText("");
        onValueCleared();
    }


    /**
     * INVISIBLE keeps the icon's space in the row; GONE, chosen only when the cell's config hides
     * the icon, lets the value text take that space.
     */
    protected int getValueIconUnShowState() {
        int valueIconVisible = View.INVISIBLE;
        if (null != cell) {
            CellConfig cellConfig = cell.getContext();
            if (null != cellConfig && !cellConfig.isValueIconVisible()) {
                valueIconVisible = View.GONE;
            }
        }
        return valueIconVisible;

    }

    protected int getValueIconShowState() {
        return View.VISIBLE;
    }

    /**
     * Assumes the inflated layout contains all these ids; the content view must exist because the
     * long-click listener is set on it without a check. A subclass that overrides this, as
     * CreateFieldCellView does, leaves these fields null.
     */
    public void findViews(Context context) {
        mustFillView = findViewById(R.id.tv_must_fill);
        splitLineView = findViewById(R.id.v_split_line_cell_view);
        titleIconView = findViewById(R.id.im_title_icon_cell_view);
        valueIconView = findViewById(R.id.im_value_icon_cell_view);
        titleView = findViewById(R.id.tv_title_cell_view);
        valueView = findViewById(R.id.tv_value_cell_view);
        errorView = findViewById(R.id.v_show_error_cell_view);
        contentView = findViewById(R.id.ll_content_cell_view_layout);
        contentView.setOnLongClickListener(longClickListener);
    }

    /**
     * True only for a bound cell in state 2 or 3; with no cell it returns false. This drives the
     * greyed colours in setState, apart from isCellReadOnly.
     */
    public boolean isNotEditable() {
        boolean result = false;
        if (cell != null) {
            int state = cell.getState();
            if (state == 3 || state == 2) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The view-level readonly flag forces read-only unless the cell's isFlagZ is true; otherwise
     * the cell's own read-only setting decides.
     */
    public boolean isCellReadOnly() {
        FormCell cell = getCell();
        if (readonly && !cell.isFlagZ()) {
            return true;
        }
        if (cell != null) {
            return cell.isReadOnly();
        }
        return false;
    }

    /**
     * Base cells accept every edit request.
     */
    public boolean onEditRequest() {
        return true;
    }

    public void getInputFocus() {

    }

    /**
     * The cell must be stored first because setState reads it through getCell. setConfig runs
     * after setState so that configured colours and sizes override the defaults setState applies.
     * The cell is linked back to this view last.
     */
    public void setCell(FormCell cell) {
        this.cell = cell;
        setState(cell.getState());
        setConfig(cell);
        cell.setView(this);
    }

    /**
     * 设置错误提示是否隐藏
     */
    public void setErrorViewVisiblity(int visiblity) {
        // Changes nothing when no cell is bound or the cell's config hides errors, so a hidden
        // error view stays hidden.
        FormCell fc = cell;
        if (fc == null) {
            return;
        }
        CellConfig config = fc.getContext();
        if (null != errorView && config.isErrorVisible()) {
            errorView.setVisibility(visiblity);
        }
    }

    /**
     * Also stores the hint on the cell, so a later updateHint through setState shows the same
     * text; requires a bound cell.
     */
    public void setHint(String hint) {
        cell.setHint(hint);
        if (valueView != null) {
            valueView.setHint(hint);
        }
    }

    /**
     * Runs the task only when the view's context is an Activity; with any other context the task
     * is not run.
     */
    public final void runOnUi(Runnable r) {
        Context c = getContext();
        if (c == null) {
            return;
        }

        if (c instanceof Activity) {
            ((Activity) c).runOnUiThread(r);
        }
    }

    /**
     * Colours the root child inflated in init: translucent red for an error, white otherwise.
     */
    public void setIsErrorField(boolean isError) {
        getChildAt(0).setBackgroundColor(isError ? 0x33ff0000 : Color.WHITE);
    }

    /**
     * The base check always passes and hides any error already shown.
     */
    public boolean validate() {
        setErrorViewVisiblity(GONE);
        return true;
    }

    protected void onForceEdit() {
    }

    /**
     * The message names the field by its title and asks whether to force the change; only the
     * positive button acts, through forceEditListener.
     */
    protected void showForceEditWarning(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("警告")
                .setMessage("[" + getFieldName() + "] 字段已禁止修改，是否强制修改？请根据填实际情况，谨慎修改。")
                .setPositiveButton("强制修改", forceEditListener)
                .setNegativeButton("关闭", null)
                .show();
    }

    private String getFieldName() {
        return cell.getTitle();
    }

    public void setSplitLineVisiblity(int visiblity) {
        if (splitLineView != null) {
            splitLineView.setVisibility(visiblity);
        }
    }

    /**
     * Read-only status comes from isCellReadOnly and the greyed colours from isNotEditable, and
     * both read the bound cell. A read-only cell disables the row and gives the value icon its
     * unshown state; otherwise everything is enabled and the icon is made visible. Requires a
     * bound cell and the must-fill view.
     */
    public void setState(int state) {
        if (isCellReadOnly()) {
            setEnabled(false);
            if (contentView != null) {
                contentView.setEnabled(false);
            }
            if (valueView != null) {
                valueView.setEnabled(false);
            }
            if (valueIconView != null) {
                valueIconView.setEnabled(false);
                int valueIconVisiblity = getValueIconUnShowState();
                valueIconView.setVisibility(valueIconVisiblity);
            }
        } else {
            setEnabled(true);
            if (contentView != null) {
                contentView.setEnabled(true);
            }
            if (valueView != null) {
                valueView.setEnabled(true);
            }
            if (valueIconView != null) {
                valueIconView.setEnabled(true);
                int valueIconVisiblity = getValueIconShowState();
                valueIconView.setVisibility(valueIconVisiblity);
            }
        }


        // INVISIBLE rather than GONE keeps the marker's space in the row either way.
        if (cell.isRequired()) {
            mustFillView.setVisibility(VISIBLE);
        } else {
            mustFillView.setVisibility(INVISIBLE);
        }

        setTitle(cell.getTitle());

        updateHint(cell);

        // These fixed colours are applied before setConfig in setCell, so a configured title or
        // value colour replaces them.
        if (contentView != null) {
            if (isNotEditable()) {
                contentView.setBackgroundColor(FormStyleConfig.CELL_NOT_EDITABLE_ITEM_BG);
                titleView.setTextColor(FormStyleConfig.CELL_NOT_EDITABLE_TITLE_COLOR);
                valueView.setTextColor(FormStyleConfig.CELL_NOT_EDITABLE_VALUE_COLOR);
            } else {
                contentView.setBackgroundColor(FormStyleConfig.CELL_ITEM_BG);
                titleView.setTextColor(FormStyleConfig.CELL_TITLE_COLOR);
                valueView.setTextColor(FormStyleConfig.CELL_VALUE_COLOR);
            }
        }
    }

    public final void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Makes the title icon visible whenever one is set.
     */
    public void setTitleIcon(int resId) {
        if (titleIconView != null) {
            titleIconView.setVisibility(VISIBLE);
            titleIconView.setImageResource(resId);
        }
    }

    public void setValueIcon(int resId) {
        if (valueIconView != null) {
            valueIconView.setImageResource(resId);
        }
    }

    /**
     * When the bound cell's config hides the value icon, the request is ignored so the icon stays
     * hidden.
     */
    public void setValueIconVisible(int visibility) {
        if (cell != null) {
            CellConfig cellConfig = cell.getContext();
            if (!cellConfig.isValueIconVisible()) {
                return;
            }
        }
        if (valueIconView != null) {
            valueIconView.setVisibility(visibility);
        }
    }

    public FormCell getCell() {
        return cell;
    }

    protected String getDataKey() {
        return cell.getDataKey();
    }

    public int getState() {
        return cell.getState();
    }

    public void setDataKey(String dataKey) {
        cell.setDataKey(dataKey);
    }

    /**
     * Null becomes an empty string, so formId is never null after this call.
     */
    public void setFormId(String formId) {
        this.formId = formId == null ? "" : formId;
    }

    /**
     * Returns the displayed text, not a stored value; empty when there is no value view.
     */
    public String getText() {
        if (valueView == null) {
            return "";
        } else {
            return valueView.getText().toString();
        }
    }

    public String getTitle() {
        return cell.getTitle();
    }

    public void setText(String text) {
        valueView.setText(text);
    }

    public void setValue(String value) {
        setText(value);
    }

    public int getType() {
        FormCell fc = getCell();
        return fc.getType();
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void onValueCleared() {
    }

    protected FormCell cell;

    protected FormCallback cellViewListener;

    public void setCellViewListen(FormCallback cellViewListener) {
        this.cellViewListener = cellViewListener;
    }

    /**
     * Shows the message only when the bound cell's config allows errors; otherwise the call does
     * nothing.
     */
    public void showError(String error) {
        FormCell fc = cell;
        if (fc == null) {
            return;
        }
        CellConfig config = fc.getContext();
        if (null != errorView && config.isErrorVisible()) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
        }
    }

    /**
     * The popup is dismissed on any item. Only the clear item is handled: it asks for confirmation
     * in a dialog that quotes the title and current text, and clearValue runs unless the cancel
     * button was pressed. Other items return false.
     */
    public void showPopupMenu(View parentView) {
        final LongClickPopup popup = new LongClickPopup(parentView.getContext());
        popup.showAt(parentView.getContext(), parentView);
        popup.setListener(new LongClickPopup.CellClickListener() {
            @Override
            public boolean onCellClick(View v) {
                popup.dismiss();
                final Context context = v.getContext();
                if (v.getId() == R.id.tv_clear_base_cell_pop) {
                    DialogUtils.showTypedDialog(context, "", "确定要清除【" + getTitle() + "】吗？" + "\n当前值：" + getText(), false, new DialogUtils.ClickHandler() {
                        @Override
                        public void onHandle(View v, Dialog dialog) throws Exception {
                            dialog.dismiss();
                            if (v.getId() == com.calvira.R.id.dialog_cancel) {
                                return;
                            }

                            clearValue();
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing in the base class.
     */
    public void showOptions(List<FieldValue> values, View.OnClickListener listener) {
    }
}
