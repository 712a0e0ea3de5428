/*
 * Shows a table whose rows come from rowLabels and whose columns come from columnLabels, with
 * column 0 repeating the row label under the value field's title. Every other cell maps to one
 * record identified by its row and column labels. Records are created through the CellListener
 * with the header field set to the column label and the value field set to the row label, and the
 * cell value is stored under the column field's data key. setColumnLabels and setRowLabels must be
 * called before binding, since counts, keys and records all index into those lists.
 */
package app.grid2;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cell.GridLineDecoration;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import excel.InputField;
import excel.JcdcConfig;
import app.form3.AdjunctDataSource;

public class ListGridAdapter extends BaseGridAdapter {
    private JcdcConfig config;
    private List<String> rowLabels;
    private List<String> columnLabels;
    private final String columnKey;
    private final String rowKey;
    private final String defKey;
    private int valueType;
    /**
     * 如果{@code true}，行键要加上“.0”后缀。
     */
    private boolean numericKeys;

    public ListGridAdapter(Context context, JcdcConfig config) {
        super(context);
        this.config = config;
        rowLabels = new ArrayList<>();
        columnLabels = new ArrayList<>();
        columnKey = config.getHeaderField().getDataKey();
        rowKey = config.getValueField().getDataKey();
        defKey = config.getColField().getDataKey();
        valueType = 0;
        setAlternateColors(true);

        numericKeys = config.getValueField().isDouble();
    }

    private List<String> translateLabels(InputField inputField, List<String> labels) {
        List<String> ret = new ArrayList<>();
        // Labels found in the field's dictionary show as their item text. Labels not found, or all
        // labels when there is no dictionary, stay as they are.
        Dictionary dict = getLookup(inputField);
        if (dict != null) {
            for (String label : labels) {
                DictionaryItem one = dict.getItemByKey(label);
                ret.add(one != null ? one.toString() : label);
            }
        } else {
            ret.addAll(labels);
        }
        return ret;
    }

    @Override
    public String getCellText(int row, int col) {
        if (col == 0) {
            // Column 0 shows the row label itself and never reads a record.
            return rowLabels.get(row);
        }
        return super.getCellText(row, col);
    }

    /**
     * The fixed title goes before the given labels, in a copy of the list.
     */
    public void setColumnLabels(List<String> labels) {
        this.columnLabels = new ArrayList<>(labels);
        // 第一列要显示成固定值
        String value = config.getValueField().getTitle();
        // Makes the column count one more than the given labels, e.g. [A, B] becomes [title, A,
        // B].
        this.columnLabels.add(0, value);
    }

    @Override
    protected AdjunctDataSource createRecord(int row, int col) {
        String columnValue = columnLabels.get(col);
        String rowValue = rowLabels.get(row);

        HashMap<String, String> defaults = new HashMap<>();
        defaults.put(columnKey, columnValue);
        defaults.put(rowKey, rowValue);

        if (listener != null) {
            return listener.createRecord(config, defaults);
        } else {
            return null;
        }
    }

    @Override
    public View createGridView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);

        // Builds a single-row header whose span count is the label count, including the fixed
        // first title.
        List<String> labels = translateLabels(config.getHeaderField(), columnLabels);
        if (labels != null && !labels.isEmpty()) {
            StringListAdapter adapter = new StringListAdapter(context, labels);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, labels.size());

            if (recyclerView.getItemDecorationCount() > 0) {
                RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(0);
                if (decoration != null) {
                    recyclerView.removeItemDecoration(decoration);
                }
            }
            RecyclerView.ItemDecoration decoration = new GridLineDecoration(labels.size(), getColumnCount(),
                    getDividerColor(), getDividerWidth());
            recyclerView.addItemDecoration(decoration);

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            return recyclerView;
        } else {
            return null;
        }
    }

    @Override
    protected String makeKey(int row, int col) {
        String rowKey = rowLabels.get(row);
        // Example: row 3 and column A give 3.0-A when numericKeys is set, else 3-A. keyOf builds
        // the same row-column shape from a record's stored values for buildCache.
        rowKey = numericKeys ? rowKey + ".0" : rowKey;

        String colKey = columnLabels.get(col);
        return rowKey + "-" + colKey;
    }

    @Override
    protected String keyOf(AdjunctDataSource record) {
        return record.getValue(rowKey) + "-" + record.getValue(columnKey);
    }

    @Override
    public int getColumnCount() {
        return columnLabels.size();
    }

    @Override
    protected InputField getColumnDef(int row, int col) {
        return col == 0 ? config.getValueField() : config.getColField();
    }

    @Override
    protected int getCellType(int row, int col) {
        // Column 0 is not clickable. Other cells use valueType, which defaults to 0 and counts up
        // on click.
        return col == 0 ? -1 : valueType;
    }

    @Override
    public int getViewType(int row, int col) {
        return CELL_VIEW_TYPE_VALUE_VIEW;
    }

    @Override
    public int getRowCount() {
        return rowLabels.size();
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public void setRowLabels(List<String> labels) {
        // Keeps the caller's list rather than a copy, unlike setColumnLabels.
        this.rowLabels = labels;
    }
}
