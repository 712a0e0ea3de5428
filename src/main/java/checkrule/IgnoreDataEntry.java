/*
 * Pairs a check rule id with its stored ignore string and converts it to and from the JSON object
 * used in the ignore file.
 */
package checkrule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忽略数据条目
 */
public class IgnoreDataEntry {
    /*
     * 存储时的JSONObject存储的字段
     */
    public static final String FIELD_CHECKRULE_ID = "checkRuleId";
    public static final String FIELD_IGNOREDATA_IDS = "ignoreDataIds";
    private int checkRuleId;
    private String ignoreDataIds;

    public IgnoreDataEntry(int checkRuleId, String ignoreDataIds) {
        this.checkRuleId = checkRuleId;
        this.ignoreDataIds = ignoreDataIds;
    }

    /**
     * 从JSON中创建
     */
    public IgnoreDataEntry(JSONObject json) {
        // On a JSON error, fields read before the failure keep their values and the rest keep
        // their defaults. A missing id leaves 0 and null, and a missing ids string leaves null.
        try {
            this.checkRuleId = json.getInt(FIELD_CHECKRULE_ID);
            this.ignoreDataIds = json.getString(FIELD_IGNOREDATA_IDS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转为JSONObject以便写入文件
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        // Writes the same two keys the JSON constructor reads, so saved entries load back
        // unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_CHECKRULE_ID, this.checkRuleId);
            json.put(FIELD_IGNOREDATA_IDS, this.ignoreDataIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getIgnoreDataIds() {
        return ignoreDataIds;
    }

    public void setIgnoreDataIds(String ignoreDataIds) {
        this.ignoreDataIds = ignoreDataIds;
    }
}
