/*
 * Supplies cell text and data rows for the counting grid. Column keys are layer codes and row
 * titles are row-id values, so each cell maps to at most one DataRow. Loaded rows are cached first
 * by the value of the table-name field and then by row-id text, and findData, createData and
 * removeRow all look rows up by the cell's column key and row title. New rows get the configured
 * filter values and, when the table has an MZGUID field, a random GUID. Setting the counted field
 * to zero or less removes the cell's row from the cache.
 */
package app.counter;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.celledit.CellTag;
import app.celledit.CellTextProvider;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import com.draderio.mapzone.mzlistview_new.ListDataSource;
import data.dict.NodeTree;
import grid.CellRange;

public class SelectionGridAdapter extends CellTextProvider {
    public static String FIELD_MZGUID = "MZGUID";

    private RowPreparer rowListener;
    private SelectionKey config;
    /**
     * Maps each layer code to its group of rows, keyed by normalised row id. setData replaces the
     * whole cache.
     */
    private Map<String, CacheGroup> cache;
    /**
     * keys is indexed by grid column and titles by grid row. Both setters store the caller's list
     * itself rather than a copy.
     */
    private List<String> keys;
    private List<String> titles;
    private String mapCode;
    /**
     * True when the map's table defines an MZGUID field. This is checked once, in the constructor.
     */
    private boolean hasGuid;
    private String tableName;
    private String rowId;
    private String columnName;

    private String filterKey2, filterValue2;
    private String filterKey3, filterValue3;

    /**
     * Code tree for the table-name field, used only to turn layer codes into display names. It is
     * null when it could not be loaded.
     */
    private NodeTree dataLayer = null;

    /**
     * Adds the row to the group for its layer code, creating the group on first use. A later row
     * with the same layer code and row id replaces the earlier one.
     */
    private void cacheRow(DataRow row) {
        String layerCode = row.getString(tableName);
        CacheGroup group = cache.get(layerCode);
        if (group == null) {
            group = new CacheGroup(layerCode, lookupLayerName(layerCode));
            cache.put(layerCode, group);
        }
        group.putRow(getRowIdText(row), row);
    }

    /**
     * The column picks the layer group and the row picks the row id. Returns null when that column
     * has no cached rows.
     */
    private DataRow getRowAt(int col, int row) {
        CacheGroup group = getCacheGroup(keys.get(col));
        if (group != null) {
            return group.getRow(titles.get(row));
        }
        return null;
    }

    /**
     * Any text that is not a base-10 integer, including null, "" and "1.5", yields 0.
     */
    private int parseIntSafe(String val) {
        int amount;
        try {
            amount = Integer.parseInt(val, 10);
        } catch (Exception ex) {
            ex.printStackTrace();
            amount = 0;
        }
        return amount;
    }

    /**
     * Strips a trailing ".0" so that a row id stored as a decimal, such as "12.0", matches the
     * integer row key "12". A bare ".0" is left unchanged.
     */
    private String getRowIdText(DataRow row) {
        String key = row.getString(rowId);
        if (key.length() > 2 && key.endsWith(".0")) {
            key = key.substring(0, key.length() - 2);
        }
        return key;
    }

    /**
     * Returns the MZGUID field definition. Returns null for an empty code or for a table that is
     * not found.
     */
    private Object getGuid(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        FeatureLayer title = DatabaseManager.getInstance().getTable(code);
        return title != null ? title.findField(FIELD_MZGUID) : null;
    }

    /**
     * Entering 0, a negative number or any non-integer in the counted column drops that cell's row
     * from the cache. Changes to other fields are ignored.
     */
    @Override
    protected void onValueUpdated(String field, String value, DataRow record, CellRange target) {
        if (field.equalsIgnoreCase(columnName) && parseIntSafe(value) <= 0) {
            removeRow(target);
        }
    }

    /**
     * Loads the result set of the named field of the map's table as a code tree. Returns null for
     * empty arguments or for a missing table or field.
     */
    private NodeTree loadLayer(String mapCode, String layerName) {
        if (TextUtils.isEmpty(mapCode) || TextUtils.isEmpty(layerName)) {
            return null;
        }
        FeatureLayer title = DatabaseManager.getInstance().getTable(mapCode);
        if (title != null) {
            FieldDefinition selected = title.findField(layerName);
            if (selected != null) {
                return DatabaseManager.getInstance().getResultSetFor(selected, "");
            }
        }
        return null;
    }

    /**
     * The cell's column gives the layer code and its row gives the row id, the same mapping
     * findData uses. Once cached, the created row is therefore found again at that cell.
     */
    @Override
    public DataRow createData(CellRange cell) {
        int col = cell.getRow();
        int row = cell.getColumn();
        String layerCode = keys.get(row);

        String recordId = titles.get(col);
        DataRow item = new DataRow(mapCode);
        item.setValue(tableName, layerCode);
        item.setValue(rowId, recordId);
        // Filters 2 and 3 are copied only when their keys are set, the same condition
        // buildWhereClause uses, so the new row carries the values the load query filters on.
        if (!TextUtils.isEmpty(filterKey2)) {
            item.setValue(filterKey2, filterValue2);
        }
        if (!TextUtils.isEmpty(filterKey3)) {
            item.setValue(filterKey3, filterValue3);
        }
        item.setValue(config.getFilterKey1(), config.getFilterValue1());
        if (hasGuid) {
            item.setValue(FIELD_MZGUID, UUID.randomUUID().toString());
        }
        // The preparer runs after all defaults are set, so it can override any of them. It runs
        // before cacheRow reads the layer code and row id, so its changes decide where the row is
        // cached.
        if (rowListener != null) {
            rowListener.prepare(item);
        }
        cacheRow(item);
        return item;
    }

    @Override
    public CellTag prepareItem(CellTag item) {
        return null;
    }

    /**
     * Column 0 shows the row key itself; all other columns defer to the base provider.
     */
    @Override
    public String getText(CellRange cell) {
        if (cell.getColumn() == 0) {
            return titles.get(cell.getRow());
        }
        return super.getText(cell);
    }

    @Override
    public String getFormattedText(CellRange cell) {
        if (cell.getColumn() == 0) {
            return titles.get(cell.getRow());
        }
        return super.getFormattedText(cell);
    }

    public List<String> getRowKeys() {
        return keys;
    }

    /**
     * Rebuilds the cache from scratch. When several rows share a layer code and row id, only the
     * last one is kept.
     */
    @Override
    public void setData(ArrayList<DataRow> rows) {
        cache.clear();
        for (DataRow row : rows) {
            cacheRow(row);
        }
    }

    /**
     * Removes and returns the row at the cell, or returns null if the cell has none. The cell's
     * column selects the layer code and its row selects the row id.
     */
    public DataRow removeRow(CellRange target) {
        CacheGroup group = getCacheGroup(keys.get(target.getColumn()));
        if (group != null) {
            DataRow data = group.removeRow(titles.get(target.getRow()));
            if (data != null) {
                data.isDirty();
            }
            return data;
        }
        return null;
    }

    private String lookupLayerName(String layerId) {
        return dataLayer != null ? dataLayer.getNameByCode(layerId) : "";
    }

    private CacheGroup getCacheGroup(String layerId) {
        return cache.get(layerId);
    }

    @Override
    public DataRow findData(CellRange cell) {
        return getRowAt(cell.getColumn(), cell.getRow());
    }

    /**
     * Registering a listener starts a load using the map code, the where clause built from the
     * key's filters, and the key string from toKey.
     */
    @Override
    public void setDataListener(ListDataSource.DataLoadListener listener) {
        loadData(config.getMapCode(), config.buildWhereClause(), config.toKey(), listener);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setRowListener(RowPreparer rowListener) {
        this.rowListener = rowListener;
    }

    /**
     * Column 0 returns the first column key unchanged. Other columns show the dictionary name of
     * their layer code, or "" when no dictionary was loaded.
     */
    @Override
    public String getLegacyText(int col) {
        return col == 0 ? keys.get(0) : lookupLayerName(keys.get(col));
    }

    /**
     * Most settings are copied once here. Filter 1, the where clause and the load key are read
     * from config each time they are used.
     */
    public SelectionGridAdapter(Context context, SelectionKey config) {
        super(context);
        this.config = config;
        this.mapCode = config.getMapCode();
        hasGuid = getGuid(this.mapCode) != null;
        this.tableName = config.getTableName();
        this.rowId = config.getRowId();
        dataLayer = loadLayer(mapCode, tableName);
        cache = new HashMap<>();
        keys = new ArrayList<>();
        filterKey2 = config.getFilterKey2();
        filterValue2 = config.getFilterValue2();
        filterKey3 = config.getFilterKey3();
        filterValue3 = config.getFilterValue3();
        columnName = config.getColumnName();
    }

    public void setRowKeys(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Rows of one layer code, keyed by normalised row-id text.
     */
    private static class CacheGroup {
        private String key;
        private String layerName;
        private Map<String, DataRow> rowsByKey;

        public CacheGroup(String key, String layerName) {
            this.key = key;
            this.layerName = layerName;
            this.rowsByKey = new HashMap<>();
        }

        public DataRow removeRow(String rowKey) {
            return rowsByKey.remove(rowKey);
        }

        public DataRow getRow(String rowKey) {
            return rowsByKey.get(rowKey);
        }

        public void putRow(String rowKey, DataRow data) {
            rowsByKey.put(rowKey, data);
        }
    }
}
