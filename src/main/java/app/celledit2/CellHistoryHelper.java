/*
 * Decides whether a field should show a history icon. It returns true when the business-object
 * query for the group lists the section, or when the group's table field names contain it. Both
 * checks upper-case the section but use the group as given, and a missing query, table or field
 * list counts as no match.
 */
package app.celledit2;

import java.util.List;

import app.action2.BusinessObject;
import app.db.ConfigKeys;
import app.db.DatabaseManager;
import app.db.FeatureLayer;

/**
 * 单元格历史记录帮助类
 * 检查历史代码、选项列表
 */
public class CellHistoryHelper {

    public static boolean isKnownValue(String group, String section) {
        boolean hasHistoryKey = matchesRule(group, section);
        boolean isOptListName = matchesOptionList(group, section);
        return hasHistoryKey || isOptListName; // 满足任意一个都可以显示历史记录图标
    }

	private static boolean matchesRule(String group, String section) {
		// 检查业务对象规则
        BusinessObject item = DatabaseManager.getInstance().getQuery(group);
        if (item != null) {
        	return item.hasListItem(section.toUpperCase());
        }
        return false;
	}
	
	private static boolean matchesOptionList(String group, String section) {
		FeatureLayer feature = DatabaseManager.getInstance().getTable(group);
		if (feature == null) {
			return false;
		}
        ConfigKeys item = feature.getTable();
        if (item == null) {
        	return false;
        }
    	List<String> optNames = item.getFieldNames();
        if (!optNames.isEmpty()) {
        	return optNames.contains(section.toUpperCase());
        }
        return false;
	}
}
