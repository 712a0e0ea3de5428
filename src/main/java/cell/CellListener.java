package cell;

import android.view.View;

import java.util.HashMap;

import app.form3.AdjunctDataSource;
import excel.ExcelConfig;

/**
 * Host of a tally grid: handles a tapped cell and creates the record a cell's count is stored in.
 */
public interface CellListener {

    /**
     * @return true when the host handled the click, so the grid does nothing more
     */
    boolean onCellClick(View view, int row, int col, int type);

    /**
     * Creates a new record for the grid's table, with the given field values already set.
     */
    AdjunctDataSource createRecord(ExcelConfig config, HashMap<String, String> defaults);
}
