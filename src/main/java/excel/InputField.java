/*
 * Holds one configured input column: its title, data key, input type code, free parameter string
 * and number of decimal digits.
 */
package excel;

import android.text.TextUtils;

public class InputField {
    /**
     * Type codes. ExcelConfigLoader.parseInputType maps config strings to 0 through 4 and
     * everything else to -1, so no config string yields INPUT_TYPE_TEXT.
     */
    public static final int INPUT_TYPE_READ_ONLY = -1; /*只读*/
    public static final int INPUT_TYPE_ADD_ONE = 0;
    public static final int INPUT_TYPE_SUB_ONE = 1;
    public static final int INPUT_TYPE_INT = 2;
    public static final int INPUT_TYPE_DOUBLE = 3;
    public static final int INPUT_TYPE_DICTIONARY = 4;
    public static final int INPUT_TYPE_TEXT = 5;
    private String title;
    private String dataKey;
    private int inputType;
    private String param; /*参数*/
    private int decimalDigits; /*保留小数位数*/


    public InputField(String title, String dataKey, int inputType, String param, int decimalDigits) {
        this.title = title;
        this.dataKey = dataKey;
        this.inputType = inputType;
        this.param = param;
        // An empty or null title falls back to the data key, so getTitle gives a label whenever
        // dataKey is set.
        if (TextUtils.isEmpty(title))
            this.title = dataKey;
        this.decimalDigits = decimalDigits;
    }

    public String getDataKey() {
        return dataKey;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public String getParam() {
        return param;
    }

    public int getInputType() {
        return inputType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDictionary() {
        return inputType == INPUT_TYPE_DICTIONARY;
    }

    public boolean isDouble() {
        return inputType == INPUT_TYPE_DOUBLE;
    }
}
