package app.db;

import android.text.TextUtils;

import java.util.ArrayList;

import com.draderio.mapzone.widget.query.QueryPanel;

/**
 * 行校验：数据行须是已打开图层中存在的记录
 */
public class LayerRowValidator implements RowValidator {

	@Override
	public boolean checkRows(ArrayList<DataRow> rows, int rowCount, QueryPanel.QueryParams params) {
		if (rows == null || rows.size() != rowCount) {
			return false;
		}
		for (DataRow row : rows) {
			if (!checkFieldValue(row.getTableName(), row.getPkValue())) {
				return false;
			}
		}
		return true;
	}

	/** 可定位：空间图层中存在的记录 */
	@Override
	public boolean checkFieldFormat(String tableName, String value) {
		FeatureLayer layer = DatabaseManager.getInstance().getTable(tableName);
		return layer != null && !TextUtils.isEmpty(layer.getShapeType()) && checkFieldValue(tableName, value);
	}

	@Override
	public boolean checkFieldValue(String tableName, String pkValue) {
		FeatureLayer layer = DatabaseManager.getInstance().getTable(tableName);
		if (layer == null || TextUtils.isEmpty(pkValue)) {
			return false;
		}
		RowSet rows = layer.getFeatureSource().query("SELECT 1 FROM [" + layer.getLayerName() + "] WHERE ["
				+ layer.getPrimaryKey() + "] = ?", pkValue);
		return rows.getRowCount() > 0;
	}
}
