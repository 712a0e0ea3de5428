/*
 * Keeps adjunct data in a JSONObject whose keys are lower-cased on load, with a table id and an
 * adjunct model alongside. Reads and writes trim and lower-case the field name, so lookups ignore
 * case. The data id comes from the mzguid key, then from MZGUID. Display values equal raw values,
 * and JSON output is built by JsonSerializer.
 */
package app.form3;

import android.text.TextUtils;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import org.json.JSONException;
import org.json.JSONObject;

import bean.JsonSerializer;
import form.parser.CommonUtils;
import form.model.AdjunctModel;

public class JsonAdjunctData implements AdjunctDataSource {
    private JSONObject json;
    private IAdjunctModel model;
    private String tableId;
    public final static String DATA_ID_FIELD = "mzguid";

    /**
     * The empty string yields an empty object, an empty table id and a fresh AdjunctModel.
     */
    public JsonAdjunctData() {
        this("");
    }

    /**
     * Returns false for an empty field name or when put throws; a field given as " Area " is
     * stored under "area".
     */
    @Override
    public boolean setValue(String field, String text) {
        if (TextUtils.isEmpty(field)) {
            return false;
        }
        field = field.trim().toLowerCase();
        boolean success = false;
        try {
            json.put(field, text);
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * An empty name, a missing key or a getString failure all yield the empty string rather than
     * null.
     */
    @Override
    public String getValue(String field) {
        if (!TextUtils.isEmpty(field)) {
            field = field.trim().toLowerCase();
            if (json.has(field)) {
                try {
                    return json.getString(field);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Prefers mzguid; MZGUID is tried only when that gave an empty value, and the empty string
     * comes back when neither holds a value or a read throws.
     */
    @Override
    public String getDataId() {
        String dataId = "";
        try {
            if (json.has(DATA_ID_FIELD)) {
                dataId = json.getString(DATA_ID_FIELD);
            }
            if (TextUtils.isEmpty(dataId)) {
                if (json.has("MZGUID")) {
                    dataId = json.getString("MZGUID");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataId;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Malformed text is logged and replaced by an empty object, so construction does not fail.
     */
    public JsonAdjunctData(String json){
        if (TextUtils.isEmpty(json)) {
            this.json = new JSONObject();
        } else {
            try {
                this.json = new JSONObject(json);
                this.json = CommonUtils.lowerCaseKeys(this.json);
            } catch (JSONException e) {
                e.printStackTrace();
                this.json = new JSONObject();
            }
        }
        this.tableId = "";
        model = new AdjunctModel();
    }

    /**
     * Unlike the string constructor, this one leaves tableId and model null.
     */
    public JsonAdjunctData(JSONObject json) {
        this.json = CommonUtils.lowerCaseKeys(json);
    }

    @Override
    public IAdjunctModel getAdjunctModel() {
        return model;
    }

    @Override
    public JSONObject toJson() {
        return JsonSerializer.toJson(this);
    }

    @Override
    public String getDisplayValue(String field) {
        return getValue(field);
    }

    @Override
    public String getTableId() {
        return tableId;
    }

    public void setAdjunctModel(IAdjunctModel model) {
        this.model = model;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

}
