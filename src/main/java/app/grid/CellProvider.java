/*
 * Builds the DataRow for a given row index from a RowSet.
 */
package app.grid;

import app.db.DataRow;
import app.db.RowSet;

public interface CellProvider {

    DataRow create(int index, RowSet set);
}
