/*
 * Reads and writes cell text and returns rows by key and index.
 */
package app.grid;

import app.db.DataRow;

public interface CellValueSource {

    String getValue(NamedCell cell);

    DataRow getItem(String key, int index);

    void setValue(NamedCell cell, String value);
}
