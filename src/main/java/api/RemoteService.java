package api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import app.db.DataRow;
import app.db.RowSet;
import app.db.RowState;

/**
 * 数据源：一个 SQLite 数据库文件
 */
public class RemoteService {

    private final String path;
    private SQLiteDatabase database;

    public RemoteService(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * 打开（必要时）并返回数据库
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    public Cursor rawQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    /**
     * 执行查询，结果的每一行为一个已保存状态的数据行
     */
    public RowSet query(String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            Map<Integer, String> columnNames = new HashMap<>();
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                columnNames.put(i, cursor.getColumnName(i));
            }
            RowSet rowSet = new RowSet("", columnNames);
            while (cursor.moveToNext()) {
                DataRow row = new DataRow("", columnNames);
                for (int i = 0; i < columnCount; i++) {
                    row.setValue(columnNames.get(i), cursor.getString(i));
                }
                row.setState(RowState.DataRowSaved);
                rowSet.addRow(row);
            }
            return rowSet;
        } finally {
            cursor.close();
        }
    }

    public void execute(String sql) {
        getDatabase().execSQL(sql);
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
