/*
 * Holds one column's metadata, mostly as public fields that the constructor fills with defaults,
 * plus helpers that turn values into display text. Numbers are trimmed through one DecimalFormat
 * shared by all instances, which the static block sets up once with grouping off and HALF_UP
 * rounding. Dictionary entries become text by joining code and name according to separatorType.
 * getUniFormat maps the field's kind to a ValueFormat. setValue stores a remembered value both in
 * memory and in the fields table of the database that AppContext returns.
 */
package app.db;

import android.text.TextUtils;

import app.grid.ValueFormat;
import data.dict.TreeNode;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FieldDefinition {
    public static final int SHOW_TYPE_CODE_NAME = 1;
    public static final int SHOW_TYPE_NAME_CODE = 2;
    public static final int SHOW_TYPE_CODE = 3;
    public static final int SHOW_TYPE_NAME = 4;
    public static final String SHOW_TEXT_SPLIT_CHAR = "-";
    public int decimalDigits;
    public int sortOrder;
    public String description;
    public String name;
    public FieldKind fieldType;
    public int maxLength;
    public boolean visible;
    public String alias;
    public String controlType;
    boolean editable;
    boolean queryable;
    boolean sortable;
    public boolean enabled;
    public boolean readOnly;
    public String unit;
    public boolean required;
    String defaultValue;
    String remark;
    public String dictionary;
    public String summary;
    public boolean treeFlag;
    public String tag;
    String group;
    String pattern;
    String prefix;
    public String hint;
    String rawValue;
    String suffix;
    private boolean allowNull;
    private boolean allowEdit;
    private String hintText;
    private String placeholder;
    public String shortName;
    public DbFieldType dbType;
    public int precision;
    public boolean exportable;
    public boolean indexed;
    public boolean visibleInList;
    public UiValueFormat formatType;
    public UiValueInput inputType;
    public boolean primaryKey;
    public boolean searchable;
    private int maxCount;
    private int separatorType;
    private static DecimalFormat decimalFormat;

    public FieldDefinition() {
        this.description = "";
        this.name = "";
        this.visible = true;
        this.alias = "";
        this.editable = true;
        this.queryable = true;
        this.sortable = true;
        this.enabled = true;
        this.readOnly = false;
        this.unit = "";
        this.required = false;
        this.defaultValue = "";
        this.remark = "";
        this.dictionary = "";
        this.summary = "";
        this.treeFlag = false;
        this.tag = "";
        this.group = "";
        this.pattern = "";
        this.prefix = "";
        this.hint = "";
        this.rawValue = "";
        this.suffix = "";
        this.allowNull = true;
        this.allowEdit = true;
        this.hintText = "";
        this.placeholder = "";
        this.shortName = "";
        this.dbType = DbFieldType.DB_FIELDTYPE_STRING;
        this.precision = 0;
        this.exportable = true;
        this.indexed = false;
        this.visibleInList = true;
        this.formatType = UiValueFormat.UIValueFormatNull;
        this.inputType = UiValueInput.UIValueInputNull;
        this.primaryKey = false;
        this.searchable = true;
        this.maxCount = -1;
        // separatorType starts at 1, so joinFieldText gives code-name until it is changed.
        // fieldType is not set here and stays null.
        this.separatorType = 1;
    }

    /**
     * Type 1 puts y first and type 2 puts x first; types 3 and 4 keep only y or only x; any other
     * type falls back to y-x. The TreeNode helpers pass the code as y and the name as x. So code
     * "01" and name "Pine" give "01-Pine", "Pine-01", "01" or "Pine" for types 1 to 4, matching
     * the SHOW_TYPE constants.
     */
    public static String joinWithType(int separatorType, final String y, final String x) {
        String text = y + "-" + x;
        switch (separatorType) {
            case 1: {
                text = y + "-" + x;
                break;
            }
            case 2: {
                text = x + "-" + y;
                break;
            }
            case 3: {
                text = y;
                break;
            }
            case 4: {
                text = x;
                break;
            }
        }
        return text;
    }

    /**
     * The shared format is changed in place, so with -1 it keeps whatever fraction digits the last
     * call set. Otherwise the minimum and maximum are both fixed, which pads 2.5 with 2 digits to
     * "2.50".
     */
    public String formatNumber(double value, int decimalDigits) {
        if (-1 != decimalDigits) {
            FieldDefinition.decimalFormat.setMinimumFractionDigits(decimalDigits);
            FieldDefinition.decimalFormat.setMaximumFractionDigits(decimalDigits);
        }
        return FieldDefinition.decimalFormat.format(value);
    }

    public String trimDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Only numeric fields are touched; other values are returned unchanged. A trailing
            // point is dropped first, so "12." becomes "12". indexOf(46) then finds '.', and the
            // text is reformatted only when more digits follow it than decimalDigits allows. With
            // 2 digits, "3.14159" becomes "3.14" while "2.5" stays "2.5".
            if (this.isNumeric()) {
                if (value.endsWith(".")) {
                    value = value.substring(0, value.length() - 1);
                }
                final int index = value.indexOf(46);
                if (index != -1 && value.length() - (index + 1) > this.decimalDigits) {
                    value = this.formatNumber(Double.parseDouble(value), this.decimalDigits);
                }
            }
        }
        catch (Exception e) {
            // Text that Double.parseDouble rejects ends here and gives an empty string. For
            // example, "1.2.3" with 2 digits has three characters after the first point, so it is
            // parsed and fails.
            return "";
        }
        return value;
    }

    public ValueFormat getUniFormat() {
        if (this.hasDictionary()) {
            // Dictionary-backed fields never reach the type switch. A tree-category type, or
            // display text (alias, else name) that contains the fixed escaped text, picks the
            // tree-category format. Every other dictionary field gets the level-dictionary format.
            if (this.fieldType == FieldKind.FIELD_TYPE_TREE_CATEGORY || this.toString().contains("\u6811\u79cd\u7ec4\u6210")) {
                return ValueFormat.UniValueFormatTreeCategorg;
            }
            return ValueFormat.UniValueFormatLevelDictionary;
        }
        else {
            ValueFormat result = ValueFormat.UniValueFormatText;
            // Reached only when there is no dictionary. fieldType must be set, since switching on
            // a null enum throws NullPointerException. Types without a case, such as
            // FIELD_TYPE_STRING, get the plain text format.
            switch (this.fieldType) {
                case FIELD_TYPE_DATE_AND_TIME: {
                    return ValueFormat.UniValueFormatDateAndTime;
                }
                case FIELD_TYPE_DATE: {
                    return ValueFormat.UniValueFormatDate;
                }
                case FIELD_TYPE_TIME: {
                    return ValueFormat.UniValueFormatTime;
                }
                case FIELD_TYPE_GPS_DATE: {
                    return ValueFormat.UniValueFormatGPSTime;
                }
                case FIELD_TYPE_GPSZ: {
                    return ValueFormat.UniValueFormatGPSZ;
                }
                case FIELD_TYPE_INTEGER: {
                    return ValueFormat.UniValueFormatInt;
                }
                case FIELD_TYPE_DOUBLE: {
                    return ValueFormat.UniValueFormatDouble;
                }
                case FIELD_TYPE_GPSX: {
                    return ValueFormat.UniValueFormatGPSX;
                }
                case FIELD_TYPE_GPSX80: {
                    return ValueFormat.UniValueFormatGPSX80;
                }
                case FIELD_TYPE_GPSY: {
                    return ValueFormat.UniValueFormatGPSY;
                }
                case FIELD_TYPE_GPSY80: {
                    return ValueFormat.UniValueFormatGPSY80;
                }
                case FIELD_TYPE_DICLAYOUT: {
                    return ValueFormat.UniValueFormatLayoutDictionary;
                }
                case FIELD_TYPE_TREE_CATEGORY: {
                    return ValueFormat.UniValueFormatTreeCategorg;
                }
                default: {
                    return result;
                }
            }
        }
    }

    /**
     * The value an empty required field is given: the one last entered for it (see setValue).
     */
    public String describe() {
        return this.defaultValue;
    }

    public boolean isNumeric() {
        // Only a field with empty dictionary text can be numeric. A treeFlag field without
        // dictionary text can still count, unlike in hasDictionary. trimDecimal relies on this
        // check to decide whether to reformat.
        final boolean noDic = TextUtils.isEmpty(this.dictionary);
        if (noDic) {
            switch (this.fieldType) {
                case FIELD_TYPE_INTEGER:
                case FIELD_TYPE_DOUBLE:
                case FIELD_TYPE_GPSX:
                case FIELD_TYPE_GPSY:
                case FIELD_TYPE_GPSZ:
                case FIELD_TYPE_GPSX80:
                case FIELD_TYPE_GPSY80: {
                    return true;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Remembers text as the field's value for empty entries, here and in the field's configuration
     * (FL_SYS_FIELDS of the current database); shortName is the field's table.
     */
    public void setValue(final String text) {
        // The in-memory value changes before the UPDATE runs. The three bound values follow the
        // placeholder order: the new value, the table name from shortName, then the field name.
        this.defaultValue = text;
        AppContext.getInstance().getDatabase().execute(
                "UPDATE " + DatabaseManager.FIELDS_TABLE + " SET DEFAULT_VALUE = ? WHERE TABLE_NAME = ? AND FIELD_NAME = ?",
                text, this.shortName, this.name);
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(this.alias)) {
            return this.name;
        }
        return this.alias;
    }

    public static String joinPairByType(int separatorType, TreeNode node) {
        return joinWithType(separatorType, node.code, node.name);
    }

    /**
     * Uses this field's own separatorType, whereas joinPairByType takes the type from the caller.
     */
    public String joinFieldText(TreeNode node) {
        return joinWithType(this.separatorType, node.code, node.name);
    }

    public int getSeparatorType() {
        return this.separatorType;
    }

    public String getRawValue() {
        return this.rawValue;
    }

    public boolean hasDictionary() {
        // A field counts as dictionary-backed when it has non-empty dictionary text or the tree
        // flag is set. getUniFormat branches on this.
        return !TextUtils.isEmpty(this.dictionary) || this.treeFlag;
    }

    public boolean isTextual() {
        // String, date, time, GPS date, dictionary-layout and tree-category kinds count as text;
        // numbers and coordinates do not. fieldType must be non-null here.
        switch (this.fieldType) {
            case FIELD_TYPE_STRING:
            case FIELD_TYPE_DATE_AND_TIME:
            case FIELD_TYPE_DATE:
            case FIELD_TYPE_TIME:
            case FIELD_TYPE_GPS_DATE:
            case FIELD_TYPE_DICLAYOUT:
            case FIELD_TYPE_TREE_CATEGORY: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    static {
        // Runs once when the class loads, before any formatNumber call. With grouping off, 12345.6
        // prints without separators, and HALF_UP turns 0.125 at two digits into 0.13.
        FieldDefinition.decimalFormat = new DecimalFormat();
        FieldDefinition.decimalFormat.setGroupingUsed(false);
        FieldDefinition.decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }
}
