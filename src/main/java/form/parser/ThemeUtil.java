package form.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 表单界面的公共显示：对话框标题、数值文本
 */
public class ThemeUtil {

    /**
     * @return 对话框标题：应用名称
     */
    public static String getTheme(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * 数值文本转为显示文本：去掉多余的小数零和科学计数法，如 "1.50" 为 "1.5"，"1E3" 为 "1000"；
     * 不是数值的文本原样返回，null 为 ""
     */
    public static String parseValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
