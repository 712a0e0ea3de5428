/*
 * Numeric input cell: it shows the unit beside the title and edits through a NumberPanel
 * configured from the cell's settings and an optional RangeRule. Panel input goes through
 * inputListener. checkInput asks the cell listener through isFieldValid, and saveInput stores the
 * text through setValue and then reports it. setValue truncates double-typed values to the cell's
 * configured decimals. setCell must run before editing or setting a value, because those paths
 * read cell.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;

import app.form3.FormCell;
import app.panel.BasePanel;
import app.panel.NumberPanel;
import input.rule.RangeRule;

/**
 * 数字输入框
 */

public class NumberCellView extends BaseCellView {

    /**
     * Added to every panel opened; it stays null unless setRangeRule was called.
     */
    private RangeRule rangeRule;
    /**
     * Taken from the cell in setCell; truncation applies only when this is above zero.
     */
    private int decimals;
    /**
     * Normalized to "" so the title checks only for emptiness.
     */
    private String unit;
    /**
     * Defaults to 2 in initView; it is passed to the panel and also returned by getType.
     */
    private int numberType;
    /**
     * Records the tapped view when a hidden cell shows the force-edit warning.
     */
    public View view;

    public NumberCellView(Context context, int formId, int layoutStyle) {
        super(context, formId, layoutStyle);
        // The inputListener field initializer has already run when this body executes, so the
        // listener is non-null here.
        inputListener.setContext(context);
        initView();
    }

    private void initView() {
        setNumberType(2);
        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(clickListener);
        setValueIconVisible(View.INVISIBLE);
    }

    private String getPanelTitle() {
        // With title "Weight" and unit "kg", the panel title is "Weight(kg)".
        String title = cell.getTitle();
        if (!TextUtils.isEmpty(cell.getUnit())) {
            title += "(" + cell.getUnit() + ")";
        }
        return title;
    }

    @Override
    protected String getShowTitleContent() {
        String title = cell.getTitle();
        if (!TextUtils.isEmpty(unit)) {
            title += "<font color=\"#999999\">" + "  (" + unit + ")</font>";
        }
        return title;
    }

    @Override
    public void clearValue() {
        // A true answer from runCheck for an empty value stops the clear; otherwise the empty
        // value is saved through saveSafely.
        if (inputListener != null) {
            if (inputListener.runCheck(getDataKey(), ""))
                return;
            inputListener.saveSafely(getDataKey(), "");
        }
    }

    @Override
    public void setCell(FormCell cell) {
        super.setCell(cell);
        // Reads the decimals before setUnit, so the title and the truncation rule both follow the
        // new cell.
        decimals = cell.getShowDecimals();
        setUnit(cell.getUnit());
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        // titleView may still be null during setup, so the title is refreshed only when it exists.
        if (titleView != null)
            titleView.setText(Html.fromHtml(getShowTitleContent()));
    }

    @Override
    public void setValue(String newValue) {
        // Only double cells with a positive decimals setting are truncated; other values pass
        // through unchanged.
        if (cell.getType() == FormCell.CELL_TYPE_DOUBLE && decimals > 0)
            newValue = truncateText(newValue, decimals);
        super.setValue(newValue);
    }

    @Override
    public boolean onEditRequest() {
        // When canEdit returns true, no panel opens and the method returns false.
        if (this.cellViewListener != null && this.cellViewListener.canEdit(this)) {
            return false;
        }
        // The panel starts from the currently displayed text.
        NumberPanel numberDialog = new NumberPanel(getContext(), getPanelTitle(), getText(), null);
        int fractionDig = cell.getShowDecimals();
        int roundDig = cell.getMaxValue();
        numberDialog.setIntegerRule(fractionDig);
        numberDialog.setDecimalRule(roundDig);
        numberDialog.addRule(rangeRule);
        numberDialog.setLabel(cell.getErrorHandling());
        numberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cellViewListener != null)
                    cellViewListener.isReadOnly();
            }
        });
        numberDialog.setSubtitle(cell.getDataKey());
        numberDialog.setNumberType(numberType);
        // Whether the keyboard is enabled follows the cell's pinned setting.
        numberDialog.setKeyboardEnabled(cell.isPinned());
        numberDialog.setHandler(inputListener);
        numberDialog.show();

        return true;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cell.isHidden()) {
                view = v;
                showForceEditWarning(v.getContext());
            } else {
                onEditRequest();
            }
        }
    };

    private BasePanel.PanelTask inputListener = new BasePanel.PanelTask(null) {
        @Override
        public boolean checkInput(String dataKey, String newValue) {
            // A true result comes only from the listener's isFieldValid; without a listener the
            // input is not flagged.
            return null != cellViewListener && cellViewListener.isFieldValid(dataKey, newValue);
        }

        @Override
        public boolean saveInput(String dataKey, String newValue) {
            // Goes through this class's setValue, so decimal truncation applies to panel input
            // too.
            NumberCellView.this.setValue(newValue);
            if (null != cellViewListener) {
                cellViewListener.isFieldRequired(dataKey, newValue);
            }
            return false;
        }

        @Override
        public void onComplete() {
            // onComplete sets the presenter's flag and isReady reads it back.
            presenter.setOn(true);
        }

        @Override
        public boolean isReady() {
            return presenter.isOn();
        }
    };

    @Override
    public int getType() {
        return numberType;
    }

    @Override
    protected int getValueIconShowState() {
        return INVISIBLE;
    }

    @Override
    protected void onForceEdit() {
        onEditRequest();
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public void setRangeRule(RangeRule rangeRule) {
        this.rangeRule = rangeRule;
    }

    @Override
    protected int getHintResId(FormCell cell) {
        return R.string.cell_hint_number;
    }
}
