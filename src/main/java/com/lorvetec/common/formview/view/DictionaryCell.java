/*
 * Lets the user pick one entry from a data dictionary for a form cell. bind stores the raw value,
 * a FieldResolver and a filter, starts an asynchronous dictionary load and shows the value at
 * once. When the load succeeds, the display text is recomputed and any open MultiChoicePanel is
 * refreshed. A click opens a fresh panel unless the cell is hidden or canEdit refuses. The panel
 * callbacks write the first selected item's label back through setValue, then run the required and
 * validity checks on cellViewListener.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;

import app.callback.ViewClickHandler;
import app.dataclass.FormStyleConfig;
import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.form3.AdjunctDataSource;
import app.form3.FormCell;
import app.panel.MultiChoicePanel;
import app.util.AsyncLog;
import app.util.ListUtils;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元格：字典选择
 */
public class DictionaryCell extends BaseCellView {

    /**
     * Non-null only while a panel is open; onDismiss clears it, so a late dictionary load
     * refreshes only a visible panel.
     */
    private MultiChoicePanel dictionaryDialog;
    protected Dictionary dictionary; // 数据字典
    protected String value;          // 值：这个值在数据直接存储的值

    private FieldResolver dictionaryLoader;
    private AdjunctDataSource dictionaryFilter;
    /**
     * Set true on both success and failure, so it marks that a load has finished, not that it
     * succeeded.
     */
    private boolean dictionaryLoaded; // true表示数据加载完成

    public DictionaryCell(Context context, int type, int style) {
        super(context, type, style);
        initListeners();
    }

    /**
     * 【加载数据字典】
     */
    protected void loadDictionary(final boolean showLoadError) {
        // Any earlier load error is hidden first; with no loader the method returns and the
        // current dictionary is kept.
        errorView.setVisibility(View.GONE);
        if (this.dictionaryLoader == null) return;
        // Cleared before resolving, so getDisplayText falls back to the raw value until the new
        // dictionary arrives.
        dictionary = null;
        dictionaryLoaded = false;

        this.dictionaryLoader.resolve(cell, dictionaryFilter, new ResultCallback<Dictionary>() {
            @Override
            public void onSuccess(Dictionary result) {
                dictionaryLoaded = true;
                dictionary = result;
                // UI work goes through runOnUi because the resolver answers in a callback.
                // setValue reruns so the raw value shown by bind is replaced by the item's text.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (dictionaryDialog != null && dictionaryDialog.isShowing()) {
                            dictionaryDialog.setDictionary(dictionary, getInitValue());
                        }
                        setValue(value);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                dictionaryLoaded = true;
                // bind passes false, so a load started from bind fails silently.
                if (showLoadError) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showError("【" + cell.getTitle() + "】获取字典失败：" + message);
                        }
                    });
                }
            }
        });
    }

    /**
     * 【初始值】
     */
    private List<DictionaryItem> getInitValue() {
        // Holds at most one item; it is empty when there is no dictionary, no value, or no item
        // with that key.
        List<DictionaryItem> source = new ArrayList<>();
        if (dictionary != null && !TextUtils.isEmpty(value)) {
            DictionaryItem item = dictionary.getItemByKey(value);
            if (item != null) source.add(item);
        }
        return source;
    }

    /**
     * 【数据绑定】
     */
    public void bind(String value, FieldResolver providerClass, AdjunctDataSource filter) {
        this.dictionaryLoader = providerClass;
        this.value = value;
        this.dictionaryFilter = filter;
        // The load can finish later, so this first shows the raw value; onSuccess calls setValue
        // again once the dictionary is in.
        loadDictionary(false);
        setValue(value);
    }

    @Override
    protected int getHintResId(FormCell cell) {
        return R.string.cell_hint_dictionary;
    }

    /**
     * 【展示编辑面板】
     */
    @Override
    public boolean onEditRequest() {
        // 判断是否可以编辑
        if (cellViewListener != null) {
            // A true answer refuses the edit: the method reports the request as handled and opens
            // no panel.
            if (cellViewListener.canEdit(DictionaryCell.this) == true) {
                return true;
            }
        }

        if (FormStyleConfig.IS_DEBUG == true) {
            AsyncLog.logInfo(String.format("showPanel dataKey=%s  dictionary=%s", cell.getDataKey(), dictionary));
        }

        // A new panel each time, seeded with the current dictionary (null while still loading) and
        // the current selection from getInitValue.
        dictionaryDialog = new MultiChoicePanel(getContext(), getDataKey(), getTitle(), false);
        dictionaryDialog.setDictionary(dictionary, getInitValue());
        dictionaryDialog.setCallback(getSelectListen());
        dictionaryDialog.show();
        // 监听[清除当前的数据]
        dictionaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dictionaryDialog = null;
                if (cellViewListener != null) {
                    cellViewListener.isReadOnly();
                }
            }
        });
        return true;
    }

    private ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            // A hidden cell shows the force-edit warning instead of the panel.
            if (cell.isHidden() == true) {
                showForceEditWarning(v.getContext());
            } else {
                onEditRequest();
            }
        }
    };

    private void initListeners() {
        View new_content_view = findViewById(R.id.ll_content_cell_view_layout);
        new_content_view.setOnClickListener(clickListener);
    }

    /**
     * Example: with an item under key "01", the value "01" shows that item's toString; an unknown
     * key shows "01" itself; a null value shows an empty string.
     */
    private String getDisplayText(String value) {
        String displayText = value;
        if (dictionary != null && TextUtils.isEmpty(value) == false) {
            DictionaryItem item = dictionary.getItemByKey(value);
            if (item != null) {
                displayText = item.toString();
            }
        }
        if (displayText == null) {
            displayText = "";
        }
        return displayText;
    }

    /**
     * 【选择操作的回调】
     */
    private MultiChoicePanel.ListCallback selectListener = new MultiChoicePanel.ListCallback() {

        @Override
        public boolean onComplete() {
            return presenter.isOn();
        }

        @Override
        public void onBeforeComplete() {
            presenter.setOn(true);
        }

        @Override
        public boolean validate(String sender_key, List<DictionaryItem> list) {
            DictionaryItem item = null;
            if (ListUtils.isEmpty(list) == false) {
                item = list.get(0);
            }
            // Uses only the first selected item, and its label becomes the stored value; with no
            // selection the value becomes an empty string.
            String newValue = ""; // 【元素值】
            if (item != null) {
                //保存的是原值，UI上显示的翻译后值
                newValue = item.getLabel();
            }
            setValue(newValue);
            //校验值是否符合必录校验
            if (cellViewListener != null) {
                // When the required check answers true, each ancestor up the getParent chain is
                // also checked, with its own data key and an empty value.
                if (cellViewListener.isFieldRequired(sender_key, newValue) == true) {
                    FormCell parent = cell.getParent();
                    while (parent != null) {
                        cellViewListener.isFieldRequired(parent.getDataKey(), "");
                        parent = parent.getParent();
                    }
                }
            }

            // Always returns false; the value has already been applied above.
            return false;
        }

        @Override
        public boolean saveSelection(String key, List<DictionaryItem> list) {
            boolean result = false;
            if (cellViewListener != null) {
                String value = "";
                if (ListUtils.isEmpty(list) == false) {
                    DictionaryItem sel_item = list.get(0);
                    if (sel_item != null) {
                        value = sel_item.getLabel();
                    }
                }
                // Without a listener the result stays false.
                result = cellViewListener.isFieldValid(key, value);
            }
            return result;
        }

    };

    public MultiChoicePanel.ListCallback getSelectListen() {
        return selectListener;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        String displayText = getDisplayText(value);
        setText(displayText);
    }

    @Override
    public void clearValue() {
        //重置字典的已选择项
        if (selectListener != null) {
            // Passing no list takes the no-selection path, so the value is set to an empty string
            // and the required checks run again.
            selectListener.validate(getDataKey(), null);
        }
    }

    @Override
    protected void onForceEdit() {
        onEditRequest();
    }

    @Override
    public int getType() {
        return 5;
    }

}
