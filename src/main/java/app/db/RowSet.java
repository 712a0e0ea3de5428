/*
 * Holds the rows of one query result for a named table, with a map from column position to field
 * name, and resolves column captions and required flags through the table definition in
 * DatabaseManager. refresh reloads each saved row by primary key from the layer's source and
 * copies the stored values into the existing DataRow objects, so references held elsewhere see the
 * new values.
 */
package app.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class RowSet {
	
	private Map<Integer, String> columnNames;
	
	private ArrayList<DataRow> rows;      // 一个数据行结果集

	private String tableName = ""; 	                  // 库表名

	public RowSet(String tableName, Map<Integer, String> columnNames) {
		this.tableName = tableName;
		this.columnNames = columnNames;
		this.rows = new ArrayList<>();
	}

	/**
	 * 获取第index的DataRows
	 * @param index
	 * @return
     */
	public DataRow getRow(int index) {
		
		// An index past the end gives null, but a negative index reaches rows.get and throws
		// IndexOutOfBoundsException.
		if (rows == null || rows.size() - 1 < index) {
			
			return null;
		}
		
		return rows.get(index);
	}
	
	/**
	 * 获取字段列表中第index的alias名称
	 * @param index
	 * @return
     */
	public String getDisplayName(int index) {
		
		String name = getColumnName(index);	// 目标字段名
		
		DatabaseManager db = DatabaseManager.getInstance();
		
		FeatureLayer tableDef = db.getTable(tableName);

		FieldDefinition fd = tableDef.getField(name);

		String nameDef = fd != null ? fd.alias : null;
		
		// An unknown field or an empty alias falls back to the column name.
		return TextUtils.isEmpty(nameDef) ? name : nameDef;
	}
	
	/**
	 * 获取第index的字段名称
	 * @param index
	 * @return
     */
	public String getColumnName(int index) {
		// Linear scan of the map; an index with no entry gives "".
		for (Map.Entry<Integer, String> entry : columnNames.entrySet()) {
			
			if (entry.getKey() == index) {
				return entry.getValue();
			}
		}
		
		return "";
	}
	
	/**
	 * 行的必填项
	 * @param index
	 * @return
     */
	public boolean isColumnRequired(int index) {
		
		String name = getColumnName(index);

		// The pk_uid column is never required; otherwise the result is the field's visible flag,
		// and false when the field is undefined.
		if (name.equals("pk_uid")) {
			return false;
		}
		
		DatabaseManager db = DatabaseManager.getInstance();
		
		FeatureLayer tableDef = db.getTable(tableName);
		
		FieldDefinition fd = tableDef.getField(name);

		return fd != null ? fd.visible : false;
	}
	
	/**
	 *获取所有行的数量
	 * @return
     */
	public int getRowCount() {
		
		if (rows == null) {
			return 0;
		}
		
		return rows.size();
	}

	/**
	 * 添加数据到 rows
	 * @param row
     */
	public void addRow(DataRow row) {
		rows.add(row);
	}
	
	/**
	 * 按主键从库中重读已保存的行；新行与改过未存的行保持原样
	 */
	public void refresh() {
		FeatureLayer layer = DatabaseManager.getInstance().getTable(tableName);
		if (layer == null) {
			return;
		}
		for (DataRow row : rows) {
			// New and edited rows are skipped, so unsaved input is not overwritten.
			if (row.isNotSaved()) {
				continue;
			}
			RowSet stored = layer.getFeatureSource().queryTable(tableName,
					"SELECT * FROM [" + tableName + "] WHERE " + row.getPkName() + " = ?", row.getPkValue());
			// A key that no longer matches a stored row leaves the row in memory as it is.
			if (stored.getRowCount() > 0) {
				row.copyFrom(stored.getRow(0));
			}
		}
	}

	/**
	 * 获取 rows 的列表
	 * @return
     */
	public ArrayList<DataRow> getRows() {
		
		return rows;
	}
	
	
	/**
	 * 获取行的字段个数
	 * @return
     */
	public int getColumnCount() {

		return columnNames.size();
	}
}
