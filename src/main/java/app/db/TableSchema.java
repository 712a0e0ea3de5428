package app.db;

import java.util.ArrayList;

/**
 * 库表定义
 */
public class TableSchema extends ConfigKeys {

	/**
	 * 配置的字段列表，如 "[a],[b]"；未配置时为 null
	 */
	private String fieldNameString;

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
}
