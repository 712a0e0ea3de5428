/*
 * Shows a grid whose rows come from an inclusive start/end/step number series and whose columns
 * come from a comma-separated label list, with an extra first column holding the row numbers. A
 * TableView builds the cells and a SelectionGridAdapter maps each cell to a cached data row, and
 * the overridden setDataSource and setTextProvider keep typed references to both.
 * setRowsAndColumns pushes rows and columns to the adapter and to the data source together, then
 * reports the computed width to the listener through onRowRemoved.
 */
package app.counter;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import app.celledit.CellListAdapter;
import app.celledit.CellTextProvider;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import grid.GridAdapter;
import grid.GridListener;

public class ConfigGridPanel extends CellListAdapter {
    /**
     * These fields have no initializers, so values assigned by the overridden setters while the
     * superclass constructor runs are not reset afterwards.
     */
    private TableView table;
    private SelectionGridAdapter adapter;
    private RowPreparer rowPreparer;

    /**
     * The range is inclusive: (4, 60, 2) gives "4", "6", … "60", which is 29 items. A step of zero
     * or less keeps start from passing end; setSeries rules this out through isInvalid.
     */
    private List<String> rangeList(int start, int end, int step) {
        List<String> items = new ArrayList<>();
        while (start <= end) {
            items.add(Integer.toString(start));
            start += step;
        }
        return items;
    }

    private FieldDefinition getFieldDefinition(SelectionKey config) {
        FeatureLayer title = DatabaseManager.getInstance().getTable(config.getMapCode());
        if (title != null) {
            return title.findField(config.getColumnName());
        }
        return null;
    }

    /**
     * The width in dp is 60 for the first column plus 160 for each further column, scaled by
     * density and capped at the screen width. For example, 4 columns at density 2 give (60 + 480)
     * * 2 = 1080 px.
     */
    private int calcWidth(int counts) {
        counts = Math.max(0, counts);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (counts > 0 ? 60 : 0) + 160 * (counts - 1);
        return (int) Math.min(dm.widthPixels, width * dm.density);
    }

    /**
     * String.split drops trailing empty strings, so "a,b," gives two labels, while "a,,b" keeps an
     * empty middle label.
     */
    private List<String> splitLabels(String labels) {
        List<String> items = new ArrayList<>();
        String[] pairs = labels.split(",");
        for (String pair : pairs) {
            items.add(pair);
        }
        return items;
    }

    /**
     * The preparer is also handed to the adapter, which runs it on each row it creates.
     */
    public void setRowPreparer(RowPreparer preparer) {
        rowPreparer = preparer;
        adapter.setRowListener(preparer);
    }

    @Override
    public void setDataSource(GridAdapter dataSource) {
        table = (TableView) dataSource;
        super.setDataSource(dataSource);
    }

    @Override
    public void setTextProvider(CellTextProvider textProvider) {
        adapter = (SelectionGridAdapter) textProvider;
        super.setTextProvider(textProvider);
    }

    /**
     * A series with any number that is zero or less, or with empty labels, is ignored, and the
     * current rows and columns stay in place.
     */
    public void setSeries(SeriesConfig config) {
        if (!config.isInvalid()) {
            setRowsAndColumns(rangeList(config.getStart(), config.getEnd(), config.getStep()),
                    splitLabels(config.getLabels()));
        }
    }

    /**
     * Inserts a fixed header label at index 0 of the caller's own list, so that list must be
     * modifiable. Its size afterwards includes the header column. The adapter stores this list as
     * its column keys.
     */
    public void setColumnLabels(List<String> titles) {
        titles.add(0, "径阶");
        adapter.setRowKeys(titles);
        int columns = titles.size();
        dataSource.setColumnCountAndCells(columns);
    }

    /**
     * The adapter stores the row keys as its titles. It uses them both as row-id lookup values and
     * as the text of column 0.
     */
    public void setRowKeys(List<String> keys) {
        adapter.setTitles(keys);
        int rows = keys.size();
        dataSource.setRowCountAndCells(rows);
    }

    /**
     * Rows are set before columns. The width is read from titles after setColumnLabels has
     * inserted the header, so the header column is counted.
     */
    public void setRowsAndColumns(List<String> keys, List<String> titles) {
        initHighlight();
        setRowKeys(keys);
        setColumnLabels(titles);
        if (listener != null) {
            listener.onRowRemoved(calcWidth(titles.size()));
        }
    }

    /**
     * Reports the current width to a new listener before registering it, so a listener attached
     * after the grid is filled still learns the width.
     */
    @Override
    public void setListener(GridListener listener) {
        if (adapter != null) {
            listener.onRowRemoved(calcWidth(adapter.getRowKeys().size()));
        }
        super.setListener(listener);
    }

    /**
     * The first column is fixed at 60 dp, and every cell gets the field definition of the
     * configured column. Any exception here is printed, and the panel is left as built up to that
     * point.
     */
    public ConfigGridPanel(Context context, SelectionKey config) {
        super(context, new TableView(context), new SelectionGridAdapter(context, config));
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = (int) (60 * dm.density);
            table.setColumnWidth(0, width);
            table.setDataSource(getFieldDefinition(config));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
