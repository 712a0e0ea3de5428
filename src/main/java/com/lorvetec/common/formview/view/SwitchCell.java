/*
 * Shows a two-state cell whose stored value is one of the FormCell's on and off values. A click
 * flips valueView's selected state, writes the matching value as translated text, and reruns the
 * required check. bindDictionary loads a dictionary through DictionaryLoadCallback; setDictionary
 * stores it and fills missing on or off values from its first two items, and the posted
 * SetValueTask then reapplies the value. translate maps a stored value to the dictionary text and
 * reports values the dictionary lacks.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;

import com.lorvetec.common.R;

import app.dictionary.FieldResolver;
import app.form3.FormCell;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;

import java.util.List;

/**
 * 单元格：开关按钮
 */
public class SwitchCell extends BaseCellView {

    private Checkable switchView;
    private Dictionary dictionary;

    public SwitchCell(Context context, int type, int style) {
        super(context, type, style);
        //绑定事件
        View new_content_view = findViewById(R.id.ll_content_cell_view_layout);
        new_content_view.setOnClickListener(clickListener);
        //赋值
        switchView = (Checkable) findViewById(R.id.sc_switch_cell_view_switch);
    }

    /**
     * Without a dictionary the raw value is returned; with one, an unknown key keeps the raw text
     * and also shows an error naming the value.
     */
    private String translate(String value) {
        String text = value;
        if (dictionary != null) {
            DictionaryItem item = dictionary.getItemByKey(value);
            if (item != null) {
                text = item.toString();
            } else {
                showError("【" + cell.getTitle() + "】出现异常值：" + value);
            }
        }
        return text;
    }

    /**
     * Returns true when both values were already set or defaults were applied, and false when the
     * dictionary has fewer than two items. Only the first two items count.
     */
    private boolean applyDictionaryDefaults(FormCell cell, Dictionary dictionary) {
        String onValue = cell.getOnValue();
        String offValue = cell.getOffValue();
        if (TextUtils.isEmpty(onValue) == false && TextUtils.isEmpty(offValue) == false) {
            return true;
        }

        List<DictionaryItem> items = dictionary.collectItems();
        if (items.size() < 2) {
            return false;
        }

        DictionaryItem item0 = items.get(0);
        DictionaryItem item1 = items.get(1);
        // A given on (or off) value that matches one item's label, ignoring case, sets the other
        // value to the other item's label. If it matches neither, nothing changes, but the method
        // still returns true.
        if (TextUtils.isEmpty(onValue) == false) {
            if (onValue.equalsIgnoreCase(item0.getLabel()) == true) { // one is on
                cell.setOffValue(item1.getLabel());
            } else if (onValue.equalsIgnoreCase(item1.getLabel()) == true) {
                cell.setOffValue(item0.getLabel());
            }
        } else if (TextUtils.isEmpty(offValue) == false) {
            if (offValue.equalsIgnoreCase(item0.getLabel()) == true) {
                cell.setOnValue(item1.getLabel());
            } else if (offValue.equalsIgnoreCase(item1.getLabel()) == true) {
                cell.setOnValue(item0.getLabel());
            }
        } else if (item0.toString().contains("否") || item0.toString().contains("未") || item0.toString().contains("不")) { // item0 is off
            cell.setOffValue(item0.getLabel());
            cell.setOnValue(item1.getLabel());
        } else if (item1.toString().contains("否") || item1.toString().contains("未") || item1.toString().contains("不")) {
            cell.setOffValue(item1.getLabel());
            cell.setOnValue(item0.getLabel());
        } else {
            cell.setOffValue(item0.getLabel());
            cell.setOnValue(item1.getLabel());
        }

        return true;
    }

    private void toggle() {
        if (cellViewListener != null) {
            // As in the other cells, canEdit returning true refuses the edit, so nothing toggles.
            if (cellViewListener.canEdit(this)) {
                return;
            }
        }

        // The new state is chosen first: newly selected takes the on value, otherwise off; only
        // the required check is notified.
        boolean newIsOpen = !valueView.isSelected();
        valueView.setSelected(newIsOpen);
        String newValue = newIsOpen ? cell.getOnValue() : cell.getOffValue();
        setText(translate(newValue));
        if (cellViewListener != null) {
            cellViewListener.isFieldRequired(cell.getDataKey(), newValue);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (cell.isHidden() == true) {
                showForceEditWarning(getContext());
            } else {
                toggle();
            }
        }

    };


    private void setValue_style_a(String currentValue) {
        // An empty value falls back to the cell's current value and reruns the required check.
        if (TextUtils.isEmpty(currentValue)) {
            currentValue = cell.getCurrentValue();
            // 再校验一次是否必填
            if (cellViewListener != null) {
                cellViewListener.isFieldRequired(cell.getDataKey(), currentValue);
            }
        }

        // Drives the Checkable switchView: on checks it, off unchecks it, and any other value
        // shows an error and unchecks it.
        if (currentValue.equals(cell.getOnValue()) == true) {
            switchView.setChecked(true);
        } else if (currentValue.equals(cell.getOffValue()) == true) {
            switchView.setChecked(false);
        } else {
            showError("【" + cell.getTitle() + "】出现异常值：" + currentValue);
            switchView.setChecked(false);
        }
    }

    public void bindDictionary(FieldResolver dictionaryProvider, String defValue) {
        // The raw default shows until the dictionary arrives; no filter is passed to the resolver.
        setText(defValue);
        dictionaryProvider.resolve(cell, null, new DictionaryLoadCallback(this, defValue));
    }

    public void setDictionary(Dictionary value) {
        this.dictionary = value;
        this.applyDictionaryDefaults(cell, value);
    }

    public void setValue_style_b(String currentValue) {
        if (TextUtils.isEmpty(currentValue)) {
            currentValue = cell.getCurrentValue();
            // 再校验一次是否必填
            if (cellViewListener != null) {
                cellViewListener.isFieldRequired(cell.getDataKey(), currentValue);
            }
        }

        // Drives valueView. After translating, an earlier abnormal-value error is hidden; a value
        // matching neither on nor off shows it again and leaves the selected state unchanged.
        setText(translate(currentValue));
        if (errorView.getText().toString().contains("异常值")) {
            errorView.setVisibility(View.GONE);
        }
        if (currentValue.equals(cell.getOnValue()) == true) {
            valueView.setSelected(true);
        } else if (currentValue.equals(cell.getOffValue()) == true) {
            valueView.setSelected(false);
        } else {
            showError("【" + cell.getTitle() + "】出现异常值：" + currentValue);
        }
    }

    @Override
    public void setValue(String value) {
        // setValue always uses style b, so valueView, not switchView, reflects the value.
        setValue_style_b(value);
    }

    @Override
    public void setValueIcon(int resId) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_swtich_cell_view_layout;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    protected void onForceEdit() {
        toggle();
    }

    @Override
    public void setCell(FormCell cell) {
        super.setCell(cell);
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    protected int getValueIconShowState() {
        return 4;
    }

}
