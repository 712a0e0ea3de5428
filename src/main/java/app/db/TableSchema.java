package app.db;

import java.util.ArrayList;

/**
 * 库表定义
 */
public class TableSchema extends ConfigKeys {

	/**
	 * Field lookups declared here return FieldDefinition from a ConfigKeys subtype.
	 */
	public FieldDefinition findField(String fieldName) {
		throw null;
	}

	public ArrayList<FieldDefinition> getFields() {
		throw null;
	}
}
