/*
 * Runs a form screen: takes a record from a loader, applies ExpressionRule actions to it, and
 * passes cell typing, creation, binding and validation to an optional CellListener. Without a
 * listener, types come from CellTypeResolver and views are null. Edits arrive through
 * isFieldRequired, which writes the value, clears DictCache, reruns matching rules, may clear the
 * form and marks the data dirty. editor tracks the cell view being edited; isOn uses it to pick
 * the next visible editable cell into currentCell, which takeCurrentCell hands out once. Listener
 * exceptions are caught and sent to CrashReporter through one shared ActionInfo.
 */
package app.form;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import service.DictCache;
import app.dataclass.FormStyleConfig;
import app.dictionary.ResultCallback;
import app.form.contract.FormView;
import app.form.contract.Switchable;
import app.form3.AdjunctDataSource;
import app.form3.FormCell;
import app.form3.FormCellManager;
import app.util.AsyncLog;

import com.lorvetec.common.formview.view.BaseCellView;
import com.lorvetec.common.formview.view.CellTypeResolver;
import com.lorvetec.common.formview.view.FormCallback;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.formview.view.TextCellView;
import com.calvira.dradavo.error.CrashReporter;

import expression.ExpressionRule;

import java.util.List;
import java.util.Objects;

/**
 * 表单业务逻辑层，处理单元格编辑与字段变更
 */
public class FormPresenter implements Switchable, //
        ResultCallback<AdjunctDataSource>, //
        FormCallback {

    private Context context;
    private FormView view;
    /**
     * Must be set through setManager before attachToManager, which dereferences it.
     */
    private app.form.contract.FormDataLoader manager;
    private AdjunctDataSource record;
    /**
     * Cell view being edited, or null; set by canEdit and cleared by isReadOnly.
     */
    private BaseCellView editor;
    private FormCell currentCell;
    private MzFormView.CellListener listener;

    /**
     * When true, isFieldRequired does not clear the form; isOn resets it to false.
     */
    private boolean ignoreChanges;
    /**
     * Set on each applied change and cleared only through setDirty.
     */
    private boolean dirty;
    /**
     * Shared by every catch block, each of which overwrites the exception before reporting.
     */
    private CrashReporter.ActionInfo errorInfo;

    public FormPresenter(Context context, FormView view) {

        this.context = context;
        this.view = view;
        errorInfo = new CrashReporter.ActionInfo();
    }



    /**
     * 给定需要检查值和检查面板，对值进行匹配
     * 返回是否存在任意对其值有影响的动作
     */
    private boolean checkValidators(AdjunctDataSource record, FormCellManager cellManager, String changeKey) {
        // Every rule is checked even after one succeeds, so all matching actions apply; e.g. with
        // three rules where only the second matches and applies, the third is still checked and
        // the result is true.
        boolean result = false;

        List<ExpressionRule> validators = cellManager.getDictionaryItems();
        if (validators != null) {
            for(ExpressionRule validator : validators) {
                // 如果匹配为true则有动作产生
                boolean match = validator.matchesValue(changeKey);
                // 动作产生，验证动作实际有效性
                if(match && validator.applyActions(record, cellManager)) {
                    // 只要有一个动作有效则返回true
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * setRecord runs all rules before the listener sees the record, and the form is shown even
     * when the listener throws.
     */
    @Override
    public void onSuccess(AdjunctDataSource record) {

        // 获取到数据源后，激活此组件
        setRecord(record);
        try {
            if (listener != null) {
                listener.onDataChanged(view, this.record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.setException(e);
            CrashReporter.reportCrash(errorInfo, context);
        }
        view.showForm(this.record);
    }

    @Override
    public void notifyFieldChanged(String key, String value) {
    }

    /**
     * Clears the editor, so a later isOn finds no next cell.
     */
    @Override
    public boolean isReadOnly() {
        // 清除当前编辑单元格
        this.editor = null;
        return true;
    }

    @Override
    public boolean isOn() {

        // findNextEditCell reads editor, so no next cell is found if no cell is being edited.
        FormCell next = findNextEditCell();
        // A found cell's sort index becomes the view step and is kept for takeCurrentCell;
        // setOn(false) runs in every case.
        if (next != null) {
            int mSortIndex = next.getSortIndex();
            view.setStep(mSortIndex);
            currentCell = next;
            view.showProgress();
        }
        setOn(false);
        return true;
    }


    @Override
    public void onError(String message) {
        view.showError(message);
    }

    @Override
    public int getCellType(Context context, FormCell cell) {

        if (listener != null) {
            return listener.getCellType(context, cell);
        }
        // Without a listener the type is resolved by CellTypeResolver.
        return CellTypeResolver.resolveCellType(this, context, cell);

    }

    @Override
    public View createCellView(Context context, ViewGroup parent, FormCell cell) {

        // Stays null without a listener or when the listener throws.
        View view = null;
        try {
            if (listener != null) {
                view = listener.createCellView(context, parent, cell);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.setException(e);
            CrashReporter.reportCrash(errorInfo, context);
        }
        return view;
    }

    @Override
    public void bindCellView(View view, FormCell cell, AdjunctDataSource record) {

        try {
            if (listener != null) {
                listener.bindCellView(view, cell, record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.setException(e);
            CrashReporter.reportCrash(errorInfo, context);
        }
    }

    @Override
    public boolean isFieldValid(String key, String currentValue) {

        // Defaults to false without a listener or when it throws.
        boolean override = false;
        try {
            if (listener != null) {
                override = listener.isFieldValid(view, key, currentValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.setException(e);
            CrashReporter.reportCrash(errorInfo, context);
        }
        return override;
    }

    /**
     * A true result means the click is handled here: the listener may claim it first; if the
     * current editor fails validation, the target is validated too and focus goes back to the
     * current editor, which stays in place. Otherwise the target becomes the editor and returns
     * false.
     */
    @Override
    public boolean canEdit(BaseCellView targetCell) {

        if (listener != null && listener.onCellClick(targetCell, targetCell.getCell(), record)) {
            return true;
        }
        // 如果需要编辑目标和现有编辑目标一致，则直接忽略该请求
        if (targetCell == this.editor) {
            return false;
        }
        // 如果不是新节点，则锁定键盘在当前节点
        if (editor != null) {
            if (!editor.validate()) {
                targetCell.validate();
                editor.getInputFocus();
                return true;
            }
        }
        // 再次置为当前单元格，隐藏键盘
        editor = targetCell;
        if (!(targetCell instanceof TextCellView)) {
            hideKeyboard((Activity) targetCell.getContext());
        }
        return false;
    }

    /**
     * Returns false only for an unchanged value, compared with Objects.equals so two nulls count
     * as equal; record must be non-null. The value is written before the rules run so they see it.
     */
    @Override
    public boolean isFieldRequired(String key, String value) {

        // 新旧值一致时无需更新
        if (Objects.equals(record.getValue(key), value)) {
            return false;
        }

        FormCellManager dictDataSource = view.getForm();

        // 事件发生时清理缓存（字典选择面板选择后相当于编辑事件发生）
        DictCache.getInstance().clear();

        // 重新对记录赋值
        record.setValue(key, value);
        // 进行字典匹配
        boolean b = checkValidators(record, dictDataSource, key);
        FormCell cell = dictDataSource.getCellByKey(key);
        // 选中框/选择单元格需主动绑定并刷新页面
        if ((b || cell != null && cell.isSelectType()) && !ignoreChanges) {
            view.clearForm();
        }
        // 数据更改标记置为true
        dirty = true;
        try {
            // 通知
            if (listener != null) {
                listener.notifyFieldChanged(view, key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo.setException(e);
            CrashReporter.reportCrash(errorInfo, context);
        }
        return true;
    }

    /**
     * 校验记录，返回true时说明有刷新操作产生
     */
    public boolean runValidators(AdjunctDataSource record, FormCellManager cellManager) {

        boolean result = false;

        List<ExpressionRule> validators = cellManager.getDictionaryItems();
        if (validators != null) {
            for(ExpressionRule validator : validators) {
                // 不判断匹配，直接执行动作
                boolean b = validator.applyActions(record, cellManager);
                if(b) {
                    // 只要有一个动作有效则返回true
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean validateRecord() {

        // 校验记录，返回true时说明有刷新操作产生
        FormCellManager cellManager = view.getForm();
        // No record or no form gives false.
        if (record != null && cellManager != null) {
            return runValidators(record, cellManager);
        }
        return false;
    }

    /**
     * 找到下一个可编辑单元格
     */
    private FormCell findNextEditCell() {

        if (editor == null) {
            return null;
        }
        List<FormCell> editable = view.getForm().getCells();
        final FormCell current_cell = editor.getCell();
        if (FormStyleConfig.IS_DEBUG) {
            AsyncLog.logInfo("calcNextEditCell:  current_cell = " + current_cell.getDataKey() + "   " + current_cell.getTitle());
        }
        boolean startCal = false;
        int sortIndex = -1;
        for (FormCell row : editable) {

            // 查找可编辑转向：只在可展示项中找可编辑项
            if (row.isHidden()) {
                continue;
            }
            sortIndex += 1;
            if (startCal) {
                if (row.isEditable()) {// 进行下一个编辑节点的转向
                    row.setSortIndex(sortIndex);
                    if (FormStyleConfig.IS_DEBUG) {
                        AsyncLog.logInfo("calcNextEditCell:  next_cell = " + row.getDataKey() + "   " + row.getTitle());
                    }
                    return row;
                }
            } else {
                // The current row itself is never returned, because scanning starts only with the
                // row after it.
                if (row.equals(current_cell)) {
                    startCal = true;
                }
            }
        }
        return null;
    }

    /**
     * 收起键盘
     *
     * @param activity 窗口
     */
    protected void hideKeyboard(Activity activity) {

        InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // A window with no decor view yet is skipped.
        View decorView = activity.getWindow().peekDecorView();
        if (null != decorView) {
            manager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * Hands the cell out once; a second call gives null until isOn finds another.
     */
    public FormCell takeCurrentCell() {

        FormCell currentCell = getCurrentCell();
        this.currentCell = null;
        return currentCell;
    }

    public void refreshEditor() {

        if (editor != null) {
            // No-op when no cell is being edited.
            editor.onValueCleared();
        }
    }

    public void setFormListener(MzFormView.CellListener listener) {
        this.listener = listener;
    }

    public void setOn(boolean ignoreChanges) {
        this.ignoreChanges = ignoreChanges;
    }

    /**
     * Rules run at once; their result is ignored here.
     */
    public void setRecord(AdjunctDataSource record) {

        this.record = record;
        validateRecord();
    }

    public BaseCellView getEditor() {
        return editor;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public AdjunctDataSource getRecord() {
        return record;
    }

    public FormCell getCurrentCell() {
        return currentCell;
    }

    public void attachToManager() {
        // Passes this as the callback, so the loader answers through onSuccess or onError.
        manager.onResult(this);
    }

    public void setManager(app.form.contract.FormDataLoader manager) {
        this.manager = manager;
    }
}
