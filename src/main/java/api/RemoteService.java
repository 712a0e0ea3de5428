package api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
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

    /**
     * 以建库脚本新建数据库文件
     */
    public static RemoteService create(String path, InputStream script) throws IOException {
        new File(path).getParentFile().mkdirs();
        RemoteService service = new RemoteService(path);
        service.database = SQLiteDatabase.openOrCreateDatabase(path, null);
        service.executeScript(script);
        return service;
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

    public Cursor rawQuery(String sql, String... args) {
        return getDatabase().rawQuery(sql, args);
    }

    /**
     * 执行查询，结果的每一行为一个已保存状态的数据行
     */
    public RowSet query(String sql, String... args) {
        Cursor cursor = rawQuery(sql, args);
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
                    // 小数按原值读出：游标的文本只留 6 位有效数字（117.123456 读成 117.123）
                    row.setValue(columnNames.get(i), cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT
                            ? BigDecimal.valueOf(cursor.getDouble(i)).stripTrailingZeros().toPlainString()
                            : cursor.getString(i));
                }
                row.setState(RowState.DataRowSaved);
                rowSet.addRow(row);
            }
            return rowSet;
        } finally {
            cursor.close();
        }
    }

    /**
     * 查询一张表：结果的行属于该表（字段定义、主键、保存），值为库中原值
     */
    public RowSet queryTable(String tableName, String sql, String... args) {
        RowSet result = query(sql, args);
        Map<Integer, String> columnNames = new HashMap<>();
        for (int i = 0; i < result.getColumnCount(); i++) {
            columnNames.put(i, result.getColumnName(i));
        }
        RowSet rowSet = new RowSet(tableName, columnNames);
        for (DataRow item : result.getRows()) {
            DataRow row = new DataRow(tableName, columnNames);
            row.copyFrom(item);
            rowSet.addRow(row);
        }
        return rowSet;
    }

    public void execute(String sql, Object... args) {
        getDatabase().execSQL(sql, args);
    }

    /**
     * 执行建库脚本：语句以分号结尾，以 -- 开头的行为注释
     */
    public void executeScript(InputStream script) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8));
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
