/*
 * Holds the cell data for the grouped tally grid, filing each DataRow under a grid column and grid
 * row derived from the record's own values. The column comes from the group key in columnA plus,
 * when an extra column is set, the child value; the row comes from the numeric columnB value
 * matched against the row labels. setRowLabels and setColumnLabels build these lookups and must
 * run before records are loaded or created. setData rebuilds the store, createData fills in a
 * record for an empty cell, and an edit that brings the count to zero or below removes the cell.
 */
package app.report.table;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class TableModel extends CellTextProvider{

    public static String FIELD_MZGUID ="MZGUID";
    private SparseArray<Integer> colIndexByValue;
    private HashMap<String, Integer> colIndex;
    private List<String> rowLabels;
    private ReportConfig config;
    private String tableName;
    private String colKey;
    private String valueKey;
    private NodeTree dictionary = null;

    /**
     * Maps grid column to grid row to record; a column with no records has no entry.
     */
    private SparseArray<SparseArray<DataRow>> cellsByPos;

    private List<String> columnLabels;

    private String rowKeyField;

    private HashMap<String, Integer> rowIndex;

    private int rowCount;

    private String headerField;
    private boolean hasGuid;

    private List<CellListener> listeners = new ArrayList<>();
    private String rowKeyField2;
    private String keyField3;

    /**
     * The children list must not be null; its size becomes rowCount, and each child's value maps
     * to its position within a group.
     */
    public TableModel(Context mContext, ReportConfig config) {
        super(mContext);

        this.config = config;
        this.tableName = config.getTableName();
        this.hasGuid = getLayerGuid(tableName) != null;

        this.colKey = config.getColumnA();
        this.valueKey = config.getColumnB();

        dictionary = loadDictionary(tableName, colKey);
        cellsByPos = new SparseArray<>();

        columnLabels = new ArrayList<>();
        this.rowKeyField = config.getExtraColumn();
        this.rowKeyField2 = config.getKeyC();
        this.keyField3 = config.getKeyD();
        this.headerField = config.getColumnC();

        List<TableHeaderItem> items = config.getChildren();
        rowCount = items.size();
        rowIndex = new HashMap<>();
        int index = 0;
        for(TableHeaderItem item : items){
            rowIndex.put(item.getValue(), index);
            index++;
        }
    }


    /**
     * computeRow yields the grid column and computeCol the grid row; if either throws on a value
     * it cannot map, nothing is stored.
     */
    private void storeCell(DataRow row){
        int col = computeRow(row);
        int rowPos = computeCol(row);
        
        SparseArray<DataRow> colSet = cellsByPos.get(col);
        if(colSet==null){
            colSet = new SparseArray<>();
            cellsByPos.put(col, colSet);
        }

        colSet.put(rowPos, row);
    }

    /**
     * The group index is multiplied by rowCount and the child index added when an extra column is
     * set, then 1 is added for the label column. With labels A,B, children x,y,z and a record of B
     * and y, the result is 1 × 3 + 1 + 1 = 5. An unknown value makes the lookup return null, and
     * the unboxing throws.
     */
    private int computeRow(DataRow row) {
        String key = row.getString(this.colKey);
        int col = colIndex.get(key);
        if(!TextUtils.isEmpty(rowKeyField)){
            col *= rowCount;
            key = row.getString(rowKeyField);
            col += rowIndex.get(key);
        }

        return col + 1;
    }

    private DataRow getCell(int col, int rowPos){
        SparseArray<DataRow> colset = cellsByPos.get(col);
        return colset!=null ? colset.get(rowPos) : null;
    }

    /**
     * Returns null when the table or field name is empty or unknown, and getDictText then yields
     * an empty string for every group.
     */
    private NodeTree loadDictionary(String table, String field) {
        FeatureLayer layer;
        FieldDefinition config;
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(field)
                || (layer = DatabaseManager.getInstance().getTable(table)) == null
                || (config = layer.findField(field)) == null) {
            return null;
        }

        return DatabaseManager.getInstance().getResultSetFor(config, "");
    }

    /**
     * Parses as a double and truncates toward zero, so "12.9" gives 12 and "-0.5" gives 0;
     * unparsable text prints a stack trace and gives 0.
     */
    private int parseIntSafe(String str) {
        int count = 0;
        try {
            count = (int) Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private Object getLayerGuid(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        FeatureLayer layer = DatabaseManager.getInstance().getTable(tableName);
        return layer != null ? layer.findField(FIELD_MZGUID) : null;
    }

    /**
     * Truncates the columnB value to an int and looks it up among the row labels, so 8.7 finds the
     * row labelled "8".
     */
    private int computeCol(DataRow row) {
        int value = (int)row.getDouble(valueKey);
        return colIndexByValue.get(value);
    }

    /**
     * With a duplicate label, the later index wins.
     */
    public void setColumnLabels(List<String> labels) {
        this.columnLabels = labels;
        colIndex = new HashMap<>();
        int index = 0;
        for (String val : labels) {
            colIndex.put(val, index);
            index++;
        }
    }

    /**
     * The cell is removed before the listeners run, so a total recomputed in a callback already
     * leaves it out.
     */
    @Override
    protected void onValueUpdated(String field, String value, DataRow row,
                                  CellRange item) {
        if(field.equalsIgnoreCase(headerField)){
            int val = parseIntSafe(value);
            if(val <= 0){
                removeCell(item);
            }
        }
        if(listeners!=null) {
            for (CellListener listen : listeners) {
                listen.onCellChanged(field, value, item);
            }
        }
    }

    /**
     * Reverses storeCell's mapping: grid column 5 with 3 children gives group (5-1)/3 = 1 and
     * child (5-1)%3 = 1, and the grid row picks the row label for columnB. A rowCount of 0 makes
     * the division throw.
     */
    @Override
    public DataRow createData(CellRange item) {
        int col = item.getRow();
        int row = item.getColumn();

        DataRow dataRow = new DataRow(tableName);

        String value1 = columnLabels.get((row-1)/rowCount);
        String value2 = rowLabels.get(col);

        dataRow.setValue(colKey, value1);
        dataRow.setValue(valueKey, value2);

        if(!TextUtils.isEmpty(rowKeyField)){
            String value = config.getChildren().get((row - 1) % (rowCount)).getValue();
            dataRow.setValue(rowKeyField, value);
        }

        if(!TextUtils.isEmpty(rowKeyField2)){
            dataRow.setValue(rowKeyField2, keyField3);
        }

        dataRow.setValue(config.getKeyA(), config.getKeyB());

        if(hasGuid){
            dataRow.setValue(FIELD_MZGUID, UUID.randomUUID().toString());
        }

        if(listeners!=null) {
            for (CellListener listen : listeners) {
                listen.onRowBound(dataRow);
            }
        }

        // Storing recomputes the position from the values just set, so the new record lands in the
        // cell that asked for it.
        storeCell(dataRow);

        return dataRow;
    }

    @Override
    public String getText(CellRange item) {
        if (item.getColumn() == 0) {
            return rowLabels.get(item.getRow());
        }

        return super.getText(item);
    }

    @Override
    public String getFormattedText(CellRange item) {
        if (item.getColumn() == 0) {
            return rowLabels.get(item.getRow());
        }

        return super.getFormattedText(item);
    }

    @Override
    public CellTag prepareItem(CellTag config) {
        return null;
    }

    @Override
    public void setData(ArrayList<DataRow> dataList) {
        cellsByPos.clear();
        for (DataRow record : dataList) {
            try {
                // An unmappable record throws before anything is stored and is skipped.
                storeCell(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads with the keyA/keyB filter and the buildKey column list; an exception is printed and
     * not passed on.
     */
    @Override
    public void setDataListener(ListDataSource.DataLoadListener mDataLoadListener) {
        try {
            loadData(config.getTableName(), config.toPairString(), config.buildKey(), mDataLoadListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getCellText(int col, int row) {
        String label = "";
        try {
            if (col == 0) {
                if (row == 0) {
                    label = "径阶";
                } else{
                    label = getDictText(columnLabels.get(row - 1));
                }
            } else if (col == 1) {
                if (row != 0) {
                    label = config.getChildren().get((row - 1) % (rowCount)).getLabel();
                }
            } else if (col == 2) {
                if (row == 0) {
                    label = "合计";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return label;
    }

    @Override
    public DataRow findData(CellRange position) {
        return getCell(position.getColumn(), position.getRow());
    }

    /**
     * Takes the record out of the store and returns it after calling canDelete on it, or returns
     * null for an empty cell.
     */
    public DataRow removeCell(CellRange item) {
        int col = item.getColumn();
        int row = item.getRow();

        SparseArray<DataRow> colset = cellsByPos.get(col);
        if(colset!=null) {
            DataRow result = colset.get(row);
            if (result != null) {
                colset.remove(row);
                result.canDelete();
                return result;
            }
        }

        return null;
    }

    /**
     * Summing cells that hold 2 and 3 gives 5; a column with no records gives 0.
     */
    public int countCells(int colPos) {
        SparseArray<DataRow> collect = cellsByPos.get(colPos);
        if(collect!=null){
            int count = 0;
            int len = collect.size();
            for (int i = 0; i < len; i++) {
                DataRow row = collect.valueAt(i);
                count += row.getInt(headerField);
            }

            return count;
        }

        return 0;
    }

    /**
     * A non-numeric label maps as value 0, and with duplicate values the later index wins.
     */
    public void setRowLabels(List<String> labels) {
        this.rowLabels = labels;
        this.colIndexByValue = new SparseArray<>();
        int index = 0;
        for (String val : labels) {
            colIndexByValue.put(parseIntSafe(val), index);
            index++;
        }
    }

    private String getDictText(String index) {
        return dictionary != null ? dictionary.getNameByCode(index) : "";
    }

    /**
     * The same listener may be added more than once and is then called once per registration.
     */
    public void addListener(CellListener listener) {
        listeners.add(listener);
    }

    public List<String> getColumnLabels() {
        return columnLabels;
    }
}
