/*
 * Names the table and fields that define one counting grid, plus up to three key/value filters
 * that restrict which rows are loaded. The map code selects the table. The table-name and row-id
 * fields place each row in a grid column and row, and the column name is the counted field.
 * buildWhereClause turns the filters into an SQL-style condition with quoted literals, and toKey
 * joins the primary key and field names into one comma-separated string.
 */
package app.counter;

import android.text.TextUtils;

import java.io.Serializable;

import app.db.DatabaseManager;
import app.db.FeatureLayer;

public class SelectionKey implements Serializable {
    private String mapCode;
    private String tableName;
    private String rowId;
    private String columnName;

    private String filterKey1, filterValue1;
    private String filterKey2, filterValue2;
    private String filterKey3, filterValue3;

    public SelectionKey(String map, String table, String id, String column) {
        mapCode = map;
        tableName = table;
        rowId = id;
        columnName = column;
    }

    /**
     * Builds a new key from the same field values instead of calling Object.clone, so no Cloneable
     * support is required.
     */
    @Override
    public SelectionKey clone() {
        SelectionKey obj = new SelectionKey(mapCode, tableName, rowId, columnName);
        obj.setFilter1(filterKey1, filterValue1);
        obj.setFilter2(filterKey2, filterValue2);
        obj.setFilter3(filterKey3, filterValue3);
        return obj;
    }

    /**
     * Falls back to "PK_UID" when the map's table is not found. For example, primary key "ID" with
     * fields LAYER, NUM and COUNT gives "ID,LAYER,NUM,COUNT".
     */
    public String toKey() {
        FeatureLayer title = DatabaseManager.getInstance().getTable(mapCode);
        return (title != null ? title.getPrimaryKey() : "PK_UID") + "," + tableName +
                "," + rowId + "," + columnName;
    }

    /**
     * For example, filter 1 ("A", "x") and filter 3 ("C", "1") with no filter 2 give "A='x' AND
     * C='1'".
     */
    public String buildWhereClause() {
        // Filters 2 and 3 are added only when their keys are set. A null key 1
        // yields "null=...".
        String term1 = filterKey1 + "=" + quoteLiteral(filterValue1);
        if (!TextUtils.isEmpty(filterKey2)) {
            term1 = term1 + " AND " + filterKey2 + "=" + quoteLiteral(filterValue2);
        }
        if (!TextUtils.isEmpty(filterKey3)) {
            term1 = term1 + " AND " + filterKey3 + "=" + quoteLiteral(filterValue3);
        }
        return term1;
    }

    /**
     * Doubles any single quote inside the value and wraps the result in quotes, so it's becomes
     * 'it''s'. A null value becomes the text 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public void setFilter1(String field1, String value1) {
        setFilterKey1(field1);
        setFilterValue1(value1);
    }

    public void setFilter2(String field2, String value2) {
        setFilterKey2(field2);
        setFilterValue2(value2);
    }

    public void setFilter3(String field3, String value3) {
        setFilterKey3(field3);
        setFilterValue3(value3);
    }

    public String getRowId() {
        return rowId;
    }

    public String getFilterKey1() {
        return filterKey1;
    }

    public String getFilterValue1() {
        return filterValue1;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getMapCode() {
        return mapCode;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFilterKey2() {
        return filterKey2;
    }

    public String getFilterValue2() {
        return filterValue2;
    }

    public String getFilterKey3() {
        return filterKey3;
    }

    public String getFilterValue3() {
        return filterValue3;
    }

    public void setFilterKey1(String filterKey1) {
        this.filterKey1 = filterKey1;
    }

    public void setFilterValue1(String filterValue1) {
        this.filterValue1 = filterValue1;
    }

    public void setFilterKey2(String filterKey2) {
        this.filterKey2 = filterKey2;
    }

    public void setFilterValue2(String filterValue2) {
        this.filterValue2 = filterValue2;
    }

    public void setFilterKey3(String filterKey3) {
        this.filterKey3 = filterKey3;
    }

    public void setFilterValue3(String filterValue3) {
        this.filterValue3 = filterValue3;
    }
}
