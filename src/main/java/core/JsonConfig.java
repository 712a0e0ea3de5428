package core;

import org.json.JSONObject;

/**
 * Null-safe reads from a JSON object: a missing or null key gives "", 0 or false.
 */
public class JsonConfig {

    private JSONObject source;

    public JsonConfig(String json) {
        try {
            source = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (Exception e) {
            source = new JSONObject();
        }
    }

    public JsonConfig(JSONObject source) {
        this.source = source == null ? new JSONObject() : source;
    }

    public boolean hasKey(String key) {
        return source.has(key) && !source.isNull(key);
    }

    public String getString(String key) {
        return hasKey(key) ? source.optString(key, "") : "";
    }

    public long getLong(String key) {
        return hasKey(key) ? source.optLong(key, 0L) : 0L;
    }

    public boolean getBoolean(String key) {
        return hasKey(key) && source.optBoolean(key, false);
    }
}
