/*
 * Shows a form as a vertical RecyclerView of cells, driven by a FormCellAdapter and a
 * FormPresenter that the constructor creates and never replaces. setForm or bindForm gives a
 * FormCellManager to the adapter, applies its bottom spacing and dictionary model, and validates
 * the record. setModel gives a FormDataLoader to the presenter, which reports back through the
 * FormView methods here to push data into the adapter and redraw it. clearForm posts a refresh
 * that rebinds the visible rows while sparing a text cell being edited.
 */
package com.lorvetec.common.formview.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.calvira.dradavo.error.SafeTask;

import app.adjunct.ui.FormCellAdapter;
import app.dictionary.DictionaryLookup;
import app.dictionary.DictionaryResolver;
import app.dictionary.FieldResolver;
import app.form.FormPresenter;
import app.form.contract.FormDataLoader;
import app.form.contract.FormView;
import app.form3.AdjunctDataSource;
import app.form3.FormCell;
import app.form3.FormCellManager;
import app.form3.ViewValueHandler;
import app.panel.BasePanel;
import form.model.GpsProvider;

import app.dependency.DependencySource;
import formconfig.CellConfig;

import java.util.List;

/**
 * 表单内容显示
 */
public class MzFormView extends FrameLayout implements FormView {

    private RecyclerView recyclerView;
    private FormCellManager form;
    private FormCellAdapter adapter;

    private FormPresenter presenter;
    private LinearLayoutManager layoutManager;

    @Override
    public void showProgress() {
        // Recomputes the visible cells and then rebinds every row; hideProgress reuses this as a
        // full redraw.
        adapter.refreshVisibleCells();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showForm(AdjunctDataSource data) {
        presenter.setRecord(data);
        adapter.setRowData(data);
        adapter.refreshVisibleCells();
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the current form's cells as they are now once loading ends (a field row added or
     * removed); rebinding would restore the cells the form was first bound with. If no form is set
     * yet, nothing happens.
     */
    @Override
    public void hideProgress() {
        if (form != null) showProgress();
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void setStep(int index) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
    }

    public void addSplitLine(int drawable) {
        // The view needs an Activity context, because any other Context makes this cast throw
        // ClassCastException. Each call adds one more divider decoration.
        Activity activity = (Activity) getContext();
        DividerItemDecoration divider = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        divider.setDrawable(getResources().getDrawable(drawable));
        recyclerView.addItemDecoration(divider);
    }

    public interface CellListener {

        int getCellType(Context context, FormCell cell);

        View createCellView(Context context, ViewGroup parent, FormCell cell);

        void bindCellView(View cellView, FormCell cell, AdjunctDataSource data);

        boolean onCellClick(BaseCellView cellView, FormCell cell, AdjunctDataSource data);

        void notifyFieldChanged(FormView view, String fieldName, String fieldValue);

        void onDataChanged(FormView view, AdjunctDataSource data);

        boolean isFieldValid(FormView view, String fieldName, String fieldValue);

    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setDynamicCellViewListen(DynamicBarCallback listen) {
        adapter.setCellEventListener(listen);
    }

    public MzFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_form_view_layout, this, true);
        initViews(view, context);
    }

    private void initViews(View view, Context context) {
        presenter = new FormPresenter(context, this);
        recyclerView = view.findViewById(R.id.ls_recycler_view_form_view);
        // The recycler must be found before this call and before addSplitLine, since both act on
        // it. This default padding is replaced later only when a bound form's config gives a
        // positive bottom space.
        setBottomPadding(BasePanel.computeMaxHeight(context));
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        addSplitLine(R.drawable.shape_recycler_view_split_line);
        adapter = new FormCellAdapter(context, presenter, this, presenter);
        recyclerView.setAdapter(adapter);
    }

    public AdjunctDataSource getDataBean() {
        return presenter.getRecord();
    }

    @Override
    public FormCellManager getForm() {
        return form;
    }

    public void setForm(FormCellManager form) {
        bindForm(form, true);
    }

    public void setModel(FormDataLoader model) {
        bindModel(model, true);
    }

    public void setDataBean(AdjunctDataSource dataBean) {
        presenter.onSuccess(dataBean);
    }


    /**
     * 绑定表单
     */
    public void bindForm(FormCellManager form, boolean update) {
        // form must not be null, because swapState is called on it straight away. The form is
        // stored and its state swapped before the adapter receives it, and the padding and
        // dictionary are then read from the new form. A bottom space of 0 or less keeps the
        // current padding, and a null data source keeps the adapter's current value provider.
        this.form = form;
        form.swapState();
        adapter.setForm(form);
        CellConfig config = form.getConfig().getState();
        if (config != null) {
            int bottomSpace = config.getBottomSpace();
            if (bottomSpace > 0) setBottomPadding(bottomSpace);
        }
        FieldResolver dictModel = form.getDataSource();
        if (dictModel != null) setDictionaryModel(dictModel);
        presenter.validateRecord();
        // With update false, the adapter holds the new form, but its rows are not rebound until a
        // later notify.
        if (update) adapter.notifyDataSetChanged();
    }

    /**
     * 绑定模型对象
     * 参数true表示更新界面显示内容
     */
    public void bindModel(FormDataLoader model, boolean update) {
        presenter.setManager(model);
        if (update) presenter.attachToManager();
    }

    /**
     * 同步表单显示
     */
    @Override
    public void clearForm() {
        // Posting runs the refresh later, from the view's message queue, after the current call
        // returns.
        post(refreshTask);
    }

    /**
     * 同步表单元素数据模型
     */
    public void clearModel() {
        presenter.refreshEditor();
    }

    public void setBottomPadding(int bottom) {
        recyclerView.setPadding(0, 0, 0, bottom);
    }

    public void setCellMenuListen(ViewValueHandler listen) {
        adapter.setClickListener(listen);
    }

    public void setModification(boolean isDirty) {
        presenter.setDirty(isDirty);
    }

    public void setFormListen(CellListener listen) {
        presenter.setFormListener(listen);
    }

    public void setDictionaryModel(FieldResolver model) {
        // Merges with any installed value provider through its "FORM" node. If no provider is
        // installed, the model is simply installed. If the model lacks that node, the old
        // provider's node, when it exists, is passed to model.matches and the model replaces the
        // provider. If the model has the node, it goes to the existing provider's matches and the
        // existing provider stays installed.
        FieldResolver provider = adapter.getValueProvider();
        if (provider != null) {
            DependencySource node = model.findNode("FORM");
            if (node == null) {
                node = provider.findNode("FORM");
                if (node != null) model.matches(node);
                adapter.setValueProvider(model);
            } else {
                provider.matches(node);
            }
        } else {
            adapter.setValueProvider(model);
        }
    }

    @Deprecated
    public void setDictionaryProvider(DictionaryLookup provider) {
        DictionaryResolver dictModel = new DictionaryResolver(provider);
        setDictionaryModel(dictModel);
    }

    public void setErrorFields(List<String> errorFields) {
        adapter.setErrorFieldNames(errorFields);
    }

    private SafeTask refreshTask = new SafeTask(null) {
        @Override
        public void execute() {
            // Removes the other queued posts of this same task, so several clearForm calls made
            // before it runs cause only one redraw.
            MzFormView.this.removeCallbacks(this);
            adapter.refreshVisibleCells();
            BaseCellView cellView = presenter.getEditor();
            // Only an active TextCellView editor gets the partial rebind below; any other editor,
            // or no editor, leads to a full notifyDataSetChanged.
            if (cellView != null && cellView instanceof TextCellView) {
                int count = layoutManager.getChildCount() - 1;
                int firstPosition = layoutManager.getPosition(layoutManager.getChildAt(0));
                int lastPosition = layoutManager.getPosition(layoutManager.getChildAt(count));
                FormCell cell = cellView.getCell();
                int index = form.indexOfCell(cell.getDataKey());
                // An editor whose data key is not in the form gives index -1, and then no item
                // notifications follow the visible-cell refresh.
                if (index > -1) {
                    // Rebinds the visible rows on both sides of the edited cell but not the cell
                    // itself, so the editing view is not rebound. For first 3, last 8 and index 5,
                    // rows 3–4 (count 2) and 6–8 (count 3) are rebound.
                    if (index >= firstPosition && index <= lastPosition) {
                        adapter.notifyItemRangeChanged(firstPosition, index - firstPosition);
                        adapter.notifyItemRangeChanged(index + 1, lastPosition - index);
                    } else {// 只显示可见部分的变更
                        adapter.notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1);
                    }
                }
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    };

    public void setGpsProvider(GpsProvider provider) {
        adapter.setGpsProvider(provider);
    }

}
