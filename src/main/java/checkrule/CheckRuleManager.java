/*
 * Keeps one shared instance holding three things: the check rules of each table, the per-rule
 * lists of ignored data ids, and the activity class used to show a failing rule. checkAll runs the
 * rules of a table against one record, then does the same for each of the table's aliases. Rules
 * are read lazily from the layer configuration, and the listener is told before and after each
 * check. init must run first: it sets the file the ignore lists are written to and empties the
 * rule and ignore caches. Every change to an ignore list rewrites that whole file as a JSON array
 * of IgnoreDataEntry objects.
 */
package checkrule;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.draderio.mapzone.checkrule.ui.DefaultShowCheckErrorActivity;

import api.RemoteService;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查规则管理
 *
 * @see CheckRule
 * @see CheckErrorCallback
 */
public class CheckRuleManager {
    public static final String CHECK_RULE_DATA_KEY = "MZGUID";
    public static final String IGNORE_DATAS_ALL = "*"; /*忽略所有检查项的特殊符号*/

    /**
     * Private, so instance, built when the class loads, is the only manager; the maps start empty
     * and are filled by loadRules, registerActivity and init.
     */
    private CheckRuleManager() {
        rulesByTable = new HashMap<>();
        activityByTable = new HashMap<>();
        ignoreDataByRule = new SparseArray<>();
    }

    private static final CheckRuleManager instance = new CheckRuleManager();
    private String ignoreFilePath; /*保存忽略数据的文件路径*/
    /**
     * Rules per lowercased table name, cached by loadRules; an empty list is cached too, so a
     * table without rules is not reread until init clears the map.
     */
    private HashMap<String, List<CheckRule>> rulesByTable;
    private HashMap<String, Class<?>> activityByTable; /*按表名指定异常详情的窗体类，以表名（checkRule.tableName小写后的字符串)为key,窗体的类描述为value*/
    /**
     * Ignore entries keyed by check rule id, loaded by init and written back by saveIgnoreData
     * after each update.
     */
    private SparseArray<IgnoreDataEntry> ignoreDataByRule;
    private CheckErrorCallback callback; /*指定检查异常提示窗体的回调*/
    private CheckRuleListener listener;

    /**
     * Runs each cached or newly loaded rule of originalTable against the record with pkValue in
     * dataTable, using the feature source of originalTable's layer. Returns null when the table
     * has no rules. Otherwise it returns the same list, with the results left inside each rule.
     * The listener receives only the checkable rules and their distinct result rows.
     */
    private List<CheckRule> checkRules(String dataTable, String pkValue, String originalTable) {

        /*表名需要小写化，以便统一比较*/
        dataTable = dataTable.toLowerCase();
        originalTable = originalTable.toLowerCase();
        List<CheckRule> checkRules = rulesByTable.get(originalTable);
        if (checkRules == null) {
            checkRules = loadRules(originalTable);
        }

        /*有可能没有该规则*/
        if (checkRules == null || checkRules.size() <= 0) {
            return null;
        }

        RemoteService service = DatabaseManager.getInstance().findTable(originalTable).getFeatureSource();
        if (listener != null)
            listener.onRulesLoaded(originalTable, checkRules);
        for (CheckRule checkRule : checkRules) {
            // check runs on every rule, not only checkable ones; filtering applies only to what
            // the listener receives.
            checkRule.check(service, dataTable, pkValue);
        }
        if (listener != null)
            listener.onRulesChecked(originalTable, pkValue, filterCheckable(checkRules), collectDistinctResults(filterCheckable(checkRules)));
        return checkRules;
    }

    /**
     * 图层配置中的检查规则（ConfigKeys.FIELD_CHECK_RULE），读入后留存；没有该图层时为空
     */
    private List<CheckRule> loadRules(String table) {
        List<CheckRule> rules = new ArrayList<>();
        FeatureLayer layer = DatabaseManager.getInstance().findTable(table);
        // With no layer the array is empty, so the loop below never dereferences the null layer
        // and an empty list is cached.
        JSONArray array = layer == null ? new JSONArray() : layer.getTable().getCheckRules();
        for (int i = 0; i < array.length(); i++) {
            rules.add(new CheckRule(layer.getLayerName(), array.optJSONObject(i)));
        }
        rulesByTable.put(table, rules);
        return rules;
    }

    /**
     * 打开数据库后调用：规则在检查时从图层配置重新读入，忽略数据从忽略文件读入（文件不存在时为空）
     */
    public void init(String ignoreFilePath) {
        this.ignoreFilePath = ignoreFilePath;
        rulesByTable.clear();
        ignoreDataByRule.clear();
        File file = new File(ignoreFilePath);
        try {
            // A missing file is read as an empty array. A read or parse failure stops loading at
            // that entry, keeps the entries already put, and is only logged.
            JSONArray array = new JSONArray(file.exists() ? FileUtils.readFile(file) : "[]");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A later entry with the same checkRuleId replaces an earlier one.
                ignoreDataByRule.put(item.getInt(IgnoreDataEntry.FIELD_CHECKRULE_ID), new IgnoreDataEntry(item));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the rows of the given rules in rule order, keeping only the first row seen for each
     * primary key value. For example, rule A with rows keyed 1,2 and rule B with rows keyed 2,3
     * give rows 1,2,3, with row 2 taken from A. The HashMap serves only as a set of seen keys.
     */
    private List<DataRow> collectDistinctResults(List<CheckRule> checkRules) {
        List<DataRow> dataRows = new ArrayList<>();
        HashMap<Object, Object> pkValues = new HashMap<>();
        for (CheckRule checkRule : checkRules) {
            for (DataRow dataRow : checkRule.getRows()) {
                if (!pkValues.containsKey(dataRow.getPkValue())) {
                    dataRows.add(dataRow);
                    pkValues.put(dataRow.getPkValue(), null);
                }
            }
        }
        return dataRows;
    }

    /**
     * 过滤出可以检查的规则
     */
    public static List<CheckRule> filterCheckable(List<CheckRule> checkRules) {
        // Keeps the input order and leaves the passed list unchanged.
        List<CheckRule> checkableRules = new ArrayList<>();
        for (CheckRule checkRule : checkRules) {
            if (checkRule.isCheckable()) {
                checkableRules.add(checkRule);
            }
        }
        return checkableRules;
    }

    /**
     * Overwrites the ignore file (append is false) with every entry in ascending rule id order,
     * using OutputStreamWriter's default charset. It needs ignoreFilePath from init. Failures are
     * only logged and leave the in-memory data as it is.
     */
    private void saveIgnoreData(SparseArray<IgnoreDataEntry> sparseArray) {
        JSONArray jSONArray = new JSONArray();
        int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            jSONArray.put(sparseArray.valueAt(i).toJson());
        }
        Writer outputStreamWriter = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(this.ignoreFilePath, false);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(jSONArray.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the ignore string of one rule id. Null removes the entry, a new id gets a new entry,
     * and an existing entry takes the new string. The file is rewritten after every call except
     * when both the entry and the string are null.
     */
    private void updateIgnoreData(int ruleTableName, String str) {
        IgnoreDataEntry ignoreDataEntry = this.ignoreDataByRule.get(ruleTableName);
        if (ignoreDataEntry == null) {
            if (str == null)
                return;
            this.ignoreDataByRule.put(ruleTableName, new IgnoreDataEntry(ruleTableName, str));
        } else if (str == null) {
            this.ignoreDataByRule.remove(ruleTableName);
        } else if (!ignoreDataEntry.getIgnoreDataIds().equals(str)) {
            ignoreDataEntry.setIgnoreDataIds(str);
        }
        saveIgnoreData(this.ignoreDataByRule);
    }

    /**
     * Returns the rules run for originalTable (or dataTable when originalTable is empty) plus,
     * recursively, those of each alias, keyed by the table name as passed. The same dataTable and
     * key value are used throughout, and tables with no rules get no key.
     */
    public HashMap<String, List<CheckRule>> checkAll(String dataTable, String primaryKeyValue, String originalTable) {
        HashMap<String, List<CheckRule>> ruleList = new HashMap<>();
        List<CheckRule> checkRules;
        if (TextUtils.isEmpty(originalTable)) {
            originalTable = dataTable;
        }
        checkRules = checkRules(dataTable, primaryKeyValue, originalTable);
        if (checkRules != null) {
            ruleList.put(originalTable, checkRules);
        }
        List<String> aliases = DatabaseManager.getInstance().getAliasesOf(originalTable);
        if (aliases != null && aliases.size() > 0) {
            for (String ruleTable : aliases) {
                ruleList.putAll(checkAll(dataTable, primaryKeyValue, ruleTable));
            }
        }
        return ruleList;
    }

    /**
     * 添加一个忽略项，已存在时不重复添加
     */
    public void addIgnoreData(int checkRuleId, String ignoreDataId) {
        // The stored form is a comma-wrapped list of quoted ids. With nothing stored, adding 7
        // gives ",'7',", then adding 9 gives ",'7','9',", and adding 7 again returns early.
        String dataId = getIgnoreData(checkRuleId);
        if (TextUtils.isEmpty(dataId)) {
            dataId = ",";
        } else if (dataId.contains(",'" + ignoreDataId + "',")) {
            return;
        }
        updateIgnoreData(checkRuleId, dataId + "'" + ignoreDataId + "',");
    }

    /**
     * Deletes one quoted id by replacing ",'id'," with a single comma. For example, ",'7','9',"
     * minus 7 gives ",'9',"; removing 9 then leaves ",", which becomes null so the whole entry is
     * dropped. Nothing happens when the id is absent.
     */
    public void removeIgnoreData(int checkRuleId, String ignoreDataId) {
        String dataId = getIgnoreData(checkRuleId);
        if (!TextUtils.isEmpty(dataId) && dataId.contains(",'" + ignoreDataId + "',")) {
            dataId = dataId.replace(",'" + ignoreDataId + "',", ",");
            if (dataId.equals(","))
                dataId = null;
            updateIgnoreData(checkRuleId, dataId);
        }
    }


    /**
     * 获取对应检查规则的忽略ID
     *
     * @param checkRuleId 规则ID
     * @return 要忽略的ID
     */
    public String getIgnoreData(int checkRuleId) {
        // Null when the rule has no entry.
        IgnoreDataEntry ignoreDataEntry = this.ignoreDataByRule.get(checkRuleId);
        return ignoreDataEntry == null ? null : ignoreDataEntry.getIgnoreDataIds();
    }

    /**
     * True only when the stored string is exactly "*", as set by setIgnoreAll(id, false).
     */
    public boolean isIgnoringAll(int checkRuleId) {
        String ignoreData = getIgnoreData(checkRuleId);
        return ignoreData != null && ignoreData.equals(IGNORE_DATAS_ALL);
    }

    /**
     * 检查规则有错误时，启动对应的错误提示窗体
     */
    public void startErrorActivity(Context context, ArrayList<CheckRule> allRules, CheckRule rule, String dataTable, String primaryKeyValue, int ruleTableName) {
        Class<?> cls;
        // A callback that asks to skip the rule stops here, before any activity is chosen.
        if (this.callback != null && this.callback.shouldSkipCheck(rule, dataTable, primaryKeyValue)) {
            return;
        }
        // Lookup order: a class registered for the rule's table, then the callback's class for
        // ruleTableName, then the callback's default class, then DefaultShowCheckErrorActivity.
        cls = getActivityClass(rule.getTableName().toLowerCase());
        Intent intent = new Intent();
        if (cls == null && this.callback != null) {
            cls = this.callback.getActivityClass(ruleTableName);
            if (cls == null) {
                cls = this.callback.getDefaultActivityClass();
            }
            // NEW_TASK is added whenever the callback branch runs, even if it yields no class and
            // the built-in default activity ends up being used.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (cls == null) {
            cls = DefaultShowCheckErrorActivity.class;
        }
        intent.setClass(context, cls);
        intent.putExtra("tableName", rule.getTableName());
        intent.putExtra("PRIMARY_KEY", primaryKeyValue);
        // Putting the rule and the list as extras requires CheckRule to be Parcelable or
        // Serializable.
        intent.putExtra("checkRule", rule);
        intent.putExtra("checkRuleList", allRules);
        context.startActivity(intent);
    }

    public static CheckRuleManager getInstance() {
        return instance;
    }

    /**
     * Case-insensitive because registerActivity stores keys lowercased; str must not be null.
     */
    public Class<?> getActivityClass(String str) {
        return this.activityByTable.get(str.toLowerCase());
    }

    /**
     * 获取当前回调对象
     */
    public CheckErrorCallback getCallback() {
        return callback;
    }

    /**
     * 设置检查异常提示窗体的回调
     */
    public void setCallback(CheckErrorCallback callback) {
        this.callback = callback;
    }

    public void setListener(CheckRuleListener listener) {
        this.listener = listener;
    }

    /**
     * 按表名指定异常详情的窗体类
     */
    public void registerActivity(String tableName, Class<?> cls) {
        // Lowercased so lookups match regardless of case; registering the same table again
        // replaces the earlier class.
        this.activityByTable.put(tableName.toLowerCase(), cls);
    }

    /**
     * 设置忽略指定规则的所有检查项目
     *
     * @param checkRuleId 规则ID
     * @param clear       true为清除全部，false为忽略全部
     */
    public void setIgnoreAll(int checkRuleId, boolean clear) {
        // Ignoring all replaces any list of single ids with "*"; clearing removes the entry
        // entirely, single ids included.
        updateIgnoreData(checkRuleId, clear ? null : IGNORE_DATAS_ALL);
    }

    /**
     * 显示检查不通过时的规则处理
     */
    public boolean showCheckError(FragmentActivity activity, CheckRule checkRule) {
        // False when no callback is set; otherwise the callback's answer, given the rule's table
        // name and its primary key names.
        return this.callback != null && this.callback.showCheckError(activity, checkRule, checkRule.getTableName(), checkRule.getPkNames());
    }
}
