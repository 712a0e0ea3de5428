/*
 * Represents one table or spatial layer by its name, primary key, geometry type and TableSchema,
 * which also serves as its ConfigKeys. Field lookups are passed to the TableSchema. Query methods
 * build SQL text and run it on the RemoteService that AppContext returns. Row reads are assembled
 * in a fixed order: the base SELECT from AppContext.createQuery, then the WHERE from buildFilter,
 * then ORDER BY, then LIMIT and OFFSET.
 */
package app.db;

import android.text.TextUtils;
import android.util.Log;

import api.RemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureLayer {
    /**
     * Comma-separated upper-case column names that getVisibleFields hides. It starts as "", which
     * hides no named column.
     */
    public String excludedFields;
    private String layerName;
    private ConfigKeys configKeys;
    private TableSchema table;
    private String primaryKey;
    private String shapeType;

    /**
     * @param layerName  表名
     * @param primaryKey 主键字段
     * @param shapeType  几何类型，非空间表为空
     * @param table      表定义，同为图层的配置
     */
    public FeatureLayer(String layerName, String primaryKey, String shapeType, TableSchema table) {
        this.excludedFields = "";
        this.layerName = layerName;
        this.primaryKey = primaryKey;
        this.shapeType = shapeType;
        this.table = table;
        // The same TableSchema object doubles as the configuration. The assignment compiles only
        // because TableSchema is a ConfigKeys subtype, and a null table leaves both fields null.
        this.configKeys = table;
    }

    public String getLayerName() {
        return this.layerName;
    }

    /** The layer's settings from its configuration, or null when it has none. */
    public ConfigKeys getConfigKeys() {
        return configKeys;
    }

    public RemoteService getFeatureSource() {
        return AppContext.getInstance().getDatabase();
    }

    public FieldDefinition getField(String fieldName) {
        return this.getTable().findField(fieldName);
    }

    public FieldDefinition findField(String fieldName) {
        return this.getTable().findField(fieldName);
    }

    public ArrayList<FieldDefinition> getFields() {
        return this.getTable().getFields();
    }

    public TableSchema getTable() {
        return table;
    }

    public String getFieldNameList(boolean quoted) {
        final StringBuilder list = new StringBuilder();
        final ArrayList<FieldDefinition> columns = this.getTable().getFields();
        // Example: columns ID and NAME give "[ID],[NAME]" when quoted and "ID,NAME" otherwise. No
        // columns give "".
        for (int i = 0; i < columns.size(); ++i) {
            if (i != 0) {
                list.append(",");
            }
            if (quoted) {
                list.append("[");
            }
            list.append(columns.get(i).name);
            if (quoted) {
                list.append("]");
            }
        }
        return list.toString();
    }

    public String getSqlText() {
        final AppContext context = AppContext.getInstance();
        return context.createQuery(this).getSql();
    }

    public ArrayList<FieldDefinition> getVisibleFields() {
        final ArrayList<FieldDefinition> list = new ArrayList<FieldDefinition>();
        final ArrayList<FieldDefinition> columns = this.getTable().getFields();
        final int count = columns.size();
        // Column names are upper-cased before the lookup but excludedFields is not, so its entries
        // must already be upper case. With "ID,SHAPE", columns named id or Shape are hidden.
        final List<String> names = Arrays.asList(this.excludedFields.split(","));
        for (int i = 0; i < count; ++i) {
            if (names.contains(columns.get(i).name.toUpperCase())) {
                continue;
            }
            list.add(columns.get(i));
        }
        return list;
    }

    public int countByFilter(String filter) {
        RowSet rows = getFeatureSource().query("SELECT COUNT(*) FROM [" + layerName + "]" + buildFilter(filter));
        // The count is read from the first row, under the first column's reported name. Example
        // SQL: SELECT COUNT(*) FROM [T] WHERE A=1.
        return rows.getRow(0).getInt(rows.getColumnName(0));
    }

    /**
     * " WHERE " and the condition, or "" for an empty one.
     */
    public String buildFilter(String wherePart) {
        return TextUtils.isEmpty(wherePart) ? "" : " WHERE " + wherePart;
    }

    public ArrayList<String> getUniqueValues(String fieldName, String filter, boolean sorted) {
        final ArrayList<String> values = new ArrayList<String>();
        // A null or empty field name logs an error and returns an empty list without running SQL.
        // When sorted is true, the same field sets the ORDER BY.
        if (!TextUtils.isEmpty(fieldName)) {
            String sql = "SELECT DISTINCT [" + fieldName + "] FROM [" + layerName + "]" + buildFilter(filter)
                    + (sorted ? " ORDER BY [" + fieldName + "]" : "");
            for (DataRow row : getFeatureSource().query(sql).getRows()) {
                values.add(row.getString(fieldName));
            }
            return values;
        }
        Log.e("ERROR", "queryUniqueValues(fieldName) error: fieldName = " + fieldName);
        return values;
    }

    public ArrayList<String> listUniqueValues(String fieldName, String filter) {
        return this.getUniqueValues(fieldName, filter, true);
    }

    public RowSet query(String where, String orderBy) {
        // The filter and order text are appended to the base SELECT exactly as given, so they must
        // be valid SQL for it.
        return getFeatureSource().queryTable(layerName, getSqlText() + this.buildFilter(where) + orderClause(orderBy));
    }

    private static String orderClause(String orderBy) {
        return TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy;
    }

    public RowSet queryPage(String where, String orderBy, int pageSize, int pageIndex) {
        // pageIndex counts from zero: pageSize 20 and pageIndex 2 give LIMIT 20 OFFSET 40, the
        // third page. LIMIT has to come after ORDER BY for the SQL to parse.
        final String sql = " LIMIT " + String.valueOf(pageSize) + " OFFSET " + String.valueOf(pageSize * pageIndex);
        return getFeatureSource().queryTable(layerName, getSqlText() + this.buildFilter(where) + orderClause(orderBy) + sql);
    }

    public String getShapeType() {
        return shapeType;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /** 未锁定的图层可编辑 */
    public boolean isEditable() {
        // The layer is editable exactly when the configuration's data-lock flag is false or
        // absent.
        return !table.isReadOnly();
    }

    /** 图层别名 */
    @Override
    public String toString() {
        return table.getAlias();
    }
}
