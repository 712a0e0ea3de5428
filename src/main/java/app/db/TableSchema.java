/*
 * Builds a table's schema from the registry. It holds the field list plus settings read from the
 * table's JSON config through ConfigKeys: the fields to show, the names of the multi-select
 * fields, the attachment grouping order, and whether attachments match by field alias.
 */
package app.db;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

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
	 * 字段定义，按排序号排列
	 */
	private final ArrayList<FieldDefinition> fields;

	public TableSchema(String tableName, String alias, JSONObject config, ArrayList<FieldDefinition> fields) {
		super(tableName, alias, config);
		this.fields = fields;
		// The null fallback keeps an absent setting as null rather than "".
		this.fieldNameString = this.config.optString(QUERYSHOW_JSONNAME, null);
		this.multiSelectFields = readNames(OPTIONAL_FIELD);
		// An empty appendix setting is stored as null.
		this.orderJson = getAppendixCustomName().isEmpty() ? null : getAppendixCustomName();
		this.useAlias = useDbPhotoType();
	}

	/**
	 * 按字段名（不区分大小写）查找字段；没有时为 null
	 */
	public FieldDefinition findField(String fieldName) {
		for (FieldDefinition field : fields) {
			// The first field whose name matches, ignoring case, wins.
			if (field.name.equalsIgnoreCase(fieldName)) {
				return field;
			}
		}
		return null;
	}

	public ArrayList<FieldDefinition> getFields() {
		return fields;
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

	/**
	 * 附件自定义分组的字段顺序：照片类型的字段（附件自定义值内容设置，JSON 数组，如 ["杆塔","基础"]）；未配置时为 null
	 */
	private String orderJson;

	/**
	 * 自定义分组时是否按字段别名匹配附件名：使用数据库照片类型时照片以字段别名命名
	 */
	private boolean useAlias;

	public String getOrderJson() {
		return orderJson;
	}

	public boolean isUseAlias() {
		return useAlias;
	}
}
