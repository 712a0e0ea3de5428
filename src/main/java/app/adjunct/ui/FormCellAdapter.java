/*
 * Adapts a form's visible cells to RecyclerView rows, building a cell view for each type and
 * filling it from the current row data. setForm takes the form's cells and filters out hidden ones
 * into visibleCells, which every position-based method reads. getItemViewType packs the cell type,
 * a 4-bit style and, for custom cell types, a position index into one int, and onCreateViewHolder
 * unpacks it to choose between the custom factory and CellFactory. onBindViewHolder lets custom
 * views bind themselves; for other cells it applies shared state, restores pending edit focus,
 * then does type-specific binding, while option clicks come back through onClick.
 */
package app.adjunct.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dataclass.FormStyleConfig;
import app.dictionary.FieldResolver;
import app.form.FormPresenter;
import app.form.contract.FormView;
import app.form3.AdjunctDataSource;
import app.form3.FieldValue;
import app.form3.FormCell;
import app.form3.FormCellManager;
import app.form3.ViewValueHandler;
import app.util.AsyncLog;
import com.lorvetec.common.formview.view.BaseCellView;
import com.lorvetec.common.formview.view.CellFactory;
import com.lorvetec.common.formview.view.CreateFieldCellView;
import com.lorvetec.common.formview.view.DictMultiSelectView;
import com.lorvetec.common.formview.view.DictSingleSelectView;
import com.lorvetec.common.formview.view.DictionaryCell;
import com.lorvetec.common.formview.view.DateCellView;
import com.lorvetec.common.formview.view.DynamicBarCallback;
import com.lorvetec.common.formview.view.DynamicSplitBarCell;
import com.lorvetec.common.formview.view.AdjunctView;
import com.lorvetec.common.formview.view.FormCallback;
import com.lorvetec.common.formview.view.GpsCellView;
import com.lorvetec.common.formview.view.NumberCellView;
import com.lorvetec.common.formview.view.SwitchCell;
import com.lorvetec.common.formview.view.TemplateDictionaryCell;
import com.lorvetec.common.formview.view.TemplateTextCellView;
import com.lorvetec.common.formview.view.TextCellView;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;

import form.model.GpsProvider;
import form.parser.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单单元格列表适配器
 */
public class FormCellAdapter extends RecyclerView.Adapter<FormCellAdapter.CellViewHolder> implements View.OnClickListener {

    class CellViewHolder extends RecyclerView.ViewHolder {
        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Custom views get view types from this value upward, one per position, so each custom cell
     * has its own view type and never shares a recycled view with another position.
     */
    private static int CUSTOM_VIEW_BASE = 1000;

    private Context context;
    private FormCallback customCellFactory;
    private GpsProvider gpsProvider;
    private FieldResolver valueProvider;
    private ViewValueHandler clickListener;
    private AdjunctDataSource rowData;
    private FormView formController;
    private FormCellManager form;
    private DynamicBarCallback cellEventListener;
    private List<String> errorFieldNames;

    private FormPresenter presenter;
    /**
     * The cell that is waiting to receive edit focus after a rebind, and the view last bound to
     * it.
     */
    private FormCell focusedCell;
    private BaseCellView focusedView;



    /**
     * When the presenter hands over a cell, that cell becomes the pending focus target, and if it
     * is the cell being bound, an edit request is posted to this view. When nothing is handed
     * over, a later bind of the pending cell only moves the target to the new view.
     */
    private void trackFocus(final FormCell cell, BaseCellView view) {
        // 数据重新绑定后, 恢复待编辑单元格的焦点
        FormCell taken = presenter.takeCurrentCell();
        if (taken == null) {
            if (focusedCell != null && focusedCell.equals(cell)) {
                focusedView = view;
            }
        } else {
            focusedCell = taken;
            focusedView = view;
            if (taken.equals(cell)) {
                // The post lets binding finish first. By then the view may have been rebound, so
                // the request fires only if the view still holds the pending cell, and the pending
                // state is then cleared.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        FormCell bound = focusedView.getCell();
                        if (focusedCell != null && focusedCell.equals(bound)) {
                            focusedView.onEditRequest();
                            focusedCell = null;
                            focusedView = null;
                        }
                    }
                });
            }
        }
    }

    public FormCellAdapter(Context context, FormCallback customCellFactory, FormView formController, FormPresenter presenter) {
        this.context = context;
        this.customCellFactory = customCellFactory;
        this.formController = formController;
        this.allCells = new ArrayList<>();
        this.errorFieldNames = new ArrayList<>();
        this.visibleCells = new ArrayList<>();
        this.presenter = presenter;
    }

    private TextView createErrorView() {
        TextView view = new TextView(context);
        view.setText("自定义View 构建失败");
        float scale = context.getResources().getDisplayMetrics().density;
        view.setPadding((int) (16 * scale), 0, 0, 0);
        view.setGravity(Gravity.CENTER);
        // -1 is MATCH_PARENT, and the height is 48 dp converted to pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, (int) (48 * scale)));
        view.setTextColor(0xAAFA5A5A);
        return view;
    }

    private boolean isErrorField(FormCell cell) {
        String key = cell.getDataKey();
        // The data key is lowercased before lookup, so only lowercase entries in errorFieldNames
        // match; a null list means there are no error fields.
        return errorFieldNames != null ? errorFieldNames.contains(key.toLowerCase()) : false;
    }

    /**
     * FormCell占位, 用于表示自定义View, 适配器会按照FormCell维护
     * 在创建View的过程中可以定制不同style的自定义View
     * 在页面内可用多种style的自定义View
     */
    @Override
    public int getItemViewType(int position) {
        // Because + binds tighter than <<, the index stored below is (position + 1) << 20. Only
        // style values 0 to 15 and the low 12 bits of position + 1 survive the masks.
        FormCell cell = visibleCells.get(position);
        // 类型17为自定义View
        int type = cell.getType() == FormCell.CELL_TYPE_CUSTOM_VIEW ? CUSTOM_VIEW_BASE + position : cell.getType();
        // 取出style, 基于0x000f0000
        type = type | ((cell.getStyle() << 16) & 0x000f0000);
        // 高12位用来传递索引
        if (cell.isCustomCellType()) {
            // 索引+1 后叠加到高12位
            type = type | ((position + 1 << 20) & 0xfff00000);
        }
        // For example, a custom view at position 3 with style 2 gives 1003 | (2 << 16) = 132075. A
        // custom cell type of type 5 and style 1 at position 4 gives 5 | 0x10000 | (5 << 20) =
        // 5308421, which decodes back to base 5, style 1 and left index 5.
        return type;
    }

    @Override
    public void onBindViewHolder(final CellViewHolder holder, int position) {
        FormCell cell = visibleCells.get(position);
        // Custom views skip all of the shared setup below.
        if (cell.getType() == FormCell.CELL_TYPE_CUSTOM_VIEW) {
            // 由自定义View自行绑定数据
            customCellFactory.bindCellView(holder.itemView, cell, rowData);
            return;
        }
        BaseCellView view = (BaseCellView) holder.itemView;
        view.setFormId(form.getTitle());
        view.setReadonly(formController.getForm().isModified());
        view.setErrorViewVisiblity(View.GONE);
        view.setIsErrorField(isErrorField(cell));
        view.setCell(cell);
        view.showOptions(cell.getDependencies(), this);
        trackFocus(cell, view);
        // Without row data, every key reads as an empty string.
        String value = rowData != null ? rowData.getValue(cell.getDataKey()) : "";
        if (FormStyleConfig.IS_DEBUG) {
            AsyncLog.logInfo(String.format("onBindViewHolder: %s = %s dataRow=%s", cell.getDataKey(), value, rowData));
        }
        int type = cell.getType();
        view.onRecycle(); // 做一次复位
        // Each case casts the view to the class its type uses; a type with no case gets only the
        // shared setup above.
        switch (type) {
        case 2:
        case 3:
            NumberCellView numCell = (NumberCellView) view;
            view.setValue(ThemeUtil.parseValue(value));
            numCell.setRangeRule(cell.getRange());
            break;
        case 0:
            TextCellView textCell = (TextCellView) view;
            // 取出常用值选项
            textCell.setCommonValues(form.getOptions(cell.getValue()));
            view.setValue(value);
            break;
        case 11:
            DateCellView dateCell = (DateCellView) view;
            // The date cell also reads the value under the cell's second data key; both values are
            // empty without row data.
            String key2Value = rowData != null ? rowData.getValue(cell.getDataKey2()) : "";
            dateCell.setValueStrings(value, key2Value);
            break;
        case 5:
            DictionaryCell dict = (DictionaryCell) view;
            dict.bind(value, valueProvider, rowData);
            break;
        case 8:
        case 9:
        case 10:
            view.setValue(value);
            break;
        case 7:
            GpsCellView gpsView = (GpsCellView) view;
            String lon = "";
            String alt = "";
            // The values under the second data key and, if one is set, the third go with the first
            // value into updateDisplay; without row data or a third key they stay empty strings.
            if (rowData != null) {
                lon = rowData.getValue(cell.getDataKey2());
                if (!TextUtils.isEmpty(cell.getDataKey3())) {
                    alt = rowData.getValue(cell.getDataKey3());
                }
            }
            gpsView.setShowDecimals(cell.getShowDecimals()); // 用于界面展示
            gpsView.setSaveDecimals(cell.getSaveDecimals()); // 用于数据存储
            gpsView.setGpsProvider(gpsProvider);
            gpsView.updateDisplay(value, lon, alt);
            break;
        case 6:
            DictSingleSelectView singleSelectView = (DictSingleSelectView) view;
            singleSelectView.init(value, valueProvider, rowData);
            break;
        case 4:
            SwitchCell switchCell = (SwitchCell) view;
            switchCell.bindDictionary(valueProvider, value);
            break;
        case 15:
            DictMultiSelectView multiSelect = (DictMultiSelectView) view;
            multiSelect.bind(rowData, valueProvider);
            break;
        case 1:
            TemplateTextCellView tempCell = (TemplateTextCellView) view;
            tempCell.setTemplates(form.getCellRule(cell.getTag()));
            tempCell.setValue(value);
            break;
        case 101:
            TemplateDictionaryCell tempDict = (TemplateDictionaryCell) view;
            tempDict.bindTemplate(value, formController, cellEventListener);
            break;
        case 100:
            CreateFieldCellView cfView = (CreateFieldCellView) view;
            cfView.setDependencies(formController, cellEventListener);
            break;
        case 102:
            DynamicSplitBarCell bar = (DynamicSplitBarCell) view;
            bar.bindListener(cellEventListener);
            break;
        case 18:
            AdjunctView adjunctView = (AdjunctView) view;
            AdjunctSettings camera = form.getAdjunctSettings();
            adjunctView.bindData(rowData, camera);
            break;
        }
        // onDetach is called for every non-custom cell once its type-specific binding is done.
        view.onDetach();
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Unpacks what getItemViewType packed: the low 16 bits hold the base type, bits 16 to 19
        // the style, and bits 20 to 31 the position + 1 of a custom cell type, or 0 when there is
        // none.
        int base = viewType & 0x000ffff;
        // 提取style
        int style = (viewType & 0x000f0000) >> 16;
        // 取出高12位的索引值
        int leftIndex = (viewType & 0xfff00000) >> 20;
        // 自定义View的类型从1000开始（减去基准值，得到索引）
        // 自定义视图
        if (base >= CUSTOM_VIEW_BASE) {
            // Subtracting 1000 recovers the position, because custom types are 1000 + position; a
            // null from the factory is replaced by a placeholder text view.
            FormCell cell = visibleCells.get(base - CUSTOM_VIEW_BASE);
            view = customCellFactory.createCellView(context, parent, cell);
            if (view == null) {
                view = createErrorView();
            }
        } else { // Form有默认的几种样式，参考FormCell
            int cellType = 0;
            // For a custom cell type, the cell at leftIndex - 1 lets the factory choose the
            // cellType passed to CellFactory; otherwise 0 is passed.
            if (leftIndex != 0) {
                FormCell leftCell = visibleCells.get(leftIndex - 1);
                cellType = customCellFactory.getCellType(context, leftCell);
            }

            BaseCellView bcv = CellFactory.createCell(this.context, base, style, cellType);
            view = bcv;
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            bcv.setCellViewListen(customCellFactory);
            bcv.setPresenter(presenter);
        }
        return new CellViewHolder(view);
    }

    private List<FormCell> allCells;
    private List<FormCell> visibleCells;

    /**
     * Rebuilds visibleCells from allCells, skipping hidden cells and keeping their order. It does
     * not notify the RecyclerView, so the caller must request a redraw afterwards.
     */
    public void refreshVisibleCells() {
        // Cells added to the form after it was built (the data-class bar, dynamic fields) take
        // the form's style too.
        if (form != null) {
            form.setConfig(form.getConfig());
        }
        List<FormCell> ret = new ArrayList<>();
        if (allCells != null) {
            for (FormCell cell : allCells) {
                if (!cell.isHidden()) {
                    ret.add(cell);
                }
            }
        }
        visibleCells = ret;
    }


    @Override
    public void onClick(View v) {
        // The clicked view's tag must be a FieldValue or null; views that were given this adapter
        // in showOptions route their clicks here.
        FieldValue fieldObj = (FieldValue) v.getTag();
        if (clickListener != null) {
            clickListener.handle(v, fieldObj);
        }
    }

    /**
     * A null form leaves the previous cells in place.
     */
    public void setForm(FormCellManager form) {
        this.form = form;
        if (form != null) {
            allCells = form.getCells();
            refreshVisibleCells();
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the visible cells, as of the last refreshVisibleCells.
        return visibleCells.size();
    }

    public FieldResolver getValueProvider() {
        return valueProvider;
    }

    public void setClickListener(ViewValueHandler clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The new row data takes effect on the next bind; nothing is redrawn here.
     */
    public void setRowData(AdjunctDataSource rowData) {
        this.rowData = rowData;
    }

    public void setValueProvider(FieldResolver valueProvider) {
        this.valueProvider = valueProvider;
    }



    public void setCellEventListener(DynamicBarCallback cellEventListener) {
        this.cellEventListener = cellEventListener;
    }

    public void setErrorFieldNames(List<String> errorFieldNames) {
        this.errorFieldNames = errorFieldNames;
    }

    public void setGpsProvider(GpsProvider gpsProvider) {
        this.gpsProvider = gpsProvider;
    }
}
