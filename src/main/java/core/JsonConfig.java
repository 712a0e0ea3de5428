package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view of a JSON object for config and server replies. A missing key or a value of
 * another type gives "", false, an empty child or an empty array instead of an exception.
 */
public class JsonConfig {

    private JSONObject json;

    public JsonConfig(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /**
     * Text that is not a JSON object gives an empty config.
     */
    public JsonConfig(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    public String getString(String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key, false);
    }

    public JsonConfig getChild(String key) {
        return new JsonConfig(json.optJSONObject(key));
    }

    public JSONArray getJsonArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
