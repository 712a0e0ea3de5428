/*
 * Serializable description of the table and columns a tally grid reads and writes. TableModel uses
 * columnA as the key that picks a column group, columnB as the numeric value that picks a row,
 * columnC as the count kept in each cell, and the optional extra column to pick a child column
 * inside a group. The keyA/keyB pair filters loading and is written into new records, and when
 * keyC is set, keyD is written into its column. The children list supplies the child columns and
 * must be set before a TableModel is built from this object.
 */
package app.report.table;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import app.db.DatabaseManager;
import app.db.FeatureLayer;

public class ReportConfig implements Serializable {

    private String keyB;

    private String columnC;

    private String columnB;

    private String columnA;

    private String tableName;

    private String extraColumn;
    private String keyC;
    private String keyD;
    private String keyA;

    /**
     * TableModel and TableHeaderView read this list's size, so it must not be null once the grid
     * is built.
     */
    private List<TableHeaderItem> children;

    public List<TableHeaderItem> getChildren() {
        return children;
    }

    public void setChildren(List<TableHeaderItem> children) {
        this.children = children;
    }

    public ReportConfig(String tableName, String columnA, String columnB,
                        String columnC) {
        super();
        this.tableName = tableName;
        this.columnA = columnA;
        this.columnB = columnB;
        this.columnC = columnC;
    }

    /**
     * The copy shares the same children list object, so a change to that list shows through both
     * configs.
     */
    @Override
    public ReportConfig clone() {
        ReportConfig result = new ReportConfig(tableName, columnA, columnB,
                columnC);
        result.setKeyPair(keyA, keyB);
        result.extraColumn = extraColumn;
        result.setKeyPairAlt(keyC, keyD);
        result.setChildren(children);
        return result;
    }

    public String getColumnB() {
        return columnB;
    }


    public String getKeyA() {
        return keyA;
    }


    public String getKeyB() {
        return keyB;
    }

    /**
     * Builds a filter such as PLOT='7' from keyA and keyB, which TableModel passes to loadData;
     * unset keys appear as the text null.
     */
    public String toPairString() {
        return keyA + "='" + keyB + "'";
    }

    public String getColumnC() {
        return columnC;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnA() {
        return columnA;
    }

    public String getExtraColumn() {
        return extraColumn;
    }

    public String getKeyC() {
        return keyC;
    }


    public String getKeyD() {
        return keyD;
    }



    public void setExtraColumn(String extraColumn) {
        this.extraColumn = extraColumn;
    }

    public void setKeyA(String keyA) {
        this.keyA = keyA;
    }


    public void setKeyB(String keyB) {
        this.keyB = keyB;
    }


    public void setKeyC(String keyC) {
        this.keyC = keyC;
    }


    public void setKeyD(String keyD) {
        this.keyD = keyD;
    }

    /**
     * Column list for loading: the layer's primary key, or "PK_UID" when the table is unknown, then
     * columns A, B, C and the extra column only when it is non-empty.
     */
    public String buildKey() {
        FeatureLayer layer = DatabaseManager.getInstance().getTable(tableName);
        String result = layer != null ? layer.getPrimaryKey()
                : "PK_UID";
        // For an unknown table with columns DJ, SL, ZS and no extra column, the result is
        // "PK_UID,DJ,SL,ZS".
        StringBuilder buf = new StringBuilder();
        buf.append(result);
        buf.append(",");
        buf.append(columnA);
        buf.append(",");
        buf.append(columnB);
        buf.append(",");
        buf.append(columnC);

        if (!TextUtils.isEmpty(extraColumn)) {
            buf.append(",");
            buf.append(extraColumn);
        }

        return buf.toString();
    }

    /**
     * The same pair serves as the loading filter and as a fixed value on every new record.
     */
    public void setKeyPair(String keyA, String keyB) {
        setKeyA(keyA);
        setKeyB(keyB);
    }

    public void setKeyPairAlt(String keyC, String keyD) {
        setKeyC(keyC);
        setKeyD(keyD);
    }
}
