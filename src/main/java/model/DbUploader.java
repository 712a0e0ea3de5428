package model;

import adjunct.DataRowReader;
import app.db.DataRow;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record row of a photo in the local database: the photo name goes into the type's field and
 * the row is saved.
 */
public class DbUploader implements DataRowReader {

    private final String tableId;
    private final DataRow row;
    private boolean modified;

    public DbUploader(String tableId, DataRow row) {
        this.tableId = tableId;
        this.row = row;
    }

    @Override
    public void bindType(String typeId, String url) {
        setValue(typeId, url);
    }

    @Override
    public void commit() {
        row.save();
    }

    @Override
    public boolean setValue(String field, String text) {
        boolean written = row.setValue(field, text);
        modified |= written;
        return written;
    }

    @Override
    public String getValue(String field) {
        return row.getString(field);
    }

    @Override
    public String getDisplayValue(String field) {
        return row.getDisplayValue(field);
    }

    @Override
    public String getDataId() {
        return row.getPkValue();
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(row.getPkName(), row.getPkValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public IAdjunctModel getAdjunctModel() {
        return null;
    }

    @Override
    public String getTableId() {
        return tableId;
    }
}
