/*
 * Adapter for a grouped tally grid in which column 0 holds the row labels and each column label
 * gets a group of one column per child item of the ReportConfig. It wraps a TableModel for cell
 * data and a TableAdapter for layout. applyRange builds the row labels as a numeric range and the
 * column labels from a comma-separated list. The adapter draws a three-line header of group names,
 * child names and per-column totals, and registers itself as a CellListener on its model, so each
 * cell change recomputes that column's total.
 */
package app.report.table;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;
import java.util.List;

import app.callback.ViewClickHandler;
import app.celledit.CellListAdapter;
import app.celledit.CellTextProvider;
import app.counter.SeriesConfig;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import grid.CellRange;
import grid.GridListener;

public class TableHeaderView extends CellListAdapter implements CellListener {

    /**
     * Width in dp; the constructor scales it by density, so 60 at density 3.0 gives 180 pixels.
     */
    public final static int JINJIE_COLUMN_WIDTH = 60;
    private final ReportConfig config;

    public TableHeaderView(Context mContext, ReportConfig config) {
        super(mContext, new TableAdapter(mContext), new TableModel(mContext, config));
        this.config = config;

        TableAdapter adapter = (TableAdapter) getDataSource();
        adapter.setColumnWidth(0, (int) (mContext.getResources()
                .getDisplayMetrics().density * JINJIE_COLUMN_WIDTH));
        adapter.setTemplate(findTemplate(config));
    }

    /**
     * Inclusive range as text: 6, 12, 2 gives 6, 8, 10, 12, and a start above the end gives an
     * empty list; the step must be positive for the loop to end.
     */
    private List<String> buildRange(int start, int end, int step) {
        List<String> result = new ArrayList<>();
        for (int i = start; i <= end; i += step) {
            result.add(Integer.toString(i));
        }

        return result;
    }

    private FieldDefinition findTemplate(ReportConfig config) {
        FeatureLayer layer = DatabaseManager.getInstance().getTable(config.getTableName());
        return layer != null ? layer.findField(config.getColumnC()) : null;
    }

    /**
     * The result is 100 dp per child column in each group, plus 100 dp for the label column when
     * there is a group, scaled and capped at the screen width. For example, 3 children and 2
     * groups give 700 dp, which is 1400 px at density 2.0 and is cut to a 1080 px screen.
     */
    private int computeWidth(int horizontal) {
        int columns = Math.max(0, horizontal);
        int vertical = config.getChildren().size();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int nowidth = columns > 0 ? 100 : 0;
        int totalWidth = (vertical * 100 * columns) + nowidth;
        int width = (int) Math.min(metrics.widthPixels,  totalWidth * metrics.density);
        return width;
    }

    /**
     * String.split drops trailing empty pieces, so "a,b," gives two labels while "a,,b" keeps an
     * empty middle one.
     */
    private List<String> splitValues(String str) {
        List<String> dataList = new ArrayList<>();
        for (String item : str.split(",")) {
            dataList.add(item);
        }

        return dataList;
    }

    /**
     * The total-line cells, one per grid column; refreshCount writes into them, so fillRow must
     * build the header before any count refresh.
     */
    private TextView[] valueViews;
    private CellListener cellListener;

    private void buildHeader(LinearLayout container) {
        container.removeAllViews();
        container.setBackgroundColor(backgroundColor);
        container.setPadding(0, 0, dividerWidth, 0);
        final int columns = getDataSource().getColumnNum();

        valueViews = new TextView[columns];
        for (int j = 0; j < columns; j++) {
            TextView item = createCell(2, j, titleStyle, null);
            container.addView(item);
            valueViews[j] = item;
        }
    }


    /**
     * Shows the column's summed count, or blank when the sum is 0 or less.
     */
    private void refreshCount(int colPos) {
        int count = getModel().countCells(colPos);
        valueViews[colPos].setText(count > 0 ? Integer.toString(count) : "");
    }

    @Override
    public void setListener(GridListener listener) {
        TableModel data = getModel();
        if(data!=null){
            int columns = data.getColumnLabels().size();
            listener.onRowRemoved(computeWidth(columns));
        }
        super.setListener(listener);
    }

    /**
     * Row labels are set before column labels; the listener, when set, then gets the width for the
     * new group count.
     */
    public void setData(List<String> rowLabels, List<String> columnLabels) {
        initHighlight();
        setRowLabels(rowLabels);
        setColumnLabels(columnLabels);

        if(listener!=null){
            listener.onRowRemoved(computeWidth(columnLabels.size()));
        }
    }

    public void setRowLabels(List<String> rowLabels) {
        getModel().setRowLabels(rowLabels);
        dataSource.setRowCountAndCells(rowLabels.size());
    }

    public void applyRange(SeriesConfig settings) {
        if (settings.isInvalid()) {
            return;
        }

        setData(buildRange(settings.getStart(), settings.getEnd(), settings.getStep()),
                splitValues(settings.getLabels()));
    }

    /**
     * Each call adds another registration on the current model and removes none; setTextProvider
     * repeats the registration on any later model.
     */
    public void setCellListener(CellListener listener) {
        this.cellListener = listener;
        getModel().addListener(listener);
    }

    /**
     * The grid column count is labels × children + 1, so 2 labels and 3 children give 7; with no
     * children, the column count is left unchanged.
     */
    public void setColumnLabels(List<String> columnLabels){
        getModel().setColumnLabels(columnLabels);
        List<TableHeaderItem> all = config.getChildren();
        if(all!=null && all.size() > 0) {
            int num = columnLabels.size() * all.size() + 1;
            dataSource.setColumnCountAndCells(num);
        }
    }

    @Override
    public void onRowBound(DataRow row) {

    }

    @Override
    public void onCellChanged(String value, String text, CellRange pos) {
        refreshCount(pos.getColumn());
    }

    public TableModel getModel() {
        return (TableModel) super.getTextProvider();
    }

    /**
     * Column 0 holds the row labels, so totals start at column 1.
     */
    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        final int columns = getDataSource().getColumnNum();
        for(int i = 1; i < columns ; i++){
            refreshCount(i);
        }
    }

    @Override
    public LinearLayout.LayoutParams createColumnLayoutParams(int row, int column) {
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutparams.weight = 1;
        
        if(row==0 && column > 0){
            // a first-row header cell spans one group of child columns
            layoutparams.weight = config.getChildren().size();
        }

        layoutparams.setMargins(dividerWidth, 0, 0, 0);
        return layoutparams;
    }

    /**
     * Drops the first item of the base list; an empty list would make remove(0) throw.
     */
    @Override
    public List<CellRange> copyItems() {
        List<CellRange> columnData = super.copyItems();
        columnData.remove(0);

        return columnData;
    }

    @Override
    public void fillRow(LinearLayout container, ViewClickHandler clickHandler) {
        try {
            container.removeAllViews();
            View parent = LayoutInflater.from(container.getContext()).
                    inflate(R.layout.jian_chi_view_title_bar, container, true);

            LinearLayout line1 = parent.findViewById(R.id.sz_title_jian_chi_view);
            LinearLayout line2 = parent.findViewById(R.id.dclx_title_jian_chi_view);
            LinearLayout lineTotal = parent.findViewById(R.id.zs_sum_title_jian_chi_view);
            super.fillLayout(line1, 0, getModel().getColumnLabels().size() + 1, clickHandler);
            super.fillLayout(line2, 1, getDataSource().getColumnNum(), clickHandler);
            buildHeader(lineTotal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The stored external listener is registered before this adapter, so it is called first on
     * each change.
     */
    @Override
    public void setTextProvider(CellTextProvider textProvider) {
        super.setTextProvider(textProvider);
        TableModel model = (TableModel) textProvider;
        if(cellListener!=null) {
            model.addListener(cellListener);
        }
        model.addListener(this);
    }
}
