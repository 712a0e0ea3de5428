package checkrule;

import android.text.TextUtils;

import api.RemoteService;
import app.db.ConfigKeys;
import app.db.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 检查规则：一张表上的一条 SQL 条件，满足条件的行即为错误行
 */
public class CheckRule implements Serializable {

    /**
     * 检查数据键字段，同 CheckRuleManager.CHECK_RULE_DATA_KEY
     */
    private static final String DATA_KEY = "MZGUID";

    private int id;
    private String name;
    private String tableName;
    private String content;
    private String fieldNames;
    private String sqlCondition;
    private String sqlResult;
    private int errorCount;
    private transient List<DataRow> rows;

    /**
     * 由图层配置中“字段检查规则”的一项建立（键见 ConfigKeys.FIELD_CHECK_RULE_*）
     */
    public CheckRule(String tableName, JSONObject json) {
        this.tableName = tableName;
        this.id = json.optInt(ConfigKeys.FIELD_CHECK_RULE_ID);
        this.name = json.optString(ConfigKeys.FIELD_CHECK_RULE_NAME);
        this.content = json.optString(ConfigKeys.FIELD_CHECK_RULE_CONTENT);
        this.fieldNames = json.optString(ConfigKeys.FIELD_CHECK_RULE_FIELDS, "*");
        this.sqlCondition = json.optString(ConfigKeys.FIELD_CHECK_RULE_CONDITION);
        this.sqlResult = json.optString(ConfigKeys.FIELD_CHECK_RULE_RESULT);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    public String getContent() {
        return content;
    }

    public String getFieldNames() {
        return fieldNames;
    }

    public String getSqlCondition() {
        return sqlCondition;
    }

    public String getSqlResult() {
        return sqlResult;
    }

    public int getErrorCount() {
        return errorCount;
    }

    /**
     * 最近一次检查得到的错误行
     */
    public List<DataRow> getRows() {
        if (rows == null) {
            rows = new ArrayList<>();
        }
        return rows;
    }

    /**
     * 错误行的主键值
     */
    public ArrayList<String> getPkNames() {
        ArrayList<String> pkValues = new ArrayList<>();
        for (DataRow row : getRows()) {
            pkValues.add(row.getPkValue());
        }
        return pkValues;
    }

    public boolean isCheckable() {
        return !TextUtils.isEmpty(sqlCondition) && !isIgnoreAll();
    }

    /**
     * 是否在所有记录中忽略（忽略数据存于 CheckRuleManager 的忽略文件）
     */
    public boolean isIgnoreAll() {
        return CheckRuleManager.getInstance().isIgnoringAll(id);
    }

    /**
     * 该规则在指定数据上是否被忽略：在所有记录中忽略，或该数据在忽略数据中
     */
    public boolean isIgnored(String dataId) {
        String ignoreData = CheckRuleManager.getInstance().getIgnoreData(id);
        return isIgnoreAll() || (ignoreData != null && ignoreData.contains(",'" + dataId + "',"));
    }

    /**
     * @param clear true 为取消在所有记录中的忽略，false 为在所有记录中忽略
     */
    public void setIgnored(boolean clear) {
        CheckRuleManager.getInstance().setIgnoreAll(id, clear);
    }

    /**
     * 取消在一条数据上的忽略
     */
    public void setRemark(String dataId) {
        CheckRuleManager.getInstance().removeIgnoreData(id, dataId);
    }

    /**
     * 在一条数据上忽略此规则
     */
    public void addRemark(String dataId) {
        CheckRuleManager.getInstance().addIgnoreData(id, dataId);
    }

    /**
     * 对一条数据（按检查数据键）执行检查，结果存入错误行
     */
    public void check(RemoteService service, String dataTable, String dataId) {
        if (TextUtils.isEmpty(sqlCondition)) {
            rows = new ArrayList<>();
            errorCount = 0;
            return;
        }
        String sql = "SELECT * FROM " + dataTable + " WHERE (" + sqlCondition + ")";
        String[] args = null;
        if (!TextUtils.isEmpty(dataId)) {
            sql += " AND " + DATA_KEY + " = ?";
            args = new String[]{dataId};
        }
        rows = query(service, dataTable, sql, args);
        errorCount = rows.size();
    }

    /**
     * 查询规则表中的错误行；filter 作用于主表，主表不是规则表时按检查数据键关联
     */
    public ArrayList<DataRow> queryErrors(RemoteService service, String mainTable, String filter) {
        if (TextUtils.isEmpty(sqlCondition)) {
            rows = new ArrayList<>();
            errorCount = 0;
            return new ArrayList<>();
        }
        String sql = "SELECT * FROM " + tableName + " WHERE (" + sqlCondition + ")";
        if (!TextUtils.isEmpty(filter)) {
            if (TextUtils.isEmpty(mainTable) || mainTable.equalsIgnoreCase(tableName)) {
                sql += " AND (" + filter + ")";
            } else {
                String key = DATA_KEY;
                sql += " AND " + key + " IN (SELECT " + key + " FROM " + mainTable + " WHERE " + filter + ")";
            }
        }
        ArrayList<DataRow> result = query(service, tableName, sql, null);
        rows = result;
        errorCount = result.size();
        return result;
    }

    private static ArrayList<DataRow> query(RemoteService service, String table, String sql, String[] args) {
        return service.queryTable(table, sql, args).getRows();
    }

    @Override
    public String toString() {
        return name;
    }
}
