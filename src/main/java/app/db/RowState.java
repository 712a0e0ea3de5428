package app.db;

/**
 * 数据行状态
 */
public enum RowState {
	
	/**
	 * Initial state for rows created in memory before saving.
	 */
	DataRowNew, 
	
	/**
	 * 已保存
	 */
	DataRowSaved, 
	/**
	 * 编辑中
	 */
	DataRowInEditing, 
	/**
	 * 已删除
	 */
	DataRowDeleted;

}
