/*
 * Reads every .json file under the assets folder excel into table configurations, indexed by
 * lowercase excel_id, and serves them through getTable. Each file must carry version 1 and a type
 * of jcdc or sgdc. The type decides whether three single fields or a parent field with child
 * fields are parsed. Problems go to an ErrorReporter (the default one when null is passed), and a
 * file that fails is logged and left out. loadAssets must run before getTable returns anything,
 * and each run replaces what the previous one loaded.
 */
package excel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import form.model.ErrorReporter;
import form.parser.CommonUtils;
import form.parser.CaseInsensitiveJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelConfigLoader {
    /**
     * Shared loader; the public constructor still allows separate instances with their own maps.
     */
    static private ExcelConfigLoader instance = new ExcelConfigLoader();
    private HashMap<String, ExcelConfig> tableCache;
    private HashMap<String, ExcelConfig> tablesByExcelId; /*以小写的excel_id为主键*/

    public ExcelConfigLoader() {
        tableCache = new HashMap<>();
        tablesByExcelId = new HashMap<>();
    }

    /**
     * Builds one field from a field object. data_key and input_type are required, and
     * decimal_digits defaults to 0. Returns null after reporting -4 when either required value is
     * empty, or -5 when input_type names no known type; the -5 message quotes the title, or the
     * data key when there is no title.
     */
    private InputField parseField(CaseInsensitiveJson json, ErrorReporter errorReporter) {
        String title = json.getString("title");
        String dataKey = json.getString("data_key");
        String str = json.getString("input_type");
        String param = json.getString("param");
        int decimalDigits = json.getIntOrDefault("decimal_digits", 0);
        if (TextUtils.isEmpty(dataKey) || TextUtils.isEmpty(str)) {
            errorReporter.report("解析表格", -4, "字段data_key或data_type没有配置值。");
            return null;
        }
        int inputType = parseInputType(str);
        if (inputType == InputField.INPUT_TYPE_READ_ONLY) {
            errorReporter.report("解析表格", -5, (TextUtils.isEmpty(title) ? dataKey : title) + " \"input_type\":\"" + str + "\" 配置错误。");
            return null;
        }
        return new InputField(title, dataKey, inputType, param, decimalDigits);
    }

    /**
     * Returns null for a version other than 1, for JSON that fails to parse (reported as -3), for
     * an unknown type without any report, and when the type-specific parse fails.
     */
    private ExcelConfig parseTable(String fileName, String jsonText, ErrorReporter errorReporter) {
        if (errorReporter == null) {
            errorReporter = ErrorReporter.getDefault();
        }
        try {
            JSONObject jSONObject = new JSONObject(jsonText);
            CaseInsensitiveJson jsonReader = new CaseInsensitiveJson(jSONObject);
            // Version 0 or below gives error -1 and version 2 or above gives -2; only version 1
            // goes on.
            int i = jsonReader.getInt("version");
            if (i <= 0) {
                errorReporter.report("解析表格", -1, "【" + fileName + "】 表格版本号配置不正确，请检查配置信息。");
                return null;
            } else if (i > 1) {
                errorReporter.report("解析表格", -2, "【" + fileName + "】表单配置版本号高于程序支持版本号，请将程序升级到最新版本。");
                return null;
            } else {
                String excelId = jsonReader.getString("excel_id");
                String excelName = jsonReader.getString("excel_name");
                ExcelConfig jcdcConfig;
                // The type is matched case-insensitively, so "JCDC" and "jcdc" both take the first
                // branch.
                String type = jsonReader.getString("type").toLowerCase();
                switch (type) {
                    case "jcdc":
                        jcdcConfig = parseJcdcTable(jsonReader, new JcdcConfig(i, excelId, excelName), errorReporter);
                        break;
                    case "sgdc":
                        jcdcConfig = parseSgdcTable(jsonReader, new SgdcConfig(i, excelId, excelName), errorReporter);
                        break;
                    default:
                        jcdcConfig = null;
                }
                return jcdcConfig;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorReporter.reportError("解析表格", -3, "【" + fileName + "】表单解析失败，请检查表单配置是否正确。");
            return null;
        }
    }

    /**
     * Needs h_field, v_field and c_field objects, each a valid field. If any is absent or invalid
     * the table is dropped, with a report only for invalid ones (from parseField).
     */
    private ExcelConfig parseJcdcTable(CaseInsensitiveJson jsonReader, JcdcConfig jcdcConfig, ErrorReporter errorReporter) {
        // One reader is reused, loaded with each sub-object in turn just before its parseField
        // call.
        CaseInsensitiveJson fieldReader = new CaseInsensitiveJson();
        InputField headerField = null;
        JSONObject jsonObject = jsonReader.getJsonObject("h_field");
        InputField valueField = null;
        if (jsonObject != null) {
            fieldReader.loadLowercase(jsonObject);
            headerField = parseField(fieldReader, errorReporter);
        }

        jsonObject = jsonReader.getJsonObject("v_field");
        if (jsonObject != null) {
            fieldReader.loadLowercase(jsonObject);
            valueField = parseField(fieldReader, errorReporter);
        }

        jsonObject = jsonReader.getJsonObject("c_field");
        InputField colField = null;
        if (jsonObject != null) {
            fieldReader.loadLowercase(jsonObject);
            colField = parseField(fieldReader, errorReporter);
        }
        if (headerField == null || valueField == null || colField == null)
            return null;
        jcdcConfig.setFields(headerField, valueField, colField);
        return jcdcConfig;
    }

    /**
     * Needs a valid p_field and at least one valid entry in c_fields. Children are read in order,
     * and the first invalid or unreadable entry ends the loop while keeping those before it. For
     * example, three entries with the second bad give one child; if the first is bad, the table is
     * dropped.
     */
    private ExcelConfig parseSgdcTable(CaseInsensitiveJson jsonReader, SgdcConfig sgdcConfig, ErrorReporter errorReporter) {
        List<InputField> list = new ArrayList<>();
        CaseInsensitiveJson fieldReader = new CaseInsensitiveJson();
        InputField parentField = null;
        JSONObject jsonObject = jsonReader.getJsonObject("p_field");
        if (jsonObject != null) {
            fieldReader.loadLowercase(jsonObject);
            parentField = parseField(fieldReader, errorReporter);
        }

        JSONArray jsonArray = jsonReader.getJsonArray("c_fields");
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    fieldReader.loadLowercase(jsonArray.getJSONObject(i));
                    InputField childField = parseField(fieldReader, errorReporter);
                    if (childField != null)
                        list.add(childField);
                    else
                        break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        if (parentField == null || list.isEmpty()) {
            return null;
        }
        sgdcConfig.setFields(parentField, list);
        return sgdcConfig;
    }

    /**
     * Rebuilds tablesByExcelId from assets/excel, taking only names ending in .json in any case.
     * Returns false only when the folder listing throws; files that fail to parse are skipped and
     * the method still returns true. If two files share an excel_id (ignoring case), the one
     * listed later is kept.
     */
    public boolean loadAssets(Context context, ErrorReporter errorReporter) {
        String[] str;
        if (errorReporter == null) {
            errorReporter = ErrorReporter.getDefault();
        }
        // Cleared before listing, so a failed listing leaves no tables at all.
        this.tablesByExcelId.clear();
        try {
            str = context.getAssets().list("excel");
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        }
        if (str == null) {
            return false;
        } else {
            for (String fileName : str) {
                String readAssetText;
                if (fileName.toLowerCase().endsWith(".json")) {
                    readAssetText = CommonUtils.readAssetText(context, "excel/" + fileName);
                    ExcelConfig parseTable = parseTable(fileName, readAssetText, errorReporter);
                    if (parseTable != null) {
                        tablesByExcelId.put(parseTable.getExcelId().toLowerCase(), parseTable);
                    } else {
                        Log.e("TAG", "表格配置解析失败：" + "excel/" + fileName);
                    }
                }
            }
            return true;
        }
    }

    /**
     * 根据配置中的字符串返加对应枚举值
     */
    private int parseInputType(String inputType) {
        int type;
        // Matching is case-insensitive, e.g. "Double" gives INPUT_TYPE_DOUBLE (3). Any other
        // string, including "text", gives INPUT_TYPE_READ_ONLY, which parseField rejects.
        switch (inputType.toLowerCase()) {
            case "add_one":
                type = InputField.INPUT_TYPE_ADD_ONE;
                break;
            case "sub_one":
                type = InputField.INPUT_TYPE_SUB_ONE;
                break;
            case "int":
                type = InputField.INPUT_TYPE_INT;
                break;
            case "double":
                type = InputField.INPUT_TYPE_DOUBLE;
                break;
            case "dictionary":
                type = InputField.INPUT_TYPE_DICTIONARY;
                break;
            default:
                type = InputField.INPUT_TYPE_READ_ONLY;
                break;
        }
        return type;
    }

    public static ExcelConfigLoader getInstance() {
        return instance;
    }

    public ExcelConfig getTable(String excelId) {
        // Lowercases the id to match the keys put by loadAssets; a null id, or an id that was not
        // loaded, gives null.
        return excelId != null ? this.tablesByExcelId.get(excelId.toLowerCase()) : null;
    }
}
