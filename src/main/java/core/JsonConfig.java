package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import form.parser.CaseInsensitiveJson;

/**
 * JSON 配置读取：键名不区分大小写，缺少的键返回默认值
 */
public class JsonConfig extends CaseInsensitiveJson {

    public JsonConfig() {
        super();
    }

    public JsonConfig(JSONObject json) {
        super();
        setSource(json);
    }

    public JsonConfig(String jsonText) {
        super();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonText);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        setSource(json);
    }

    /**
     * 更换读取的 JSON 对象；null 视为空对象
     */
    public void setSource(JSONObject json) {
        loadLowercase(json == null ? new JSONObject() : json);
    }

    public boolean hasKey(String name) {
        return name != null && getSource().has(name.toLowerCase());
    }

    public String getString(String name, String defaultValue) {
        return getStringOrDefault(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        return getIntOrDefault(name, defaultValue);
    }

    public long getLong(String name) {
        return getLong(name, 0L);
    }

    public long getLong(String name, long defaultValue) {
        if (!hasKey(name)) {
            return defaultValue;
        }
        return getSource().optLong(name.toLowerCase(), defaultValue);
    }

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        if (!hasKey(name)) {
            return defaultValue;
        }
        return getSource().optBoolean(name.toLowerCase(), defaultValue);
    }

    /**
     * @return 子对象的配置；键不存在时为空配置
     */
    public JsonConfig getChild(String name) {
        return new JsonConfig(getJsonObject(name));
    }

    /**
     * @return 数组中每个对象的配置；键不存在时为空列表
     */
    public List<JsonConfig> getChildList(String name) {
        List<JsonConfig> list = new ArrayList<>();
        JSONArray array = getJsonArray(name);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new JsonConfig(item));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return getSource().toString();
    }
}
