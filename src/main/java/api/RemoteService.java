package api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
