/*
 * Shows a group of dictionary-backed child choice cells as one comma-joined line and edits them
 * together in a GroupPanel. bind stores the resolver and then calls setDataBean, which rebuilds a
 * per-child dictionary cache asynchronously and redraws the text. Each dictionary that loads
 * triggers another redraw on the UI thread, so keys become item texts once their dictionary
 * arrives. Cache keys join a child's data key with the value of the field named by its help text,
 * so a dependent child gets a separate dictionary for each parent value. The panel callbacks write
 * chosen or restored values back into the data source and rebuild the displayed text.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;

import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.form3.AdjunctDataSource;
import app.form3.SingleChoiceCell;
import app.panel.GroupPanel;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import service.DictCache;

import java.util.HashMap;
import java.util.List;

/**行内编辑组合式字典多选框
 */

public class DictMultiSelectView extends BaseCellView implements GroupPanel.GroupCallback {

    /**
     * Placeholder written in place of an empty child value, both in buildValueText and in
     * validateItems; it is static, so a change applies to every instance.
     */
    public static String EMPTY_VALUE = "空值";

    /**
     * Read for child values and written by the panel callbacks; it stays null until setDataBean
     * runs, and then buildValueText returns an empty string.
     */
    private AdjunctDataSource dataBean;

    /**
     * When this is null, loadDictionary returns at once, so no dictionary is cached and the line
     * shows raw keys.
     */
    private FieldResolver dictLoader;

    /**
     * Keyed by getCellKey; refreshDictCache replaces the whole map, so entries from an earlier
     * data source are dropped.
     */
    private HashMap<String, Dictionary> dictCache = new HashMap<>();

    /**
     * A tap opens the panel or the force-edit warning; TruncateAt.START keeps the end of a long
     * joined line visible.
     */
    public DictMultiSelectView(Context context, int formId, int layoutStyle) {
        super(context, formId, layoutStyle);
        View contentFrame = findViewById(R.id.ll_content_cell_view_layout);
        contentFrame.setOnClickListener(clickListener);
        contentFrame.setOnLongClickListener(longClickListener);
        valueView.setEllipsize(TextUtils.TruncateAt.START);
    }

    /**
     * For data key "town" with help text "city" and a city value of "A1", the key is "townA1";
     * without help text it is just "town". When help text is set, dataBean must be non-null.
     */
    private String getCellKey(SingleChoiceCell cell) {
        if(TextUtils.isEmpty(cell.getHelpText())) {
            return cell.getDataKey();
        }
        String lookUp = dataBean.getValue(cell.getHelpText());
        return cell.getDataKey() + lookUp;
    }

    // 加载失败时重试，达到 3 次后才提示错误
    private void loadDictionary(final SingleChoiceCell cell, final AdjunctDataSource bean, boolean isShowAlert) {
        // Retries on error run immediately and recursively with no delay, and the shared per-cell
        // counter limits them.
        if(dictLoader == null) {
            return;
        }
        dictLoader.resolve(cell, bean, new ResultCallback<Dictionary>() {
            @Override
            public void onSuccess(final Dictionary dictionary) {
                // Resetting the counter gives any later failure a fresh set of attempts.
                cell.setCounter(0);
                // The key is computed when the reply arrives, so it uses the parent field value at
                // that moment.
                dictCache.put(getCellKey(cell), dictionary);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        refreshText();
                    }
                });
            }

            @Override
            public void onError(final String message) {
                // The count kept on the cell decides whether to stop: once it reaches 3 no further
                // request is made, and the error shows only when alerts are on.
                int tried = cell.nextCounter();
                if(tried >= 3) {
                    // refreshDictCache passes false, so background loads fail silently after their
                    // retries.
                    if(isShowAlert) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                showError(cell.getTitle() + "获取字典失败：" + message);
                            }
                        });
                    }
                }else{
                    loadDictionary(cell, bean, isShowAlert);
                }
            }
        });
    }

    /**
     * For children a and b, where a holds "01" with a dictionary item and b is empty, the result
     * is the item's text, a comma, then EMPTY_VALUE. The method returns "" when the bean or the
     * child list is null.
     */
    private String buildValueText(AdjunctDataSource bean) {
        StringBuilder buffer;
        String text = "";
        List<SingleChoiceCell> cells = cell.getChildren();
        if(bean != null && cells != null) {
            buffer = new StringBuilder();
            int index = 0;
            for (SingleChoiceCell child : cells) {
                // A comma goes before every child except the first, so the segments match the
                // children one for one.
                if(index != 0) {
                    buffer.append(",");
                }
                String value = bean.getValue(child.getDataKey());
                if(TextUtils.isEmpty(value)) {
                    buffer.append(EMPTY_VALUE);
                }else{
                    // Falls back to the raw value when the child's dictionary is not cached yet or
                    // the key has no item.
                    Dictionary dictionary = getDictionary(getCellKey(child));
                    if(dictionary != null) {
                        DictionaryItem item = dictionary.getItemByKey(value);
                        if(item != null) {
                            // Side effect: the matched item is stored on the child cell, so the
                            // panel opens with that selection.
                            child.setValue(item);
                            buffer.append(item.toString());
                        }else {
                            buffer.append(value);
                        }
                    }else {
                        buffer.append(value);
                    }
                }
                index++;
            }
            text = buffer.toString();
        }
        return text;
    }

    /**
     * Only children without help text, or whose parent field already has a value, are loaded. A
     * dependent child with an empty parent stays uncached and is shown raw.
     */
    private void refreshDictCache() {
        dictCache = new HashMap<>();
        List<SingleChoiceCell> cells = cell.getChildren();
        if(dataBean != null && cells != null) {
            for (SingleChoiceCell child : cells) {
                String helpText = child.getHelpText();
                if (TextUtils.isEmpty(helpText)) {
                    loadDictionary(child, dataBean, false);
                }else if(!TextUtils.isEmpty(dataBean.getValue(helpText))){
                    loadDictionary(child, dataBean, false);
                }
            }
        }
    }

    public void bind(AdjunctDataSource dataBean, FieldResolver dictLoader) {
        // The resolver must be set before setDataBean, because refreshDictCache calls
        // loadDictionary, which returns early without it.
        this.dictLoader = dictLoader;
        setDataBean(dataBean);
    }

    @Override
    public boolean onCancelWithItems(List<SingleChoiceCell> items) {
        for (SingleChoiceCell child : items) {
            child.restoreValue();
            dataBean.setValue(child.getDataKey(), child.getValueText());
        }
        refreshText();
        return false;
    }

    @Override
    public boolean onItemChosen(SingleChoiceCell group, List<SingleChoiceCell> items) {
        for (SingleChoiceCell child : items) {
            String newValue = child.getValueText();
            dataBean.setValue(child.getDataKey(), newValue);
        }
        return false;
    }

    @Override
    public boolean validateItems(List<SingleChoiceCell> items) {
        if(this.cellViewListener != null) {
            DictCache.getInstance().clear();
            for (SingleChoiceCell child : items) {
                String newValue = child.getValueText();
                if((this.cellViewListener != null && this.cellViewListener.isFieldValid(child.getDataKey(), newValue))
                    && (this.cellViewListener != null) ){
                    //有出错了
                    return true;
                }
                this.cellViewListener.isFieldRequired(child.getDataKey(), newValue);
            }
        }
        // The text here comes from each child's own value string, not from the data source or
        // dictCache.
        StringBuilder buffer = new StringBuilder();
        int index = 0;
        for (SingleChoiceCell child : items) {
            if (index != 0) {
                buffer.append(",");
            }
            String text = child.getValueString();
            buffer.append(TextUtils.isEmpty(text) ? EMPTY_VALUE : text);
            index++;
        }
        setText(buffer.toString());
        return false;
    }

    @Override
    public void clearValue() {
        List<SingleChoiceCell> items = cell.getChildren();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setValue((DictionaryItem) null);
        }
        validateItems(items);
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //多选
            if(cell.isHidden()) {
                showForceEditWarning(getContext());
            }else{
                onEditRequest();
            }
        }
    };

    public void setDataBean(AdjunctDataSource dataBean) {
        this.dataBean = dataBean;
        //每次设置了 dataBean 就重新缓存字典
        refreshDictCache();
        refreshText();
    }

    @Override
    public boolean onEditRequest() {
        // When canEdit returns true, no panel opens and the method returns false.
        if(this.cellViewListener != null && this.cellViewListener.canEdit(this)) {
            return false;
        }
        List<SingleChoiceCell> items = cell.getChildren();
        if(items != null && items.size() > 0) {
            // The panel shares the children, data source and resolver, and reports back through
            // this view's GroupCallback methods.
            GroupPanel dialog = new GroupPanel<SingleChoiceCell>(getContext(), items, dataBean, getTitle());
            dialog.setLoader(dictLoader);
            dialog.setCallback(this);
            dialog.show();
            // The dismiss listener is attached after show and notifies the listener through
            // isReadOnly.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(cellViewListener != null) {
                        cellViewListener.isReadOnly();
                    }
                }
            });
            return true;
        }else{
            // No children means nothing can be edited, so an error is shown instead.
            showError("表单配置错误。");
        }
        return false;
    }

    private Dictionary getDictionary(String key) {
        return dictCache.get(key);
    }

    private void refreshText() {
        setText(buildValueText(dataBean));
    }

    @Override
    public void setValue(String value) {
        // This view does not accept a single string value; every call throws.
        throw new RuntimeException("请调用 setValue(String gps_x,String gps_y)方法。");
    }

    @Override
    public boolean onComplete() {
        // onComplete and onBeforeComplete share the presenter's on flag; onBeforeComplete sets it
        // and onComplete reads it.
        return presenter.isOn();
    }

    @Override
    public void onBeforeComplete() {
        presenter.setOn(true);
    }

    @Override
    public int getType() {
        return 15;
    }

    @Override
    protected void onForceEdit() {
        onEditRequest();
    }
}
