package bean;

import org.json.JSONException;
import org.json.JSONObject;

import app.form3.AdjunctDataSource;
import app.form3.JsonAdjunctData;

/**
 * 记录数据转 JSON
 */
public class JsonSerializer {

    public static JSONObject toJson(AdjunctDataSource source) {
        JSONObject json = new JSONObject();
        if (source == null) {
            return json;
        }
        try {
            if (source instanceof JsonAdjunctData && ((JsonAdjunctData) source).getJson() != null) {
                // 复制一份，调用者修改结果不影响记录
                json = new JSONObject(((JsonAdjunctData) source).getJson().toString());
            }
            String dataId = source.getDataId();
            if (dataId != null && !json.has(JsonAdjunctData.DATA_ID_FIELD)) {
                json.put(JsonAdjunctData.DATA_ID_FIELD, dataId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
