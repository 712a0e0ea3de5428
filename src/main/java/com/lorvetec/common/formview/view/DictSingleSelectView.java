/*
 * Shows one cell's value, a list of dictionary keys joined by the separator, as item texts and
 * edits it in a MultiChoicePanel. init stores the value, resolver and data source, starts an async
 * dictionary load and shows the value; when the load succeeds, the text is reformatted and an open
 * panel gets the dictionary. Chosen items pass saveSelection, which asks the cell listener through
 * isFieldValid, and then validate, which stores the joined labels. A tap before the dictionary
 * arrives shows a toast and requests a new load only after the previous request has answered.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.List;

import app.callback.ViewClickHandler;
import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.form3.AdjunctDataSource;
import app.form3.FormCell;
import app.panel.MultiChoicePanel;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;

/**
 * 行内编辑字典分类选择控件
 */

public class DictSingleSelectView extends BaseCellView {

    /**
     * The last panel opened; a late load success refreshes it only while it is still showing.
     */
    private MultiChoicePanel dictDialog;
    private FieldResolver dictLoader;
    private AdjunctDataSource dataBean;
    /**
     * Set false when a request starts and true once it answers, whether with success or error;
     * onEditRequest reloads only when this is true.
     */
    private boolean loading;
    /**
     * Cleared at the start of each load, so lookups fall back to raw text until the reply arrives.
     */
    private Dictionary dictionary;
    /**
     * Passed to String.split, which treats it as a regular expression; "," matches a literal
     * comma.
     */
    private String separator = ",";

    public DictSingleSelectView(Context context, int formId, int styleLevel) {
        super(context, formId, styleLevel);
        initClickListener();
    }

    /**
     * Resets the dictionary, the flag and the error view before each request. autoRetry only
     * decides whether an error message is shown.
     */
    private void loadDictionary(final boolean autoRetry) {
        dictionary = null;
        loading = false;
        errorView.setVisibility(GONE);
        dictLoader.resolve(cell, dataBean, new ResultCallback<Dictionary>() {
            @Override
            public void onSuccess(Dictionary result) {
                loading = true;
                dictionary = result;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Feeds the fresh dictionary to an open panel, preselecting the items
                        // parsed from the current value.
                        if(dictDialog != null && dictDialog.isShowing()) {
                            dictDialog.setDictionary(dictionary, parseItems(DictSingleSelectView.this.value));
                        }
                        // Reformats the stored value now that keys can be looked up.
                        setValue(value);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                loading = true;
                // init passes false, so a startup failure stays silent; a reload from a tap passes
                // true.
                if(autoRetry) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showError("【" + cell.getTitle() + "】获取字典失败：" + msg);
                        }
                    });
                }
            }
        });
    }


    /**
     * Returns an empty list when there is no dictionary or no value; otherwise it holds one lookup
     * result per separated part, in order.
     */
    private List<DictionaryItem> parseItems(String value) {
        List<DictionaryItem> items = new ArrayList<>();
        if(dictionary == null) {
            return items;
        }
        if(!TextUtils.isEmpty(value)) {
            for (String itemValue : value.split(separator)) {
                items.add(dictionary.getItemByKey(itemValue));
            }
        }
        return items;
    }


    /**
     * Parts are trimmed before lookup. For "01, 02" where only "01" has an item, the result is
     * that item's text, then ",02".
     */
    private String formatValue(String value){
        if(TextUtils.isEmpty(value)) {
            return "";
        }
        if(dictionary == null) {
            return value;
        }
        StringBuilder buffer = new StringBuilder();
        String[] items = value.split(separator);
        for (int i = 0; i < items.length; i++) {
            String itemValue = items[i].trim();
            DictionaryItem item = dictionary.getItemByKey(itemValue);
            if (i != 0) {
                buffer.append(separator);
            }
            if (item != null) {
                buffer.append(item.toString());
            } else {
                buffer.append(itemValue);
            }
        }
        return buffer.toString();
    }

    /**
     * Joins item labels, not keys; for items labelled A and B the result is "A,B". A null or empty
     * list gives "".
     */
    private String joinItems(final List<DictionaryItem> chosenItems) {
        if(chosenItems != null && !chosenItems.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            int index = 0;
            for (DictionaryItem item : chosenItems) {
                if(index != 0) {
                    buffer.append(separator);
                }
                buffer.append(item.getLabel());
                index++;
            }
            return buffer.toString();
        }
        return "";
    }

    private void initClickListener() {
        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(clickListener);
    }

    /**
     * Holds the raw stored value; init, setValue and the panel's validate callback update it.
     */
    private String value;

    /**
     * The load starts before setValue, so the first text is the unformatted value; a successful
     * load redraws it.
     */
    public void init(String value, FieldResolver dictLoader, AdjunctDataSource dataBean) {
        this.dictLoader = dictLoader;
        this.value = value;
        this.dataBean = dataBean;
        loadDictionary(false);
        setValue(value);
    }

    @Override
    public void clearValue() {
        if(dictDialogListener != null) {
            List<DictionaryItem> items = new ArrayList<>();
            if(dictDialogListener.saveSelection(getDataKey(), items)) {
                return;
            }
            dictDialogListener.validate(getDataKey(), items);
        }
    }

    @Override
    public void setValue(String newValue) {
        value = newValue;
        setText(formatValue(newValue));
    }

    @Override
    public boolean onEditRequest() {
        // When canEdit returns true, no panel opens and the method returns true.
        if(this.cellViewListener != null && this.cellViewListener.canEdit(this)){
            return true;
        }
        if (dictionary == null) {
            // A reload starts only after the previous request has answered; the toast and the
            // false return happen either way.
            if(loading) {
                loadDictionary(true);
            }
            Toast.makeText(getContext(), "获取字典中……，请稍后再试。", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A new panel is built on every edit, seeded from the current value.
        dictDialog = new MultiChoicePanel(getContext(), getDataKey(), getTitle(), true);
        dictDialog.setDictionary(dictionary, parseItems(value));
        dictDialog.setCallback(dictDialogListener);
        dictDialog.show();
        return true;

    }

    private ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            // A hidden cell shows the force-edit warning; onForceEdit then calls onEditRequest.
            if(cell.isHidden()) {
                showForceEditWarning(v.getContext());
            }else{
                onEditRequest();
            }
        }
    };


    private MultiChoicePanel.ListCallback dictDialogListener = new MultiChoicePanel.ListCallback() {
        @Override
        public boolean validate(String key, List<DictionaryItem> values) {
            // The chosen labels become the new value, which is then displayed and reported through
            // isFieldRequired.
            value = joinItems(values);
            setValue(value);
            if(null != cellViewListener) {
                cellViewListener.isFieldRequired(key, value);
            }
            return false;
        }

        @Override
        public boolean saveSelection(String key, List<DictionaryItem> values) {
            // Returns the listener's isFieldValid answer for the joined labels, or false without a
            // listener; clearValue stops when this is true.
            return null != cellViewListener && cellViewListener.isFieldValid(key, joinItems(values));
        }

        @Override
        public boolean onComplete() {
            // Shares the presenter's on flag with onBeforeComplete, which sets it.
            return presenter.isOn();
        }

        @Override
        public void onBeforeComplete() {
            presenter.setOn(true);
        }
    };

    @Override
    protected int getHintResId(FormCell cell) {
        return R.string.cell_hint_dictionary;
    }

    @Override
    protected void onForceEdit() {
        onEditRequest();
    }

    @Override
    public int getType() {
        return 6;
    }

}
