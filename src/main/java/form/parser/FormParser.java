/*
 * Turns a JSON form definition into a Form object. The string entry points parse the text and hand
 * the resulting JSONObject to parseFormObject. That method reads the header keys, builds the Form
 * and then fills it in a fixed order: tabs and cells, inline relate rules, data sources, enum
 * lookups, templates, attachment settings, and finally rules read from an external table file.
 * parseCell builds one cell per JSON object, and parseCells then links cells to the cells named by
 * their parent field through a key pool. An optional static ParseListener sees each form and cell
 * config before it is read, and problems go to an ErrorReporter, or to its default instance when
 * none is given.
 */
package form.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.action.FormAction;
import app.form3.AutoFillRule;
import app.form3.CalcAreaRule;
import app.form3.CellOption;
import app.form3.CellRule;
import app.form3.CellStyle;
import app.form3.FieldValue;
import app.form3.Form;
import app.form3.FormCell;
import app.form3.FormCellManager;
import app.form3.Rule;
import app.form3.SingleChoiceCell;
import core.JsonConfig;
import app.dependency.DependencySource;
import app.dependency.DictionaryMap;
import app.dependency.DictionaryMapImpl;
import app.dependency.DictionaryModelImpl;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import expression.ExpressionRule;
import expression.ExpressionTableParser;
import form.model.ErrorReporter;
import input.rule.RangeRule;

/**
 * 表单解析类
 */
public class FormParser {
    /**
     * @param id         表单id
     * @param jsonConfig 表单配置内容
     * @param rootPath   配置相对路径的根目录
     */
    public static Form parseForm(Context context, String id, String jsonConfig, ErrorReporter errorObj,
                                 String rootPath) {
        // Stays null only when parsing fails, and that path returns before the variable is used.
        JSONObject jsonObj = null;
        try {
            // An invalid string is reported here and no form is returned.
            jsonObj = new JSONObject(jsonConfig);
        } catch (JSONException e) {
            e.printStackTrace();
            (null == errorObj ? ErrorReporter.getDefault() : errorObj).report("解析表单", -3,
                    (TextUtils.isEmpty(id) ? "" : "【" + id + "】") + "表单解析失败，请检查表单配置是否正确。");
            return null;
        }
        // The Context is only passed on to DependencyFactory, and it is null when the call comes
        // through parseFormFromString.
        return parseFormObject(context, id, jsonObj, errorObj, rootPath);
    }

    /**
     * Static, so it is shared by every parse in the process: once set, it receives onForm and
     * onCell for all later forms until it is reset to null.
     */
    public static ParseListener parseListen;

    /**
     * @param id         表单id
     * @param jsonObj    表单配置内容
     * @param errorObj   解析错误报告类
     * @param rootPath   配置相对路径的根目录
     */
    public static Form parseFormObject(Context context, String id, JSONObject jsonObj, ErrorReporter errorObj, String rootPath) {
        if (null == errorObj) {
            // From here on errorObj is never null, so the reporting calls below need no null
            // check.
            errorObj = ErrorReporter.getDefault(); // 从单例获取默认实例
        }
        Form formObj = null;
        try {
            JsonConfig form = new JsonConfig(jsonObj);
            // The listener gets the same JsonConfig the parser reads next, before any header value
            // has been taken from it.
            if (parseListen != null) {
                parseListen.onForm(form);
            }
            // A missing version defaults to 4, which is the highest value the check below accepts.
            int version = form.getInt("version", 4); // 表单配置版本号
            int structVersion = form.getInt("struct_version", 1); // 表单结构版本号
            // A non-positive version is only reported here, and the range check below then rejects
            // it as fatal. For example, version 0 produces the -1 report, then the -2 fatal
            // report, and the method returns null.
            if (version <= 0) {
                errorObj.report("解析表单", -1, (TextUtils.isEmpty(id) ? "" : "【" + id + "】")
                        + "表单版本号配置不正确，请检查配置信息。");
            }

            String formName = form.getString("form_name");
            String formId = form.getString("form_id");
            boolean isReadonly = false;//表单是否只读
            //是否只读
            if (form.hasKey("isreadonly")) {
                isReadonly = form.getBoolean("isreadonly", false);
            }
            // "multi_page" in any letter case gives 2 and anything else gives 1. The value goes
            // into the Form constructor, and parseTabs later branches on formObj.isSinglePage().
            int formType = parseFormType(form.getString("form_type"));
            // "submit_save" in any letter case gives 1, and anything else, including a missing
            // key, gives 0.
            int saveType = parseSaveType(form.getString("save_type"));
            // Holds "file,sheet" text that parseRelateFile resolves against rootPath once
            // everything else has been parsed.
            String relateFileName = form.getString("yn_infor");
            String defaultDicSourceId = form.getString("default_dic_source_id"); // 数据源id
            boolean hasTakePhoto = form.getBoolean("take_photo", false); // 是否有填写时拍照,对应配置takephoto

            // Only versions 1 to 4 pass. For example, version 5 returns null before any Form
            // exists, so the catch below has nothing partial to return.
            if (version != 1 && version != 2 && version != 3 && version != 4) {
                errorObj.reportFatal("解析表单", -2, (TextUtils.isEmpty(id) ? "" : "【" + id + "】")
                        + "表单配置版本号高于程序支持版本号，请将程序升级到最新版本。");
                return null;
            }

            formObj = new Form(version, formId, formName, formType, saveType);
            formObj.setSourceType(1);
            formObj.setStructVersion(structVersion);

            // 解析表单数据内容
            JSONArray jsonTabs = form.getJsonArray("views");
            // Tabs and cells are parsed first. A JSONException thrown in here skips every later
            // step, and the catch returns the partly filled form.
            parseTabs(formObj, jsonTabs);
            formObj.setTakePhoto(hasTakePhoto);
            // 解析关联规则数据
            JSONArray rules = form.getJsonArray("relate_rule");//关联规则
            // Inline rules go to setConfigs first, so rules from the relate file, when there are
            // any, are passed to setConfigs after them.
            parseRelateRules(rules, formObj);
            // 解析数据源配置信息
            JSONObject jsDic = form.getJsonObject("dic_source");
            // Without a dic_source object this is null, and that null is set on the form as is.
            DictionaryModelImpl dicModel = parseDataSource(context, defaultDicSourceId, jsDic);
            formObj.setDataStructure(dicModel);

            // 解析枚举值配置
            JSONArray enums = form.getJsonArray("enum_values"); // 枚举值
            parseEnumValues(formObj, enums);

            // 解析模板配置
            parseTemplates(formObj, form);

            // 解析附件属性
            parseAdjunct(formObj, form);

            // 解析关联文件
            parseRelateFile(relateFileName, rootPath, formObj);

            // 设置是否只读
            formObj.setReadOnly(isReadonly);

            return formObj;
        } catch (JSONException e) {
            // Any JSONException after the constructor call returns the partly filled form, while
            // one thrown before it returns null.
            e.printStackTrace();
            errorObj.report("解析表单", -3, (TextUtils.isEmpty(id) ? "" : "【" + id + "】") + "表单解析失败，请检查表单配置是否正确。");
            // 表单对象已创建时返回已解析的部分
            return formObj;
        }
    }

    /**
     * 表单解析回调
     */
    public interface ParseListener {
        /**
         * Called once per form, before the version and other header keys are read.
         */
        void onForm(JsonConfig form);

        /**
         * Called once per cell object, including cells whose type parseCell then rejects.
         */
        void onCell(JsonConfig field);
    }

    /**
     * 解析模板配置
     *
     * @param formObj 表单对象
     * @param config  表单配置
     */
    private static void parseTemplates(Form formObj, JsonConfig config) {
        // A missing or empty templates array leaves the form's rules untouched, because setRules
        // is not called at all.
        if (!config.hasKey("templates")) {
            return;
        }
        JSONArray templatesAry = config.getJsonArray("templates");
        if (templatesAry.length() <= 0) {
            return;
        }
        HashMap<String, CellRule> templates = new HashMap<>();
        for (int i = 0; i < templatesAry.length(); i++) {
            try {
                // A malformed template entry is skipped with a stack trace, and the remaining
                // entries are still read.
                JSONObject templateObj = templatesAry.getJSONObject(i);
                String templatesId = templateObj.getString("templates_id");
                JSONArray listAry = templateObj.getJSONArray("template_list");
                List<CellOption> options = new ArrayList<>();
                for (int j = 0; j < listAry.length(); j++) {
                    JSONObject optionObj = listAry.getJSONObject(j);
                    String title = optionObj.getString("title");
                    String content = optionObj.getString("content");
                    options.add(new CellOption(title, content));
                }
                CellRule template = new CellRule(templatesId, options);
                // Keys are upper-cased, so two template ids that differ only in case collapse into
                // one entry and the later one wins.
                templates.put(template.getName().toUpperCase(), template);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached whenever the array has elements, even if every entry failed, in which case an
        // empty map is set.
        formObj.setRules(templates);
    }

    private static void parseAdjunct(Form parent, JsonConfig config) {
        if (config.hasKey("adjunct_settings")) {
            JSONObject jsonObject = config.getJsonObject("adjunct_settings");
            // Gson maps the adjunct_settings object onto AdjunctSettings by field name.
            parent.setSettings(new Gson().fromJson(jsonObject.toString(), AdjunctSettings.class));
        }
        // When the key is absent, or Gson yields null, a default instance with empty strings, an
        // empty list, null and false is installed instead.
        if (parent.getAdjunctSettings() == null) parent.setSettings(new AdjunctSettings("", "", new ArrayList<>(), null, false));
    }

    /**
     * Builds the dictionary model. Inline dictionaries become one DictionaryMap source added
     * first, followed by one source per dependency entry in config order. The given sourceId is
     * recorded as the default source.
     */
    public static DictionaryModelImpl parseDataSource(Context context, String sourceId,
                                                      JSONObject jsDic) {
        if (null == jsDic) {
            return null;
        }

        DictionaryModelImpl dicModel = new DictionaryModelImpl();
        // 设置默认数据源
        dicModel.setDefaultSourceId(sourceId);
        JsonConfig configObj = new JsonConfig(jsDic);
        List<JsonConfig> dicObjList = configObj.getChildList("dictionaries");
        // 数据源
        if (null != dicObjList) {
            DictionaryMap dicDS = new DictionaryMapImpl();
            int dicCount = dicObjList.size();
            Dictionary dic;
            HashMap<String, Dictionary> map = new HashMap<>();
            for (int i = 0; i < dicCount; i++) {
                dic = parseDictionary(dicObjList.get(i));
                if (dic != null) {
                    // Dictionary names are upper-cased, so names that differ only in case collapse
                    // and the later one wins. Entries that parseDictionary rejects are left out.
                    map.put(dic.getName().toUpperCase(), dic);
                }
            }
            dicDS.setDictionaries(map);
            dicModel.addSource(dicDS);// 添加数据源
        }
        // 依赖数据源
        List<JsonConfig> depObjList = configObj.getChildList("dependencies");
        if (null == depObjList) {
            // Without dependencies the model holds only the dictionary source, or no source at all
            // if dictionaries was also missing.
            return dicModel;
        }
        DependencySource dependencyS;
        for (JsonConfig depObj : depObjList) {
            // Each dependency is created from its source_id, source_type and param text, and
            // entries for which the factory returns null are skipped.
            dependencyS = DependencyFactory.create(context, depObj
                    .getString("source_id"), depObj.getString("source_type"), depObj
                    .getString("param"));
            if (dependencyS != null) {
                dicModel.addSource(dependencyS);
            }
        }
        return dicModel;
    }

    /**
     * 解析表单数据使用的字典;
     * 其中第一个为字典id，即以后使用它的时候要依靠它的
     *
     * @param dicObj json对象
     * @return 字典对象
     */
    private static Dictionary parseDictionary(JsonConfig dicObj) {
        Dictionary dic = null;
        DictionaryItem item = null;
        try {
            // An entry needs an id under either key name plus an items array, otherwise it is
            // rejected with null.
            if ((!dicObj.hasKey("dictionary_id") && !dicObj.hasKey("dictionaryId"))
                    || !dicObj.hasKey("items")) {
                return null;
            }
            // dictionary_id takes precedence, and dictionaryId is read only when the first one is
            // empty.
            String key = dicObj.getString("dictionary_id");
            if (TextUtils.isEmpty(key)) {
                key = dicObj.getString("dictionaryId");

            }

            JSONArray itAry = dicObj.getJsonArray("items");
            String[] temp;
            int j;
            String str;
            int count = itAry.length();
            dic = new Dictionary(key);
            for (int i = 0; i < count; i++) {
                str = itAry.getString(i).trim();
                // 兼容中文逗号分隔的数据
                str = str.replace("，", ",");
                // The limit -1 keeps trailing empty parts, so "A,B," yields three parts: "A", "B"
                // and "".
                temp = str.split(",", -1);
                j = temp.length;
                // One part uses the same text for both constructor arguments, so "A" becomes
                // ("A","A"), while "A,B" becomes ("A","B").
                switch (j) {
                    case 1:
                        item = new DictionaryItem(temp[0], temp[0]);
                        break;
                    case 2:
                        item = new DictionaryItem(temp[0], temp[1]);
                        break;
                    case 3:
                        item = new DictionaryItem(temp[0], temp[1], temp[2]);
                        break;
                }
                dic.addItem(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dic;
    }

    /**
     * 解析表单数据使用的枚举值
     *
     * @param form 表单数据对象
     * @param ary  枚举值数据
     */
    private static void parseEnumValues(Form form, JSONArray ary) {
        if (ary == null) {
            return;
        }
        String enumId;
        List<String> items;
        HashMap<String, List<String>> values = new HashMap<String, List<String>>();
        int count = ary.length();
        JSONArray itemArray;
        JSONObject itemObj;
        JsonConfig cur;
        // Entries without enum_id or items are skipped, as are entries that throw a JSONException.
        // The others are kept in array order.
        for (int i = 0; i < count; i++) {
            try {
                itemObj = ary.getJSONObject(i);
                cur = new JsonConfig(itemObj);
                if (!cur.hasKey("enum_id") || !cur.hasKey("items")) {
                    continue;
                }
                enumId = cur.getString("enum_id");
                itemArray = cur.getJsonArray("items");
                int itemCount = itemArray.length();
                items = new ArrayList<String>(); // 枚举值数组

                for (int j = 0; j < itemCount; j++) {
                    items.add(itemArray.getString(j));
                }
                // Unlike dictionaries and templates, enum ids are stored exactly as written, and a
                // repeated id replaces the earlier list.
                values.put(enumId, items);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called whenever the array is present, even with an empty map.
        form.setLookup(values);
    }

    /**
     * 解析表单规则（每条规则以“|”进行分隔）: 类型|关联条件|基关联字段|规则。
     *
     * @param formObj 表单对象
     */
    private static void parseRelateRules(JSONArray ary, Form formObj) {
        // Without a relate_rule array the form's configs are not touched, and otherwise setConfigs
        // receives the list even when it is empty.
        if (ary == null) {
            return;
        }
        List<ExpressionRule> rules = new ArrayList<>();
        int count = ary.length();
        String text;
        ExpressionRule rule;

        for (int i = 0; i < count; i++) {
            try {
                text = ary.getString(i);
                // Empty strings are skipped, and so are strings that parseRelateRule rejects.
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                rule = parseRelateRule(text);
                if (rule != null) {
                    rules.add(rule);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        formObj.setConfigs(rules);
    }

    /**
     * 解析单条表单规则
     */
    private static ExpressionRule parseRelateRule(String rule) {
        // The text is split on a literal pipe: "value|a,b|c|x;y" gives four parts, and any parts
        // beyond the fourth are ignored.
        String[] temp = rule.split("\\|");
        if (temp.length < 4) {
            return null; // 数据不全
        }

        int type = parseRuleType(temp[0].trim());
        List<String> fields = splitList(temp[1].trim());
        String basicField = passThrough(temp[2].trim());
        List<FormAction> ruleItems = parseRuleItems(type, temp);

        // A rule is kept only when its field list, its base field and its item list are all
        // non-empty.
        if (fields.isEmpty() || ruleItems.isEmpty() || TextUtils.isEmpty(basicField)) {
            return null;
        }
        return new ExpressionRule(fields, basicField, ruleItems);
    }

    private static List<FormAction> parseRuleItems(int ruleType, String[] rule) {
        List<FormAction> ruleItems = new ArrayList<FormAction>();
        // The fourth part carries the rule body, and an empty body gives an empty list, which
        // makes parseRelateRule drop the rule.
        String content = rule[3].trim();
        if (TextUtils.isEmpty(content)) {
            // 没有内容
            return ruleItems;
        }
        // Items are separated by semicolons and trimmed in place before being dispatched on the
        // type from parseRuleType.
        String[] subItems = content.split(";");
        trimAll(subItems);

        switch (ruleType) {
            case 0:
                ruleItems = parseOtherItems(subItems);
                break;
            case 1:
                ruleItems = parseCustomItems(subItems);
                break;
            case 2:
                ruleItems = parseParentRuleItems(subItems);
                break;

            default:
                break;
        }

        return ruleItems;
    }

    private static List<FormAction> parseCustomItems(String[] items) {
        return null;
    }

    private static List<FormAction> parseOtherItems(String[] items) {
        return null;
    }

    private static void trimAll(String[] arys) {
        // Changes the given array in place, so the caller's array holds the trimmed strings
        // afterwards.
        for (int i = 0, count = arys.length; i < count; i++) {
            arys[i] = arys[i].trim();
        }
    }

    private static String passThrough(String expression) {
        return expression;
    }

    private static List<String> splitList(String content) {
        List<String> fields = new ArrayList<String>();
        // String.split drops trailing empty strings, so "a,b," yields "a" and "b", and " a , b"
        // yields "a" and "b" after trimming.
        String[] temp = content.split(",");
        if (temp != null) {
            for (String item : temp) {
                fields.add(item.trim());
            }
        }
        return fields;
    }

    private static int parseRuleType(String content) {
        // Matching ignores case. "yn" and any unrecognised text both fall to type 0.
        String type = content.trim().toLowerCase();
        int ruleType;

        switch (type) {
            case "value":
                ruleType = 1; // 值关联
                break;
            case "check":
                ruleType = 2; // 检核
                break;
            case "yn":
            default:
                ruleType = 0; // yn
                break;
        }
        return ruleType;
    }

    /**
     * 解析表单关联的定义文件配置：定义文件,解析sheet（从1开始）;
     * <p/>
     * 定义文件相对于{@link FormParser#parseForm}的rootPath参数。
     *
     * @param fileInfo 关联文件配置
     * @param rootPath 配置相对路径的根目录
     * @param formObj  表单对象
     */
    private static void parseRelateFile(String fileInfo, String rootPath, Form formObj) {
        if (TextUtils.isEmpty(fileInfo)) {
            return;
        }
        // For "rules.xls,2" this gives filename "rules.xls" and sheet 1, because the sheet number
        // in the config counts from 1.
        String[] temp = fileInfo.split(",");
        String filename = "";
        // -1 is what gets passed on when the sheet part is missing, empty or not a number.
        int sheet = -1;
        if (temp.length > 0) {
            // 定义文件
            filename = temp[0].trim();
        }
        if (temp.length > 1) {
            String sheetText = temp[1].trim();
            if (!TextUtils.isEmpty(sheetText)) {
                try {
                    sheet = Integer.parseInt(sheetText) - 1;// yn中的解析是从0开始的
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(filename)) {
            return; // 不包括业内文件
        }
        // The whole "file,sheet" text is stored, not only the file name, and this happens even if
        // the file turns out not to exist.
        formObj.setConfigName(fileInfo);
        File ynFile = new File(rootPath, filename);
        List<ExpressionRule> rules;
        // A missing file is ignored without any report, and the inline rules stay in effect.
        if (ynFile.exists()) {
            // 解析业内文件
            rules = ExpressionTableParser.parseRules(ynFile.getAbsolutePath(), sheet);
            // An empty or null result leaves the configs set from relate_rule in place.
            if (rules != null && rules.size() > 0) {
                formObj.setConfigs(rules);
                // 业内规则解析完毕
            }
        }
    }

    private static final String TAB_ID = "tab_id";                                        // 类型:String
    private static final String TAB_NAME = "tab_name";                                        // 类型:String

    /**
     * 解析表单的内容部分，包括一个或者多个选项卡(TAB)
     */
    @SuppressWarnings("unused")
    private static void parseTabs(Form formObj, JSONArray tabsAry) throws JSONException {
        // In single-page mode the whole views array is one cell list. In multi-page mode each
        // element is a tab object holding its own widgets array.
        String cellManageId = "";
        String cellManageName = "";
        int count = 0;
        List<FormCell> cells;
        if (formObj.isSinglePage()) {
            // 单页显示
            cells = parseCells(tabsAry);
            // The single manager uses the form name as both its id and its title, with an empty
            // string as its third argument.
            formObj.addChild(new FormCellManager(formObj.getName(), formObj.getName(), "", cells));
        } else {
            // 分页显示
            count = tabsAry.length();
            // One JsonConfig is reused for every tab by swapping its source object.
            JsonConfig config = new JsonConfig();
            for (int i = 0; i < count; i++) {
                config.setSource(tabsAry.getJSONObject(i));
                // A tab without tab_id gets its 1-based position, so the third tab becomes "3".
                cellManageId = config.getString(TAB_ID, Integer.toString(i + 1));
                cellManageName = config.getString(TAB_NAME, "tab标题");
                JSONArray ary = config.getJsonArray("widgets");
                cells = parseCells(ary);
                formObj.addChild(new FormCellManager(formObj.getName(),
                        cellManageId, cellManageName, cells));
            }
        }
    }

    private static final String TYPE = "type";                                        // 类型:String
    private static final String STYL_ESTYLE = "style";                                        // 样式
    private static final String TITLE = "title";                                        // 标题:String
    private static final String HINT_TEXT = "hint";                                        // 提示:String
    /**
     * Mapped by parseState: "R" gives 2, "Y" gives 1, "N" gives 3, and anything else gives 0.
     */
    private static final String STATE = "state";                                        // 状态:String【R,Y,N】
    private static final String DATA_KEY = "data_key";                                        // 字段key:String
    private static final String TEMPLATES_ID = "templates_id";                                // 类型:String
    private static final String MAX_LEN = "max_len";                                        // 最大长度:Int
    private static final String CELL_LABEL = "label";
    private static final String LTEXT = "ltext";
    private static final String ERROR_HANDLING = "error_handling";
    private static final String HEIGHT = "height";
    private static final String SHOW_TITLE = "show_title";
    private static final String IS_SHOW_TITLE = "is_show_title";
    private static final String RANGE = "range";
    private static final String DECIMALS = "decimal_digits";
    private static final String SHOW_DECIMALS = "show_decimals";
    private static final String SAVE_DECIMALS = "save_decimals";
    private static final String UNIT_TEXT = "unit";
    /**
     * Compared after trimming, so only this exact text marks a field as an extend field.
     */
    private static final String YES = "是";
    private static final String ON_VALUE = "on_value";
    private static final String OFF_VALUE = "off_value";

    private static final String INIT_STATE = "init_state";                                    // 类型:String
    /**
     * Compared ignoring case after trimming, so "ON " also counts as on.
     */
    private static final String ON = "on";

    private static final String DICTIONARY_KEY = "dictionary_key";
    private static final String PARENT_FIELD = "parent_field";

    /**
     * 字典数据源id
     */
    private static final String DIC_SOURCE_ID = "dic_source_id";

    private static final String SHOW_FORMAT = "show_format";                                //显示格式
    private static final String SAVE_FORMAT = "save_format";                                //存储格式
    private static final String DATA_KEY2 = "data_key2";                                    //二级key
    private static final String DATA_KEY3 = "data_key3";                                    //三级key
    private static final String SRID = "srid";                                                //当前坐标系统
    private static final String VIEW_ID = "view_id";                                    //关联视图ID
    private static final String BG_COLOR = "bg_color";
    private static final String CONTENT = "content";
    private static final String TEXT_COLOR = "text_color";
    private static final String TEXT_SIZE = "text_size";
    private static final String IS_SHOW_HISTORY = "is_show_history";
    private static final String COUNT = "count";
    private static final String ENUM_ID = "enum_id";
    private static final String MENUS = "menus";
    private static final String IS_EXTEND_FIELD = "is_extend_field";
    private static final String SHOW_TYPE = "show_type";
    private static final String IS_RICH_TEXT = "is_rich_text";
    private static final String IS_SIGNED_NUMBER = "is_signed_number";
    private static final String IS_CUSTOM_LAYOUT = "is_custom_layout";

    /**
     * 解析单个表单项 json格式
     */
    private static FormCell parseCell(JSONObject obj) {
        // Reads one widget object into a FormCell. It returns null for an unknown type before any
        // other key is read.
        JsonConfig config = new JsonConfig(obj);
        if (parseListen != null) {
            parseListen.onCell(config);
        }
        int type = parseFieldType(config.getString(TYPE));
        if (type == -1) {
            return null;
        }
        // The style defaults to 1 when the key is absent.
        int style = config.getInt(STYL_ESTYLE, 1);
        String key = config.getString(DATA_KEY);
        String title = config.getString(TITLE);
        String hint = config.getString(HINT_TEXT);
        String templateId = config.getString(TEMPLATES_ID);
        int state = parseState(config.getString(STATE));
        int maxLen = config.getInt(MAX_LEN);
        CellStyle lbStyle = null;
        JSONObject label = config.getJsonObject(CELL_LABEL);

        // Only present when the widget has a label object. Otherwise setLabel receives null.
        if (null != label) {
            JsonConfig lbCfg = new JsonConfig(label);
            lbStyle = new CellStyle();
            lbStyle.setBackColor(lbCfg.getString(CONTENT));
            lbStyle.setTextColor(lbCfg.getString(COLOR));
        }
        String handling = config.getString(ERROR_HANDLING);
        int height = config.getInt(HEIGHT);// 布局的高度
        boolean showTitle = config.getBoolean(SHOW_TITLE, true);// 是否显示标题
        // is_show_title overrides show_title when both are present, and both default to true.
        if (config.hasKey(IS_SHOW_TITLE)) {
            showTitle = config.getBoolean(IS_SHOW_TITLE, true);
        }
        String range = config.getString(RANGE);
        // 默认为-1，表示不较正，并且表单项根据实际长度决定
        int decimals = -1;// 小数位数
        if (config.hasKey(DECIMALS)) {
            decimals = config.getInt(DECIMALS);
        } else if (config.hasKey("decimals")) {
            decimals = config.getInt("decimals");
        }
        int showDecimals = config.hasKey(SHOW_DECIMALS) ? config
                .getInt(SHOW_DECIMALS) : decimals;
        // Unlike showDecimals, this does not fall back to decimals and stays -1 unless
        // save_decimals is set.
        int saveDecimals = config.hasKey(SAVE_DECIMALS) ? config
                .getInt(SAVE_DECIMALS) : -1; // 默认不较正

        String unit = config.getString(UNIT_TEXT);
        String onValue = config.getString(ON_VALUE);
        String offValue = config.getString(OFF_VALUE);
        // True only when init_state is present and, after trimming, equals "on" ignoring case.
        boolean initOn = config.hasKey(INIT_STATE)
                && config.getString(INIT_STATE).trim()
                .equalsIgnoreCase(ON);
        String dicValue = config.getString(DICTIONARY_KEY);
        String parentField = config.getString(PARENT_FIELD);
        String dicSourceId = config.getString(DIC_SOURCE_ID);
        String showFormat = config.getString(SHOW_FORMAT);
        String saveFormat = config.getString(SAVE_FORMAT);
        String key2 = config.getString(DATA_KEY2);
        String key3 = config.getString(DATA_KEY3);
        String srid = config.getString(SRID);
        String viewId = config.getString(VIEW_ID);
        // An empty color or a string that Color.parseColor cannot read gives transparent.
        int color = parseColor(config.getString(BG_COLOR));
        String content = config.getString(CONTENT);
        int textColor = config.getInt(TEXT_COLOR);
        int textSize = config.getInt(TEXT_SIZE);
        boolean isShowHistory = config.getBoolean(IS_SHOW_HISTORY);
        int count = config.getInt(COUNT);
        String enumId = config.getString(ENUM_ID);
        List<FieldValue> menus = parseMenus(config.getJsonArray(MENUS));
        String extendStr = config.getString(IS_EXTEND_FIELD);
        boolean isExtendField = !TextUtils.isEmpty(extendStr)
                && extendStr.trim().equalsIgnoreCase(YES);
        String showType = config.getString(SHOW_TYPE);
        boolean isRichText = config.getBoolean(IS_RICH_TEXT, false);
        // Numbers count as signed unless the config sets this to false.
        boolean b = config.getBoolean(IS_SIGNED_NUMBER, true);

        // The fill rule is built with this cell's own data key as the field it fills.
        Rule listener = parseFillRule(key, config);

        boolean isCustomLayout = config.getBoolean(IS_CUSTOM_LAYOUT);
        List<SingleChoiceCell> children = parseGroup(config);

        // Several values are stored under setters whose names differ from the config keys:
        // parent_field goes to help text, enum_id to raw value, menus to dependencies,
        // dic_source_id to tip, is_show_history to frozen, is_signed_number to pinned, and
        // show_type to placeholder.
        FormCell cellInfo = new FormCell(type, style, title, hint, state, key);
        cellInfo.setTag(templateId);
        cellInfo.setMaxLen(maxLen);
        cellInfo.setHeight(height);
        cellInfo.setShowTitle(showTitle);
        cellInfo.setRange(RangeRule.parse(range));
        cellInfo.setShowDecimals(showDecimals);
        cellInfo.setSaveDecimals(saveDecimals);
        cellInfo.setSaveFormat(saveFormat);
        cellInfo.setShowFormat(showFormat);
        cellInfo.setContent(content);
        cellInfo.setCount(count);
        cellInfo.setBgColor(color);
        cellInfo.setTextColor(textColor);
        cellInfo.setTextSize(textSize);
        cellInfo.setUnit(unit);
        cellInfo.setDictionaryKey(dicValue);
        cellInfo.setInitOn(initOn);
        cellInfo.setOffValue(offValue);
        cellInfo.setOnValue(onValue);
        cellInfo.setDataKey2(key2);
        cellInfo.setChildren(children);
        cellInfo.setSrid(srid);
        cellInfo.setDataKey3(key3);
        cellInfo.setViewId(viewId);
        // parseCells later reads this help text back as a parent field key and resolves it to
        // another cell.
        cellInfo.setHelpText(parentField);
        cellInfo.setLabel(lbStyle);
        cellInfo.setErrorHandling(handling);
        cellInfo.setRawValue(enumId);
        cellInfo.setDependencies(menus);
        cellInfo.setCollapsed(isExtendField);
        cellInfo.setTip(dicSourceId);
        cellInfo.setListener(listener);
        cellInfo.setRichText(isRichText);
        cellInfo.setFrozen(isShowHistory);
        cellInfo.setPinned(b);
        cellInfo.setPlaceholder(showType);
        cellInfo.setCustomLayout(isCustomLayout);
        return cellInfo;
    }

    private static final String FIELD_FILL_RULE = "fieldFillRule";// 字段自动填充规则

    private static Rule parseFillRule(String key, JsonConfig config) {
        Rule fillRule = null;
        if (config.hasKey(FIELD_FILL_RULE)) {
            JsonConfig child = config.getChild(FIELD_FILL_RULE);
            String ruleName = child.getString("fillrule");
            // Rule.parseType decides the branch. Type 1 builds an area conversion from
            // c_fillparams, type 2 copies the value of another field, and any other type leaves
            // the result null.
            int rule = Rule.parseType(ruleName);
            switch (rule) {
                case 1: // 面积单位转换
                    JsonConfig params = child.getChild("c_fillparams");
                    String ruleUnit = params.getString("unit");
                    int unit = CalcAreaRule.parseUnit(ruleUnit);
                    int digit = params.getInt("digits");
                    // A unit that CalcAreaRule.parseUnit maps to 0 produces no rule at all.
                    if (unit != 0) {
                        fillRule = new CalcAreaRule(key, unit, digit);
                    }
                    break;
                case 2: // 自动填充
                    String sourceField = child.getString("source");
                    // An auto-fill rule without a source field is dropped.
                    if (!TextUtils.isEmpty(sourceField)) {
                        fillRule = new AutoFillRule(key, sourceField);
                    }
                    break;

                default:
                    break;
            }
        }
        return fillRule;
    }

    /**
     * These group keys use the same strings as DATA_KEY, TITLE, DICTIONARY_KEY and DIC_SOURCE_ID,
     * so group children are configured with the same key names as cells.
     */
    private static final String COLOR = "color";
    private static final String GROUP = "group";
    private static final String FIELDKEY = "data_key";
    private static final String FIELDNAME = "title";
    private static final String TYPE_ID = "dictionary_key";
    private static final String CUSTOM_ID = "dic_source_id";

    /**
     * Returns null when there is no group array and an empty list for an empty one. A
     * JSONException keeps the children read before the failing element.
     */
    private static List<SingleChoiceCell> parseGroup(JsonConfig config) {
        List<SingleChoiceCell> children = null;
        JSONArray grop = config.getJsonArray(GROUP);
        if (grop != null) {
            // One JsonConfig is reused for every child by swapping its source object.
            JsonConfig cfg = new JsonConfig();
            children = new ArrayList<SingleChoiceCell>();
            try {
                int count = grop.length();
                for (int i = 0; i < count; i++) {
                    cfg.setSource(grop.getJSONObject(i));
                    String fieldName = cfg.getString(FIELDNAME);
                    String dataKey = cfg.getString(FIELDKEY);
                    String typeId = cfg.getString(TYPE_ID);
                    String customId = cfg.getString(CUSTOM_ID);
                    String parentField = cfg.getString(PARENT_FIELD);

                    SingleChoiceCell child = new SingleChoiceCell(fieldName, dataKey, typeId);
                    // As in parseCell, dic_source_id is stored as the tip and parent_field as the
                    // help text.
                    child.setTip(customId);
                    child.setHelpText(parentField);
                    children.add(child);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return children;
    }

    private static List<FieldValue> parseMenus(JSONArray menuArray) {
        // A missing or empty array gives null rather than an empty list.
        if ((menuArray == null) || (menuArray.length() <= 0)) return null;
        List<FieldValue> menus = new ArrayList<FieldValue>();
        String menu;
        int count = menuArray.length();
        for (int i = 0; i < count; i++) {
            try {
                menu = menuArray.getString(i).trim();
                if (TextUtils.isEmpty(menu)) continue;
                // Only the text before the first pipe is kept, so "Yes|1" becomes
                // FieldValue("Yes"). Blank entries and blank first parts are skipped.
                String[] split = menu.split("\\|");
                String fv = split[0].trim();
                if (!TextUtils.isEmpty(fv)) {
                    menus.add(new FieldValue(fv));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return menus;
    }

    /**
     * 解析表单项数组，并关联各表单项的父字段
     *
     * @param itemsArray 表单项数组
     */
    @SuppressWarnings("unused")
    private static List<FormCell> parseCells(JSONArray itemsArray) throws JSONException {
        // Works in two passes: the first builds every cell and a pool keyed by data key, and the
        // second links parent fields. Because of this, a parent may appear later in the array than
        // the cell that names it.
        List<FormCell> cells = new ArrayList<FormCell>();
        HashMap<String, FormCell> pool = new HashMap<>();
        if (null != itemsArray) {
            int size = itemsArray.length();
            FormCell cellInfo;
            JSONObject obj;
            String id, key;
            List<SingleChoiceCell> children;

            for (int i = 0; i < size; i++) {
                obj = itemsArray.getJSONObject(i);
                cellInfo = parseCell(obj);
                if (null != cellInfo) {
                    cells.add(cellInfo);
                    key = cellInfo.getDataKey();
                    // Top-level cells are pooled under their data key exactly as written. A
                    // repeated key replaces the earlier cell, so the last one wins.
                    pool.put(key, cellInfo);
                    children = cellInfo.getChildren();

                    if (children != null) {
                        for (SingleChoiceCell child : children) {
                            key = child.getDataKey();
                            // Group children are pooled under a trimmed, lower-cased key, with ""
                            // used when the key is null.
                            pool.put(key != null ? key.trim().toLowerCase() : "", child);
                        }
                    }
                } else {
                    // Cells with an unsupported type are logged and left out of both the list and
                    // the pool.
                    Log.e("TAG", "form cell 解析失败：");
                }
            }
            FormCell cell;
            for (FormCell item : cells) {
                id = item.getHelpText();

                // A top-level parent field is looked up exactly as written, so it matches a
                // top-level key only when the case is the same, and it matches a group child only
                // when it is already lower case.
                if (!TextUtils.isEmpty(id)) {
                    cell = pool.get(id);
                    if (cell == null) {
                        // An unknown parent is cleared, so after this pass the help text is either
                        // null or names a pooled cell.
                        item.setHelpText(null);
                    } else {
                        item.setChild(cell);
                    }
                }
                // 单选框子表单项
                children = item.getChildren();
                if (children != null) {
                    for (FormCell child : children) {
                        id = child.getHelpText();
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }
                        // Child parent fields are trimmed and lower-cased before lookup. This
                        // matches the pooled child keys, and matches top-level keys only when
                        // those are lower case.
                        id = id.trim().toLowerCase();
                        cell = pool.get(id);
                        if (cell == null) {
                            child.setHelpText(null);
                        } else {
                            child.setChild(cell);
                        }
                    }
                }
            }
        }
        return cells;
    }

    private static List<FormAction> parseParentRuleItems(String[] items) {
        return null;
    }

    private static int parseColor(String color) {
        try {
            // An empty value gives transparent without calling Color.parseColor, and text that
            // parseColor rejects also gives transparent.
            return TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    private static final String SAVETYPE = "SUBMIT_SAVE";

    /**
     * 直接根据状态标记进行转换
     */
    public static int parseState(String state) {
        int s;
        // Matching ignores case and surrounding spaces, so " r " gives 2.
        switch (state.trim().toLowerCase()) {
            case "r":
                s = 2;
                break;
            case "y":
                s = 1;
                break;
            case "n":
                s = 3;
                break;
            default:
                s = 0;
                break;
        }
        return s;
    }

    private static final String TYPE_EDITTEXT = "text";
    private static final String TYPE_INT = "int";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_SWITCH = "switch";
    private static final String TYPE_SINGLESELECTION = "single_selection";
    private static final String TYPE_MULTICHOICE = "multi_choice";
    private static final String TYPE_TIME = "time";
    private static final String TYPE_DATE = "date";
    private static final String TYPE_DATETIME = "date_time";
    private static final String TYPE_DATERANGE = "date_range";
    private static final String TYPE_LABEL = "label";
    private static final String TYPE_LINE = "line";

    private static final String TYPE_LOCATION = "gps";//定位

    private static final String TYPE_CHILDGROUP = "group";//字段组

    private static final String TYPE_CUSTOM_VIEW = "custom_view";                            //自定义视图
    private static final String TYPE_ADJUNCT = "adjunct";                                   // 附件

    /**
     * 表单项控件类型
     *
     * @param typeStr 配置中的表单项类型描述字符串
     * @return 返回类型对应常量，不支持的类型返回-1
     */
    public static int parseFieldType(String typeStr) {
        int type = -1; // 类型
        // Matching ignores case. Any type not listed keeps -1, and parseCell then drops the cell.
        switch (typeStr.toLowerCase()) {
            case TYPE_EDITTEXT:
                type = 0;
                break;
            case TYPE_INT:
                type = 2;
                break;
            case TYPE_DOUBLE:
                type = 3;
                break;
            case TYPE_SWITCH:
                type = 4;
                break;
            case TYPE_SINGLESELECTION:
                type = 5;
                break;
            case TYPE_MULTICHOICE:
                type = 6;
                break;
            case TYPE_TIME:
                type = 9;
                break;
            case TYPE_DATE:
                type = 8;
                break;
            case TYPE_DATETIME:
                type = 10;
                break;
            case TYPE_DATERANGE:
                type = 11;
                break;
            case TYPE_LINE:
                type = 12;
                break;
            case TYPE_LABEL:
                type = 13;
                break;
            case TYPE_LOCATION:
                type = 7;
                break;
            // The widget type "ltext" shares its constant with the cell key list and maps to 1.
            case LTEXT:
                type = 1;
                break;
            case TYPE_ADJUNCT:
                type = 18;
                break;
            case TYPE_CHILDGROUP:
                type = 15;
                break;
            case TYPE_CUSTOM_VIEW:
                type = 17;
                break;
        }
        return type;
    }

    /**
     * 表单保存方式解析
     */
    private static int parseSaveType(String type) {
        // Only "SUBMIT_SAVE" in any letter case gives 1.
        if (TextUtils.isEmpty(type) || !type.toUpperCase().equals(SAVETYPE)) {
            return 0;
        }
        return 1;
    }

    private static final String PAGETYPE = "MULTI_PAGE";

    /**
     * 表单类型(多页或单页)
     *
     * @param type 当前表单类型
     * @return 多页返回2，单页返回1
     */
    private static int parseFormType(String type) {
        // Only "MULTI_PAGE" in any letter case gives 2, and an empty or missing value gives 1.
        if (TextUtils.isEmpty(type) || !type.toUpperCase().equals(PAGETYPE)) {
            return 1;
        } else {
            return 2;
        }
    }

    public static Form parseFormDefault(String content, ErrorReporter errorObj) {
        // The empty id makes error messages leave out the bracketed id prefix.
        return parseFormFromString("", content, errorObj);
    }

    /**
     * 传入表单定义的内容字符串，返回表单的内部表示，包括文件规则里面定义的显示规则
     */
    public static Form parseFormFromString(String id, String cnt, ErrorReporter errorHandler) {
        // Uses a null Context and an empty root path, so any relate file is resolved through new
        // File("", name).
        return parseForm(null, id, cnt, errorHandler, "");
    }
}
