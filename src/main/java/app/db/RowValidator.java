/*
 * Validation hooks that DatabaseManager calls for result rows, a row's key and its field values.
 */
package app.db;

import java.util.ArrayList;

import com.draderio.mapzone.widget.query.QueryPanel;

public interface RowValidator {

	boolean checkRows(ArrayList<DataRow> rows, int rowCount, QueryPanel.QueryParams params);

	boolean checkFieldFormat(String tableName, String value);

	boolean checkFieldValue(String tableName, String pkValue);

}
