package app.db;

import android.text.TextUtils;
import android.util.Log;

import api.RemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A data layer backed by a table schema. Field lookups go through getTable().
 */
public class FeatureLayer {
    public String excludedFields;
    private String layerName;
    private ConfigKeys configKeys;

    public String getLayerName() {
        return this.layerName;
    }

    /** The layer's settings from its configuration, or null when it has none. */
    public ConfigKeys getConfigKeys() {
        return configKeys;
    }

    public RemoteService getFeatureSource() {
        AppContext.getInstance();
        throw null;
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
        AppContext.getInstance();
        throw null;
    }

    /**
     * Gives a comma-separated list of column names in schema order. When quoted is true, each name
     * is wrapped in [ ], for example "[ID],[NAME]"; otherwise it gives "ID,NAME". An empty schema
     * gives "".
     */
    public String getFieldNameList(boolean quoted) {
        final StringBuilder list = new StringBuilder();
        final ArrayList<FieldDefinition> columns = this.getTable().getFields();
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

    /**
     * Returns the schema fields minus those listed in excludedFields. The column name is
     * upper-cased before matching, so excludedFields must hold upper-case names with no spaces
     * around the commas. excludedFields must not be null.
     */
    public ArrayList<FieldDefinition> getVisibleFields() {
        final ArrayList<FieldDefinition> list = new ArrayList<FieldDefinition>();
        final ArrayList<FieldDefinition> columns = this.getTable().getFields();
        final int count = columns.size();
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
        AppContext.getInstance();
        throw null;
    }

    public String buildFilter(String wherePart) {
        throw null;
    }

    /**
     * An empty or null fieldName is logged and returns an empty list instead of throwing.
     */
    public ArrayList<String> getUniqueValues(String fieldName, String filter, boolean sorted) {
        final ArrayList<String> values = new ArrayList<String>();
        if (!TextUtils.isEmpty(fieldName)) {
            throw null;
        }
        Log.e("ERROR", "queryUniqueValues(fieldName) error: fieldName = " + fieldName);
        return values;
    }

    public ArrayList<String> listUniqueValues(String fieldName, String filter) {
        return this.getUniqueValues(fieldName, filter, true);
    }

    public RowSet query(String where, String orderBy) {
        this.buildFilter(where);
        AppContext.getInstance();
        throw null;
    }

    public RowSet queryPage(String where, String orderBy, int pageSize, int pageIndex) {
        this.buildFilter(where);
        // The OFFSET is pageSize * pageIndex, so pageIndex starts at 0. A pageSize of 20 on page 2
        // skips 40 rows.
        final String sql = " LIMIT " + String.valueOf(pageSize) + " OFFSET " + String.valueOf(pageSize * pageIndex);
        AppContext.getInstance();
        throw null;
    }

    public String getShapeType() {
        throw null;
    }

    public String getPrimaryKey() {
        throw null;
    }

    public boolean isEditable() {
        throw null;
    }

    @Override
    public String toString() {
        throw null;
    }
}
