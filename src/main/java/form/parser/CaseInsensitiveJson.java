/*
 * Wraps a JSONObject whose keys are stored lowercased so that lookups ignore case: loadLowercase
 * copies the keys in lowercase, and each getter lowercases the requested name before reading.
 * Getters never throw. A null name, a missing key or a wrong type returns a default (0, empty
 * string, null, or the caller's default), and type errors are only printed. getSource exposes the
 * stored object to subclasses.
 */
package form.parser;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大小写都能查的Json格式
 */

public class CaseInsensitiveJson {

    private JSONObject json;

    public CaseInsensitiveJson(JSONObject json) {
        // Starts empty, so a null input leaves an empty object rather than a null field.
        this.json = new JSONObject();
        loadLowercase(json);
    }

    public CaseInsensitiveJson() {
        json = new JSONObject();
    }

    public int getInt(String name){
        if (name == null) {
            return 0;
        }
        // A missing key or a non-integer value yields 0.
        int resultInt = 0;
        String key = name.toLowerCase();
        if(json.has(key)){
            try {
                resultInt = json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultInt;
    }

    public int getIntOrDefault(String name, int defaultValue){
        if (name == null) {
            return defaultValue;
        }
        int resultInt = defaultValue;
        String key = name.toLowerCase();
        if(json.has(key)){
            try {
                resultInt = json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultInt;
    }

    public JSONArray getJsonArray(String name){
        if (name == null) {
            return null;
        }
        JSONArray jsonArray = null;
        String key = name.toLowerCase();
        if(json.has(key)){
            try {
                jsonArray = json.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
    /**
     * @param name  json对象的name
     * @return      json对象的value
     */
    public JSONObject getJsonObject(String name){
        if (name == null) {
            return null;
        }
        JSONObject jsonObject = null;
        String key = name.toLowerCase();
        if(json.has(key)){
            try {
                jsonObject = json.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
    /**
     * @param name  json对象的name
     * @return      json对象的value
     */
    public String getString(String name){
        if (name == null) {
            return "";
        }
        // A missing key yields "" rather than null, unlike getJsonArray and getJsonObject.
        String resultString = "";
        String key = name.toLowerCase();
        if(json.has(key)){
            try {
                resultString = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }

    public String getStringOrDefault(String name, String defaultValue){
        if (name == null) {
            return defaultValue;
        }
        String resultString = defaultValue;
        String key = name.toLowerCase();
        if(json.has(key)){
            try {
                resultString = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }
    /**
     * 加载JSONObject，键名转为小写；转换失败时使用原对象
     * @param json 要加载的 JSON 对象
     */
    public void loadLowercase(JSONObject json){
        if (json == null) {
            return;
        }
        boolean jsonBad = false;
        // Builds a lowercased copy. Keys that differ only in case collapse into one, and the one
        // iterated later is kept. Example: "Name" and "NAME" both become "name".
        JSONObject result = new JSONObject();
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = json.get(key);
                result.put(key.toLowerCase(), value);
            }
        } catch (JSONException e){
            jsonBad = true;
            e.printStackTrace();
        }
        // On failure the original object, with its original key case, is kept, so mixed-case keys
        // then cannot be found by the lowercased lookups.
        this.json = jsonBad ? json : result;
    }

    /**
     * @return 已转小写键名的 JSON 对象
     */
    protected JSONObject getSource() {
        return json;
    }
}
