/*
 * Holds lists of DataRows by key. Keys are lowercased on every put and lookup, so "Group" and
 * "group" reach the same list. getValue and setValue pick a row by index and then a column by
 * name.
 */
package app.grid;

import app.db.DataRow;
import app.plugin.FormView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ValueCache {

    private FormView listener;
    private Map<String, ArrayList<DataRow>> valuesByKey = new HashMap<>();
    private Map<String, ArrayList<Object>> extrasByKey = new HashMap<>();

    public ValueCache(FormView listener) {
        this.listener = listener;
    }

    public void putValues(String key, ArrayList<DataRow> rows) {
        key = key.toLowerCase();
        valuesByKey.put(key, rows);
    }
    public ArrayList<DataRow> getValues(String key) {
        key = key.toLowerCase();
        return valuesByKey.get(key);
    }

    public boolean hasKey(String key) {
        key = key.toLowerCase();
        return valuesByKey.containsKey(key);
    }

    /**
     * Throws for a key with no list, since getValues returns null in that case.
     */
    public int countValues(String key) {
        ArrayList<DataRow> list = getValues(key);
        return list.size();
    }

    /**
     * An index past the end of the list throws; for example, index 2 on a two-row list.
     */
    public String getValue(String key, String columnName, int index){
        ArrayList<DataRow> list = getValues(key);
        DataRow row = list.get(index);
        return row.getString(columnName);
    }

    public void setValue(String key,String columnName,int index,String value){
        ArrayList<DataRow> list = getValues(key);
        DataRow row = list.get(index);
        row.setValue(columnName,value);
    }
}
