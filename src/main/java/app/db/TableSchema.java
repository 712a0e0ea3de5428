package app.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 库表定义
 */
public class TableSchema extends ConfigKeys {

	/**
	 * 配置的字段列表，如 "[a],[b]"；未配置时为 null
	 */
	private String fieldNameString;

	/**
	 * 可多选字段（配置项“可多选字段”）的字段名
	 */
	private List<String> multiSelectFields = new ArrayList<>();

	/**
	 * Field lookups declared here return FieldDefinition from a ConfigKeys subtype.
	 */
	public FieldDefinition findField(String fieldName) {
		throw null;
	}

	public ArrayList<FieldDefinition> getFields() {
		throw null;
	}

	public String getFieldNameString() {
		return fieldNameString;
	}

	/**
	 * @return 字段是否为可多选字段（字段名不区分大小写）
	 */
	public boolean isMultiSelectField(String fieldName) {
		if (fieldName == null) {
			return false;
		}
		for (String name : multiSelectFields) {
			if (fieldName.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
