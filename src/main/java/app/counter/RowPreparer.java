/*
 * Hook that fills in or adjusts each new row SelectionGridAdapter creates, before that row is
 * cached.
 */
package app.counter;

import app.db.DataRow;

public interface RowPreparer {
    void prepare(DataRow row);
}
