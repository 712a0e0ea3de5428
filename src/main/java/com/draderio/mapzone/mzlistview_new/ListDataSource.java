/*
 * Maps list cells to database rows. Subclasses supply findData, createData and setData, while this
 * base class reads field text, formats values and writes edits back. loadData looks up a table by
 * key, queries it, hands the rows to setData and then notifies the listener. updateValue finds or
 * creates the row, sets and saves one field, then calls onValueUpdated. Every item is cast to
 * CellTag, whose display text is used as the field name.
 */
package com.draderio.mapzone.mzlistview_new;

import android.content.Context;

import app.celledit.CellTag;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.db.RowSet;
import app.ui.text.TextViewFactory;
import grid.CellRange;

import java.util.ArrayList;

import task.LoadingTask;
import task.TaskCallback;

public abstract class ListDataSource
{
	protected Context context;

	public ListDataSource(Context context) {
		this.context = context;
	}

	public String getText(CellRange item) {
		DataRow dataRow = findData(item);
		return (dataRow == null) ? "" : dataRow.getString(((CellTag) item).getDisplayText());
	}

	public abstract DataRow findData(CellRange item);

	public abstract DataRow createData(CellRange item);

	protected abstract void onValueUpdated(String key, String value, DataRow dataRow, CellRange item);

	/**
	 * Find-or-create, so updateValue has a row to write to as long as createData returns one.
	 */
	protected DataRow resolveData(CellRange item){
		DataRow row = findData(item);

		if (row == null) {
			row = createData(item);
		}
		return row;
	}

	public abstract void setData(ArrayList<DataRow> data);

	public String getFormattedText(CellRange item) {
		String text = "";
		DataRow dataRow = findData(item);
		FieldDefinition definition = ((CellTag) item).getConfig();

		if (dataRow != null) {
			text = TextViewFactory.formatValue(dataRow, definition);
		}
		return text;
	}

	public interface DataLoadListener
	{
		public void onDataLoaded();
	}

	public void loadData(final String key, final String selection, final String orderBy, final DataLoadListener listener) {
		new LoadingTask(this.context, "加载数据中……", new TaskCallback() {
			@Override
			public Object call() {
				FeatureLayer featureLayer = DatabaseManager.getInstance().findTable(key);
				// An unknown table key yields null, which onResult treats as no data: setData is
				// not called and the listener is not notified.
				if (featureLayer == null){
					return null;
				}

				return featureLayer.query(selection, orderBy);
			}

			@Override
			public boolean onResult(Context context, Object resultObj) {
				if (resultObj != null) {
					RowSet data = (RowSet) resultObj;
					ArrayList<DataRow> rows = data.getRows();
					setData(rows);

					if (listener != null){
						listener.onDataLoaded();
					}
				}
				return false;
			}

			@Override
			public void onCancel(Context context) {
			}
		}).execute();
	}

	public abstract void setDataListener(DataLoadListener listener);

	public boolean updateValue(CellRange item, String data) {
		String key = ((CellTag) item).getDisplayText();
		DataRow dataRow = resolveData(item);
		boolean result;

		result = dataRow.setValue(key, data);
		// The field is saved right after it is set, and the hook runs only after the save; the
		// returned flag is the result of setValue, not of the save.
		dataRow.saveField(key);
		onValueUpdated(key, data, dataRow, item);
		return result;
	}

	public abstract CellTag prepareItem(CellTag item);
}
