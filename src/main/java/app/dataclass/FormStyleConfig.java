/*
 * Holds global form display, input and coordinate settings as public static fields; most are not
 * final, so they can be changed at run time and every reader sees the change.
 */
package app.dataclass;

public class FormStyleConfig {

    /**
     * 是否调试版本
     */
    public static boolean IS_DEBUG = false;
    public static final int INPUT_BY_CONFIG = 0;
    public static final int INPUT_BY_DIALOG = 1;
    /**
     * Derived from INPUT_BY_DIALOG, so it equals 2 and the three input modes stay distinct as 0, 1
     * and 2.
     */
    public static final int INPUT_BY_EDITTEXT = INPUT_BY_DIALOG + 1;
    /**
     * 输入框输入风格。
     */
    public static int INPUT_TEXT_STYLE = INPUT_BY_CONFIG;
    public static int CELL_NOT_EDITABLE_ITEM_BG = 0xFFF6F7F8;
    public static int CELL_ITEM_BG = 0xFFFFFFFF;
    public static int CELL_NOT_EDITABLE_TITLE_COLOR = 0xFF999999;
    public static int CELL_TITLE_COLOR = 0xFF666666;
    public static int CELL_NOT_EDITABLE_VALUE_COLOR = 0xFF999999;
    public static int CELL_VALUE_COLOR = 0xFF333333;
    public static int DICTIONARY_PANEL_MODEL = 1;
    public static boolean DICTIONARY_PANEL_SHOW_TREE = true;
    /**
     * 采集参数。
     */
    public static int GPS_SAVE_DECIMALS = 8;
    public static int GPS_SHOW_DECIMALS = 8;

}
