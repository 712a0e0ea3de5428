/*
 * Keeps adjunct data in a map keyed by upper-cased field names, so reads and writes ignore case.
 * The table id stays empty, and display value, data id and adjunct model read null.
 */
package app.form3;

import android.text.TextUtils;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.util.HashMap;

import org.json.JSONObject;

import bean.JsonSerializer;

public class MapAdjunctData implements AdjunctDataSource {
    private HashMap<String, String> values;
    private String tableId;

    public MapAdjunctData() {
        this.values = new HashMap<>();
        tableId = "";
    }

    /**
     * Returns true only when the key already held a non-empty value, so the first write of "area"
     * returns false even though "AREA" is stored.
     */
    @Override
    public boolean setValue(String field, String text) {
        if (field == null) {
            return false;
        }
        return !TextUtils.isEmpty(values.put(field.toUpperCase(), text));
    }

    @Override
    public String getDisplayValue(String field) {
        return null;
    }

    /**
     * A null field or an absent key yields the empty string.
     */
    @Override
    public String getValue(String field) {
        return field == null ? "" : (values.containsKey(field.toUpperCase()) ? values.get(field.toUpperCase()) : "");
    }

    @Override
    public String getDataId() {
        return null;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public JSONObject toJson() {
        return JsonSerializer.toJson(this);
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
