// Stand-in for the rules workbook reader: the workbook's sheet layout is given nowhere in the code,
// so it reads no sheet and gives no rules.
package expression;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 业内规则表（Excel 工作簿）解析
 */
public class ExpressionTableParser {

    private static final String TAG = "ExpressionTableParser";

    /**
     * @param path  工作簿文件路径
     * @param sheet 工作表序号
     * @return 规则列表；工作簿无法读取时为空列表
     */
    public static List<ExpressionRule> parseRules(String path, int sheet) {
        // 读取 .xls 工作簿需要电子表格库，本程序没有，规则表暂不生效
        Log.w(TAG, "业内规则表未解析: " + path + " sheet " + sheet);
        return new ArrayList<>();
    }
}
