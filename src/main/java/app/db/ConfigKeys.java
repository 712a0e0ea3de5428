/*
 * Wraps one table's configuration JSON object together with the table's name and alias, and turns
 * parts of that object into typed values. The String constants are the JSON keys and fixed values
 * used in the object. The constructor reads the photo-type flag and the watermark block once into
 * fields. The other getters read the stored object again on every call. Lookups use the org.json
 * opt methods, so most missing keys give empty lists, empty arrays, false, null or -1 instead of
 * an exception.
 */
package app.db;

import android.text.TextUtils;

import app.config.ChildConfig;
import app.config.RangeRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigKeys {
    public static final int version = 17;
    public static final String TABLE_TOOLS = "工具箱配置";
    public static final String FIELD_AUTOINCREASE_RULE = "字段编号自增规则";
    public static final String FIELD_AUTOINCREASE_RULE_FIELDNAME = "字段名";
    public static final String FIELD_AUTOINCREASE_RULE_CODING_LENGTH = "编码长度";
    public static final String FIELD_AUTOINCREASE_RULE_CODING_STEP = "编码自增步长";
    public static final String FIELD_AUTOINCREASE_RULE_CODING_RANGE = "编码范围";
    public static final String FIELD_AUTOINCREASE_RULE_FIELD_FILL_CHAR = "编号字段填充字符";
    public static final String FIELD_AUTOINCREASE_RULE_FIELD_FILL_ZERO_RULE = "字段补0规则";
    /**
     * Array key read by getCheckRules. That method returns the stored array itself, or a new empty
     * one when the key is absent.
     */
    public static final String FIELD_CHECK_RULE = "字段检查规则";
    /**
     * Keys of each rule in the FIELD_CHECK_RULE array: a rule finds the rows that meet its SQL condition.
     */
    public static final String FIELD_CHECK_RULE_ID = "编号";
    public static final String FIELD_CHECK_RULE_NAME = "名称";
    public static final String FIELD_CHECK_RULE_CONTENT = "检查内容";
    public static final String FIELD_CHECK_RULE_FIELDS = "字段";
    public static final String FIELD_CHECK_RULE_CONDITION = "SQL条件";
    public static final String FIELD_CHECK_RULE_RESULT = "SQL结果";
    public static final String FIELD_EXTENDS_FIELD_RULE = "继承字段规则";
    public static final String FIELD_EXTENDS_FIELD_RULE_FOREIGN_KEY = "外键字段";
    public static final String FIELD_EXTENDS_FIELD_RULE_EXTENDS_FIELD = "继承字段";
    public static final String FIELD_EXTENDS_FIELD_RULE_MAX_VALUE_XH_FIELD = "取最大值的序号字段";
    public static final String JSONOBJ_SELECTEDUNIT = "单位";
    public static final String JSONOBJ_PROJECTIONCOORDINATE = "投影坐标系";
    public static final String JSONOBJ_COUNTCASE = "计算方案";
    public static final String JSONOBJ_SELECTEDFIELD = "字段";
    public static final String JK_AUTO_FILL_FIELD_VALUE = "自动填写字段值";
    public static final String JK_TABLE_NAME = "表名称";
    public static final String PHOTONAME_JSONNAME = "附件命名定义";
    public static final String FUZZY_SEARCH_SETTING = "模糊查询设置";
    public static final String FUZZY_SEARCH_FIELD = "被查询字段";
    public static final String FUZZY_SEARCH_FORMAT = "结果显示语句";
    public static final String MAYQUERYSHOW_JSONNAME = "被查询字段定义";
    public static final String QUERYSHOW_JSONNAME = "显示字段定义";
    public static final String QUERY_FULL_SCREEN_SHOW_JSONNAME = "全屏显示字段定义";
    public static final String QUERYFIELD_JSONNAME = "查询字段定义";
    public static final String QUERYFIELD_JSONNAME_TYPE = "类型";
    /**
     * Fixed String values for QUERYFIELD_JSONNAME_TYPE. Because they are Strings, they must be
     * compared with equals against the JSON text.
     */
    public static final String QUERYFIELD_JSONNAME_TYPE_KV = "1";
    public static final String QUERYFIELD_JSONNAME_TYPE_FUZZY = "2";
    public static final String QUERYFIELD_JSONNAME_NAME = "名称";
    public static final String QUERYFIELD_JSONNAME_QUERY_FIELDS = "查询字段";
    public static final String QUERYFIELD_JSONNAME_QUERY_RESULT_FIELDS = "结果字段";
    public static final String ISEARCH_JSONNAME = "简要信息定义";
    public static final String DISTINGUISHABLE_JSONNAME = "可区分标识定义";
    public static final String CASCADED_JSONNAME = "级联字段定义";
    public static final String WATERMARK_BASIC_SETTING = "基本参数";
    /**
     * Object read once by the constructor. From it the constructor takes the show flag and the
     * content, location, text size, text colour and background colour strings.
     */
    public static final String WATERMARK_SETTING = "水印设置";
    public static final String WATERMARK_SETTING_ISSHOW = "是否显示水印";
    public static final String WATERMARK_BACKGROUND_COLOR = "背景颜色";
    public static final String WATERMARK_BACKGROUND_ALPHA = "背景透明度";
    public static final String WATERMARK_TEXT_LOCATION = "位置";
    public static final String WATERMARK_TEXT_COLOR = "字体颜色";
    public static final String WATERMARK_TEXT_SIZE = "字体大小";
    public static final String WATERMARK_TEXT_ALPHA = "字体透明度";
    public static final String WATERMARK_SHOWCONTENTS = "显示字段";
    public static final String CHILDTABLE = "子表配置";
    public static final String SHOW_CHILDTABLE = "是否显示子表";
    public static final String SHOW_CHILDTABLELISTE = "子表列表";
    /**
     * Array read by getRelations. Every element must be a JSON object keyed by the three constants
     * below, because optJSONObject returns null for any other element and the next call on that
     * null throws.
     */
    public static final String TIME_TYPE = "时间格式化字段配置";
    public static final String TIME_TYPE_FIELD = "字段";
    public static final String TIME_TYPE_FIELD_TYPE = "字段类型";
    public static final String TIME_TYPE_FIELD_FORMAT = "格式化规则";
    public static final String UINT_MU = "亩";
    public static final String UINT_HECTURE = "公顷";
    public static final String UINT_KM = "公里";
    public static final String UINT_M = "米";
    public static final String UINT_SQUAREM = "平方米";
    /**
     * Object read by getSchema, which returns null when it is absent. getSchema takes the x, y and
     * elevation field names and the SRID from it.
     */
    public static final String GET_COORDINATE = "获取坐标";
    public static final String GET_COORDINATE_FIELDX = "字段x";
    public static final String GET_COORDINATE_FIELDY = "字段y";
    public static final String GET_COORDINATE_SRID = "坐标系";
    public static final String GET_COORDINATE_IS_USED_PARAM = "是否使用参数";
    public static final String GET_COORDINATE_ELEVATION = "高程";
    public static final String GET_COORDINATE_USED_AVG_COOR = "使用平均坐标";
    public static final String GET_COORDINATE_PROJECTION_METHOD = "投影方式";
    /**
     * Top-level object that sits beside GET_COORDINATE rather than inside it. getSchema reads the
     * three digit counts below from it and uses -1 for any count that is absent.
     */
    public static final String GET_DECIMAL_ACCURACY = "小数位精度";
    public static final String GET_DECIMAL_ACCURACY_ELEVATION = "高程小数位精度";
    public static final String GET_DECIMAL_ACCURACY_FIELDX = "字段x小数位精度";
    public static final String GET_DECIMAL_ACCURACY_FIELDY = "字段y小数位精度";
    public static final String GET_IMPORT_SHAPE = "是否可以导入shape";
    public static final String GET_EXPORT_SHAPE = "是否可以导出shape";
    public static final String GET_EXPORT_FILENAME = "导出附件命名格式";
    public static final String GET_EXPORT_FILTER = "导出条件";
    public static final String GET_EXPORT_ISCLASSIFY = "是否分类";
    public static final String GET_EXPORT_CATALOGUE = "导出目录";
    public static final String GET_EXPORT_CATALOGUE_ISGROUPING = "目录是否分组";
    public static final String GET_EXPORT_CATALOGUE_ISTRANSLATE = "是否对导出目录翻译";
    public static final String GET_EXPORT_APPENDIX = "是否导出附件";
    public static final String AREA_JSONNAME = "面积";
    public static final String LENGTH_JSONNAME = "长度";
    /**
     * Array whose JSON text getAppendixCustomName returns.
     */
    public static final String APPENDIX_CUSTOM_NAME = "附件自定义值内容设置";
    /**
     * Array of names that getFieldNames returns upper-cased, through readNames.
     */
    public static final String ALLOW_SAVED_HISTORY_FIELDS = "允许保存历史记录的字段";
    public static final String FORBID_LAYER_INTERSECT_JSONNAME = "禁止图层相交";
    public static final String FORBID_SUPER_BOUNDARY_JSONNAME = "禁止超边界";
    public static final String FORBID_TOPOLOGY_JSONNAME = "禁用拓扑";
    public static final String OPTIONAL_FIELD = "可多选字段";
    /**
     * Boolean read by isReadOnly, which FeatureLayer.isEditable negates. When the key is absent
     * the table counts as unlocked.
     */
    public static final String DARA_LOCK_JSONNAME = "数据锁定";
    /**
     * Boolean read once in the constructor into dbPhotoType, so later edits to the config object
     * do not change the stored flag.
     */
    public static final String APPENDIX_USE_ZDB_FIELD_TYPE = "使用数据库照片类型";

    private final String tableName;
    private final String alias;
    /** 表配置 JSON（键为以上常量） */
    protected final JSONObject config;

    public ConfigKeys(String tableName, String alias, JSONObject config) {
        this.tableName = tableName;
        this.alias = alias;
        this.config = config == null ? new JSONObject() : config;
        // Photo type and watermark values are read here only once. When WATERMARK_SETTING is
        // missing, the watermark fields keep false and null.
        this.dbPhotoType = this.config.optBoolean(APPENDIX_USE_ZDB_FIELD_TYPE);
        JSONObject watermark = this.config.optJSONObject(WATERMARK_SETTING);
        if (watermark != null) {
            this.watermarkEnabled = watermark.optBoolean(WATERMARK_SETTING_ISSHOW);
            // optString with a null fallback keeps an absent key as null rather than an empty
            // string, so getters such as getWatermarkContent can return null.
            this.watermarkContent = watermark.optString(WATERMARK_SHOWCONTENTS, null);
            this.watermarkPosition = watermark.optString(WATERMARK_TEXT_LOCATION, null);
            this.textSize = watermark.optString(WATERMARK_TEXT_SIZE, null);
            this.textColor = watermark.optString(WATERMARK_TEXT_COLOR, null);
            this.bgColor = watermark.optString(WATERMARK_BACKGROUND_COLOR, null);
        }
    }

    /** 配置中的名称列表（大写） */
    public List<String> readNames(String key) {
        List<String> names = new ArrayList<>();
        JSONArray array = config.optJSONArray(key);
        // The null check sits in the loop condition, so a missing or non-array key skips the loop
        // and gives an empty list. Each entry is converted with optString and upper-cased: for
        // example, ["zdmc","Bh"] gives [ZDMC, BH].
        for (int i = 0; array != null && i < array.length(); i++) {
            names.add(array.optString(i).toUpperCase());
        }
        return names;
    }

    /** 允许保存历史记录的字段 */
    public List<String> getFieldNames() {
        return readNames(ALLOW_SAVED_HISTORY_FIELDS);
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        // A null or empty alias falls back to the table name. FeatureLayer.toString shows this
        // value.
        return TextUtils.isEmpty(alias) ? tableName : alias;
    }

    /** 获取坐标配置；未配置时为 null */
    public RangeRule getSchema() {
        JSONObject coordinate = config.optJSONObject(GET_COORDINATE);
        if (coordinate == null) {
            return null;
        }
        JSONObject decimals = config.optJSONObject(GET_DECIMAL_ACCURACY);
        if (decimals == null) {
            decimals = new JSONObject();
        }
        // Arguments go in this order: x field, y field, elevation field, x digits, y digits,
        // elevation digits, SRID. Missing names become empty strings through optString, and
        // missing digit counts become -1.
        return new RangeRule(coordinate.optString(GET_COORDINATE_FIELDX), coordinate.optString(GET_COORDINATE_FIELDY),
                coordinate.optString(GET_COORDINATE_ELEVATION), decimals.optInt(GET_DECIMAL_ACCURACY_FIELDX, -1),
                decimals.optInt(GET_DECIMAL_ACCURACY_FIELDY, -1), decimals.optInt(GET_DECIMAL_ACCURACY_ELEVATION, -1),
                coordinate.optString(GET_COORDINATE_SRID));
    }

    public String getDescription() {
        throw null;
    }

    public String getPath() {
        throw null;
    }

    public boolean isEnabled() {
        throw null;
    }

    /** 时间格式化字段配置 */
    public List<ChildConfig> getRelations() {
        List<ChildConfig> relations = new ArrayList<>();
        JSONArray array = config.optJSONArray(TIME_TYPE);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Each element becomes one ChildConfig built from field name, field type and format
            // rule, kept in array order. Missing keys give empty strings.
            relations.add(new ChildConfig(item.optString(TIME_TYPE_FIELD), item.optString(TIME_TYPE_FIELD_TYPE),
                    item.optString(TIME_TYPE_FIELD_FORMAT)));
        }
        return relations;
    }

    public String getCategory() {
        throw null;
    }

    public String getTitle() {
        throw null;
    }

    /** 字段检查规则，每条规则一个对象；未配置时为空 */
    public JSONArray getCheckRules() {
        // Returns the stored array itself when present, so edits to it change this configuration.
        // Callers can iterate the result without a null check.
        JSONArray rules = config.optJSONArray(FIELD_CHECK_RULE);
        return rules == null ? new JSONArray() : rules;
    }

    /** 数据锁定 */
    public boolean isReadOnly() {
        return config.optBoolean(DARA_LOCK_JSONNAME);
    }

    public String getOwner() {
        throw null;
    }

    public String getKey() {
        throw null;
    }

    public String getLabel() {
        throw null;
    }

    public String getUnit() {
        throw null;
    }

    public String getStyle() {
        throw null;
    }

    public boolean hasKey(String fieldName) {
        throw null;
    }

    /** The layer's camera settings: photo size limits, JPEG quality and the watermark. */
    private boolean dbPhotoType;
    private int maxWidth;
    private int maxHeight;
    private int quality;
    /**
     * These watermark values are filled only by the constructor. Sizes and colours stay as raw
     * strings and are not parsed here.
     */
    private boolean watermarkEnabled;
    private String watermarkContent;
    private String watermarkPosition;
    private String textSize;
    private String textColor;
    private String bgColor;

    /** 附件自定义值内容设置：照片类型的字段名（JSON 数组），未配置时为 "" */
    public String getAppendixCustomName() {
        JSONArray names = config.optJSONArray(APPENDIX_CUSTOM_NAME);
        // JSONArray.toString gives compact JSON text, for example ["a","b"]. The empty-string
        // result for a missing array lets callers test with isEmpty.
        return names == null ? "" : names.toString();
    }

    /** True when photo types are the layer's image fields rather than plain names. */
    public boolean useDbPhotoType() {
        return dbPhotoType;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getQuality() {
        return quality;
    }

    public boolean getWatermarkEnabled() {
        return watermarkEnabled;
    }

    public String getWatermarkContent() {
        return watermarkContent;
    }

    public String getWatermarkPosition() {
        return watermarkPosition;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBgColor() {
        return bgColor;
    }
}
