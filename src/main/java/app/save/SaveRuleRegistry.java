/*
 * Lazily created process-wide registry that maps a table name, then a field name, to a SaveRule.
 */
package app.save;

import java.util.HashMap;

public class SaveRuleRegistry {
	private static SaveRuleRegistry instance;
	private HashMap<String, HashMap<String, SaveRule>> cache = new HashMap<>();
	
	public static SaveRuleRegistry getInstance() {
		if (instance == null) {
			synchronized (SaveRuleRegistry.class) {
				if (instance == null) {
					instance = new SaveRuleRegistry();
				}
			}
		}
		return instance;
	}

	/**
	 * 登记字段的保存规则（由宿主应用交来）
	 */
	public void register(String tableName, String fieldName, SaveRule rule) {
		// Names are trimmed and lower-cased on both register and lookup, so " User " and "user"
		// refer to the same entry, and a null name throws from trim. Registering the same pair
		// again replaces the earlier rule.
		tableName = tableName.trim().toLowerCase();
		if (!cache.containsKey(tableName)) {
			cache.put(tableName, new HashMap<String, SaveRule>());
		}
		cache.get(tableName).put(fieldName.trim().toLowerCase(), rule);
	}

	public SaveRule getRule(String tableName, String fieldName) {
		tableName = tableName.trim().toLowerCase();
		fieldName = fieldName.trim().toLowerCase();
		HashMap<String, SaveRule> tableRules = cache.get(tableName);
		// Returns null when either the table or the field has no registered rule.
		return tableRules != null ? tableRules.get(fieldName) : null;
	}

}
