/*
 * Holds one table row as lower-cased field names mapped to string values in a JSON object, tracks
 * whether the row is new, saved or being edited, and writes it back through the table definition
 * that DatabaseManager returns for its table name. Values come in through setValue, which trims
 * them against the field definition, marks the row dirty and moves a saved row into editing. save
 * and saveField then ask the table's BusinessObject whether the row may be written and, if so,
 * call write, which inserts or updates with SQLite ContentValues. Most reads go through getString,
 * and formatValue turns stored codes into display text through the field's dictionary NodeTree.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.action2.BusinessObject;
import app.util.AppConfig;
import app.util.AsyncLog;
import data.dict.NodeTree;
import data.dict.TreeNode;

/**
 * 数据行 对象数据集合
 */
public class DataRow {

	private Object cache; 
	
	private DataRow parentRow; 
	
	/**
	 * 是否有数据变更
	 */
	private boolean dirty = false; 
	
	/**
	 * Key for looking up the table definition in DatabaseManager; when empty, getField returns
	 * null and getPkName keeps its fallback key name.
	 */
	private String tableName; 

	/**
	 * Field values keyed by lower-cased field name, all stored as strings; write stores an empty
	 * string as NULL.
	 */
	private JSONObject values; 
	
	/**
	 * Column position to field name, set by the two-argument constructor or shared by reference
	 * from another row in copyFrom; getColumnValue reads by index through it.
	 */
	private Map<Integer, String> columnNames; 
	
	/**
	 * Filled by getPkName on first use; once it is non-empty it is not looked up again.
	 */
	private String pkName; 

	// 数据行状态
	private RowState state; 

	/**
	 * 构造函数
	 * @param tableName
	 */
	public DataRow(String tableName) {
		this.tableName = tableName;
		values = new JSONObject();
		// A fresh row starts as DataRowNew, so write inserts it rather than updating.
		setState(RowState.DataRowNew);
		
	}

	/**
	 * 构造函数
	 * @param tableName
	 */
	public DataRow(String tableName, Map<Integer, String> columnNames) {
		this.tableName = tableName;
		this.columnNames = columnNames;
		values = new JSONObject();
		setState(RowState.DataRowNew);
	}

	/**
	 * 是否所有字段都为空或为"0"
	 * @return boolean
     */
	private boolean isAllEmpty() {
		// Returns false at the first value that is neither empty nor "0", and a row with no keys
		// counts as empty. Example: {a:"0", b:""} is empty, while {a:"0", b:"x"} is not.
		try {

			Iterator<String> it = values.keys();
			while(it.hasNext()) {
				String key = it.next();
				String value = values.getString(key);
				if(!value.isEmpty() && !value.equals("0")) {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * 设置数据行状态
	 */
	private void updateState() {
		// Only a saved row changes state on edit and becomes DataRowInEditing; new, deleted and
		// already-editing rows keep their state, so a new row is still inserted on its next write.
		switch (state) {
		case DataRowNew :
			break;
		case DataRowSaved:
			setState(RowState.DataRowInEditing); 
			break;
		case DataRowDeleted:
			break;
		case DataRowInEditing: 
			break;
		default :
			setState(RowState.DataRowInEditing); 
			break;
		}
		
	}
	
	/**
	 *将数据源复制给当前的数据行
	 * @param newRow
     */
	public void copyFrom(DataRow newRow) {
		JSONObject jsonObject;
		try {
			// Serialising and reparsing the JSON gives this row its own values object, so later
			// edits to either row do not reach the other; columnNames is shared by reference.
			jsonObject = new JSONObject(newRow.values.toString());
			
			cache = null;
			// The copied row counts as unedited: dirty is cleared and the state is taken from the
			// source row as it is.
			dirty = false;
			
			values = jsonObject;
			state = newRow.state; 
			columnNames = newRow.columnNames;
		} catch (JSONException e) {
			// If parsing fails, the row keeps its old values, state and dirty flag.
			e.printStackTrace();
		}
		
		
	}

	/**
	 *获取数据库数据表定义
	 * @return
     */
	private FeatureLayer getTable(){

		return DatabaseManager.getInstance().getTable(tableName);
	}

	/**
	 *  获取行的主键值
	 * @return
     */
	public String getPkValue() {

		return getString(getPkName());
	}
	
	/**
	 *是否允许删除
	 * @return
     */
	public boolean canDelete() {
		try {
			// Only rows that have reached the database, saved or in editing, can be deleted, and
			// then only when the table is not read-only; any exception, such as a missing table
			// definition, gives false.
			if (state == RowState.DataRowSaved || state ==  RowState.DataRowInEditing) {
				// 锁定的图层不可删除
				return !getTable().getTable().isReadOnly();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 获取行的主键字段
	 * @return
     */
	public String getPkName() {
		try {
			if (TextUtils.isEmpty(pkName)) {
				// "PK_UID" is used when the table name is empty or no definition is found.
				pkName = "PK_UID";
				if (!TextUtils.isEmpty(tableName)) {
					FeatureLayer tab = DatabaseManager.getInstance().findTable(tableName);
					if (tab != null) {
						// The table's own primary key replaces the fallback; if it is null or
						// empty, the next call repeats the lookup because the cache test uses
						// isEmpty.
						pkName = tab.getPrimaryKey();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return pkName;
	}

	/**
	 * 行是否未被保存过
	 * @return
     */
	public boolean isNotSaved() {
		// True for new, editing and deleted rows; save and saveField return early only when this
		// is false.
		return state != RowState.DataRowSaved;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * 获取表名
	 * @return
     */
	public String getTableName() {
		
		return tableName;
	}
	
	/**
	 * 更新 DataRow 数据行的 state 状态
	 * @param state
     */
	public void setState(RowState state) {
		this.state = state;
	}

	public void setParentRow(DataRow parentRow) {
		this.parentRow = parentRow;
	}
	
	/**
	 * 根据字段名获取当前数据行的数据
	 * @param fieldName
	 * @return
     */
	public String getString(String fieldName) {
		try {

			// Keys are stored lower-case, so the name is lower-cased first. A missing key is
			// caught and gives "", so an absent field and an empty one look the same; a null name
			// throws NullPointerException, which is not caught.
			String field = fieldName.toLowerCase();

			return values.getString(field);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	public NodeTree getRelatedRows(FieldDefinition fld) {
		try {
			DatabaseManager db = DatabaseManager.getInstance();

			BusinessObject pr = DatabaseManager.getInstance().getRowQuery(this);
			
			// An empty raw value means the field is resolved by code, and the current display
			// value from the row's BusinessObject filters the result set.
			if (TextUtils.isEmpty(fld.rawValue)) {
				
				String code = pr.getDisplayValue(this, fld);
				// The result set is fetched once to count its roots and, when it is not empty,
				// fetched again for the return value.
				ArrayList<TreeNode> children = db.getResultSetFor(fld, code).getRootNodes();
				if (children.size() == 0) {
					return NodeTree.EMPTY;
				}else if (children.size() > 30000) {
					return NodeTree.SIZEMORETHAN3000;
				}else {
					return db.getResultSetFor(fld, code);
				}
			}

			FeatureLayer table = db.findTable(this.tableName);
			ArrayList<FieldDefinition> list = table.getFields();
			ArrayList<FieldDefinition> result = pr.getItems(table, fld);
			
			// When the BusinessObject supplies no items, every field of this table whose raw value
			// equals fld's is collected instead.
			if (result == null || result.size() == 0) {
				result = new ArrayList<FieldDefinition>();
				for (FieldDefinition field : list) {
					if (field.rawValue.equals(fld.rawValue)) {
						result.add(field);
					}
				}
			}
			
			// 按照 sortOrder 排序
			Collections.sort(result, new Comparator<FieldDefinition>() {
				@Override
				public int compare(FieldDefinition o1, FieldDefinition o2) {

					// Sorts ascending by sortOrder, comparing instead of subtracting so large
					// values cannot overflow an int.
					return o1.sortOrder > o2.sortOrder ? 1 : (o1.sortOrder == o2.sortOrder ? 0 : -1);
				}});

			// If no field matched, get(0) throws and the catch below returns NodeTree.NULL.
			FieldDefinition first = result.get(0);
			FeatureLayer dictTable = db.findTableInList(first.dictionary);
			if (dictTable != null) {
				throw null;
			}

			return NodeTree.NULL;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return NodeTree.NULL;
	}
	
	/**
	 * 按字段名获取Double数值
	 * 
	 * @param fieldName
	 * @return
	 */
	public double getDouble(String fieldName) {
		try {
			
			// Any parse failure, including the "" that getString returns for a missing field,
			// gives 0, so a stored 0 cannot be told apart from an absent value.
			String v = getString(fieldName);
			
			return Double.valueOf(v);
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 按字段名获取Int数值
	 * @param fieldName
	 * @return
	 */
	public int getInt(String fieldName) {
		try {
			
			// Integer.valueOf rejects decimals, so a stored "3.5" or "3.0" returns 0, not 3.
			String v = getString(fieldName);
			
			return Integer.valueOf(v);
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 获取字段类
	 * @param fieldName
     * @return
     */
	public FieldDefinition getField(String fieldName){
		try {
			FieldDefinition fd = null;
			// Returns null when the table name is empty, the table is unknown or the field is not
			// defined; formatValue then shows the raw code and setValue stores the value
			// untrimmed.
			if (!TextUtils.isEmpty(tableName)) {
				FeatureLayer table = DatabaseManager.getInstance().getTable(tableName);
				if (table != null) {
					fd = table.findField(fieldName);
				}
			}
			return fd;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 获取第几列的数据
	 * @param index 第几列
     * @return
     */
	public String getColumnValue(int index){
		try{
			
			if(columnNames == null){
				if (index < values.length()) {
					Iterator<String> keys = values.keys();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						if (index == 0) {
							return key;
						}
					}
				}
				return "";
			}
			// With a column map, an index that has no entry gives ""; the mapped name is
			// lower-cased to match the stored keys, and a missing value is caught below and also
			// gives "".
			if(!columnNames.containsKey(index)) {
				return "";
			}
			String key = columnNames.get(index).toLowerCase();
			return values.getString(key);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获取 DataRow 中fieldName 的显示值
	 * @param fieldName
	 * @return
     */
	public String getDisplayValue(String fieldName) {
		return formatValue(getString(fieldName), fieldName);
	}
	
	/**
	 * 将代码值转换为显示值
	 * @param code
	 * @param fieldName
	 * @return
     */
	public String formatValue(String code, String fieldName) {
		
		try {
			// Empty codes show as "". A field without a definition, or a dictionary code with no
			// matching node, shows as the code itself.
			if (TextUtils.isEmpty(code)) {
				return "";
			}
			
			
			FieldDefinition fd = getField(fieldName);
			if (fd == null) {
				return code;
			}else if (fd.hasDictionary()) {
				NodeTree row = getRelatedRows(fd);
				TreeNode node = row.getNode(code);
				if (node != null) {
					return node.name;
				}
			}else if (fd.fieldType == FieldKind.FIELD_TYPE_TREE_CATEGORY) {
				// Tree-category codes are prefix_code pairs joined by ':', and each pair prints as
				// its prefix followed by the node name. Example: "A_01:B_02" with nodes 01→X and
				// 02→Y becomes "AXBY", and a pair whose code has no node is dropped. A pair
				// without '_' makes parts[1] throw, and the catch returns the whole code
				// unchanged.
				if (!(code.contains(":") || code.contains("_"))) {
					return code;
				}
				String[] ssa = code.split(":");
				if (ssa.length == 0) {
					return code;
				}
				
				StringBuilder sb = new StringBuilder();
				NodeTree rows = getRelatedRows(fd);
				for (int i = 0; i < ssa.length; i++) {
					String[] parts = ssa[i].split("_");
					
					if (!parts[1].isEmpty()) {
						TreeNode node = rows.getNode(parts[1]);
						if (node == null) {
							continue;
						}
						sb.append(parts[0]).append(node.name);
					}
				}
				
				return sb.toString();
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}

		return code;
	}
	
	/**
	 * 获取字段用于 SQL 的值
	 * @param fieldName
	 * @return
     */
	public String getSqlValue(String fieldName) {
		try {

			// Builds a literal for SQL text. Textual values are single-quoted with embedded quotes
			// doubled (O'Neil → 'O''Neil'), an empty numeric value becomes 0, and other values are
			// returned as stored. A missing value gives "", and an unknown table or field throws
			// NullPointerException, which is not caught here.
			String field = fieldName.toLowerCase().trim();
			String v = values.getString(field);

			FeatureLayer table = DatabaseManager.getInstance().getTable(tableName);
			FieldDefinition fld = table.getField(field);
			if(fld.isTextual() ) {
			  return "'" + v.replace("'", "''") + "'";
			}
			if(fld.isNumeric() && v.isEmpty()) {
				 return "0";
			}

			return v;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * 是否包含在逗号分隔的显示名列表中
	 * @param tx
	 * @return boolean
     */
	public boolean hasValueIn(String tx) {
		try {
			// Compares tx, ignoring case, with each entry of the comma-separated display name from
			// the row's BusinessObject. Entries are not trimmed, so for "a, b" the text " b"
			// matches but "b" does not.
			BusinessObject pr = DatabaseManager.getInstance().getRowQuery(this);
			String tp = pr.getDisplayName();
			if (tp.isEmpty()) {
				return false;
			}
			String[] ssa = tp.split(",");
			for (int i = 0; i < ssa.length; i++) {
				//不区分大小写
				if (ssa[i].toLowerCase().equals(tx.toLowerCase())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 保存当前行
	 * @return
     */
	public boolean save(){
		try {
			// A row that is already saved has nothing to write and reports success.
			if (!isNotSaved()) {
				return true;
			}
			
			// 记录有数据才需要保存
			if (isAllEmpty() && !isDirty()) {
				return true; 
				
			}
			
			FeatureLayer tableDef = DatabaseManager.getInstance().getTable(tableName);
			BusinessObject query = DatabaseManager.getInstance().getTableDefQuery(tableDef);
			// The table's BusinessObject decides whether this row may be written. When it
			// declines, save still returns true, so true does not mean the row reached the
			// database.
			boolean save = query.isAvailable(this);
			if (save) {
				AsyncLog.logDebug("data保存," + "表名["+tableName+"]，主键["+getPkName()+"="+getPkValue()+"]");
				return write(tableDef, null);
			}
		} catch (Exception e) {
			// Any exception, such as a missing table definition, reports failure.
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * 写入库表：新行插入全部字段（库生成的主键写回行中），已有的行按主键更新一个字段（fieldName 为
	 * null 时为全部字段）；空值存为 NULL
	 * @return 是否写入
	 */
	private boolean write(FeatureLayer table, String fieldName) {
		String pk = getPkName();
		boolean insert = state == RowState.DataRowNew;
		ContentValues content = new ContentValues();
		for (FieldDefinition field : table.getFields()) {
			String key = field.name.toLowerCase();
			// On insert, the key column is included only when the row already has a key value, so
			// otherwise SQLite assigns one. On update, the key is never set, and only fieldName is
			// written, or every field when it is null. Fields the row never received are skipped,
			// so they keep their column defaults or stored values.
			boolean selected = insert ? !field.name.equalsIgnoreCase(pk) || !getPkValue().isEmpty()
					: !field.name.equalsIgnoreCase(pk) && (fieldName == null || field.name.equalsIgnoreCase(fieldName));
			if (!values.has(key) || !selected) {
				continue;
			}
			String value = values.optString(key);
			if (value.isEmpty()) {
				content.putNull(field.name);
			} else {
				content.put(field.name, value);
			}
		}
		// The table name is put in brackets, so names with spaces or reserved words still work in
		// SQLite.
		SQLiteDatabase db = table.getFeatureSource().getDatabase();
		if (insert) {
			long id = db.insert("[" + table.getLayerName() + "]", null, content);
			// SQLiteDatabase.insert returns -1 on failure.
			if (id < 0) {
				return false;
			}
			// The id returned by insert is the SQLite rowid. It is stored as the key only when the
			// row had none, and it equals the generated key when the key column is an INTEGER
			// PRIMARY KEY.
			if (getPkValue().isEmpty()) {
				try {
					values.put(pk.toLowerCase(), String.valueOf(id));
				} catch (JSONException e) {
					return false;
				}
			}
		} else if (content.size() > 0 && db.update("[" + table.getLayerName() + "]", content, "[" + pk + "] = ?",
				new String[]{getPkValue()}) < 1) {
			return false;
		}
		// A single-field update of an existing row leaves the state and dirty flag as they are,
		// since other edited fields may still be unwritten.
		if (insert || fieldName == null) {
			setState(RowState.DataRowSaved);
			dirty = false;
		}
		return true;
	}
	
	/**
	 * 保存字段
	 * @param fieldName
     * @return boolean
     */
	public boolean saveField(String fieldName) {
		try {

			// Unlike save, this skips only an all-empty row, whether or not it is dirty.
			if (!isNotSaved()) {
				return true;
			}
			
			//都没有内容
			if (isAllEmpty()) {
				return true; 
			}
		
			FeatureLayer tableDef = DatabaseManager.getInstance().getTable(tableName);
			BusinessObject query = DatabaseManager.getInstance().getTableDefQuery(tableDef);
			if (query.isAvailable(this)) {
				AsyncLog.logDebug("data保存字段," + "表名["+tableName+"]，主键["+getPkName()+"="+getPkValue()+"], 字段值["+fieldName+"="+getString(fieldName)+"]");
				// Passing fieldName makes an existing row update just that column; a new row is
				// still inserted with all of its fields.
				return write(tableDef, fieldName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true; 
	}
	
	/**
	 * 给指定的字段赋值
	 * @param fieldName
	 * @param value
     * @return
     */
	public boolean setValue(String fieldName, String value) {

		AsyncLog.logDebug("data保存，dataRow设置字段值:[" + fieldName + "=" + value +"]");
		try {
			// Null and empty both become "", which write later stores as NULL.
			if (TextUtils.isEmpty(value)) value = ""; 
			String field = fieldName.toLowerCase();
			FieldDefinition fd = getField(field);
			if (fd != null) {
				// 超过最大长度时按配置截取
				if (value.length() > fd.maxLength && AppConfig.getInstance().isEnabled()) {
					String t = value.substring(0, fd.maxLength);	
					AsyncLog.logDebug("data保存：截取字段（" + field + "）值，最大长度" + fd.maxLength + ", 截取前 " + value + ", 截取后 " + t);
					value = t;
				}
				
				// A trailing decimal point left by numeric input is dropped, so "12." is stored as
				// "12".
				if (fd.isNumeric() && value.endsWith(".")) {
					value = value.substring(0, value.length() - 1);
				}
			}
			
			values.put(field, value);
			// Every call marks the row dirty, even when the value is unchanged, so save will then
			// write a row that is otherwise all empty.
			dirty = true;
			updateState();
			
			// With auto-commit on, each value is written at once through save. Its result is not
			// passed on, so setValue returns true even if the write fails.
			if(DatabaseManager.getInstance().isAutoCommit()) { 
				save();
			}
			
			return true;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
