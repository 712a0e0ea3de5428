package adjunct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import api.RemoteService;
import app.db.DatabaseManager;
import app.util.AppConfig;
import app.util.AsyncLog;

/**
 * The attachment-record store: the FS_DOCUMENT table of the project's default database.
 * Inserts run on a background thread and report the number of rows written on the main thread.
 */
public class AdjunctManager2 {

    /** Told how many records were written. */
    public interface InsertCallback {
        void onInserted(int result);
    }

    private static final String TABLE = "FS_DOCUMENT";
    private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "ID INTEGER PRIMARY KEY AUTOINCREMENT, PROJECT_ID TEXT, MAIN_BODY_GUID TEXT, ADJUNCT_SIGN TEXT, "
            + "ADJUNCT_TYPE INTEGER, ADJUNCT_PATH TEXT, ADJUNCT_TITLE TEXT, ADJUNCT_NAME TEXT, "
            + "ADJUNCT_LON TEXT, ADJUNCT_LAT TEXT, ADJUNCT_TIME TEXT, ADJUNCT_INFO TEXT, ADJUNCT_AUTH TEXT, "
            + "STATUS INTEGER DEFAULT 0)";

    private static AdjunctManager2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AdjunctManager2 getInstance() {
        if (instance == null) {
            instance = new AdjunctManager2();
        }
        return instance;
    }

    /**
     * The open project: its id from the settings store, named after the same id.
     */
    public Project getCurrentProject() {
        String id = AppConfig.getInstance().getProjectId();
        return new Project(id, id);
    }

    /** The writable store, or null when no project database is open. */
    private SQLiteDatabase openStore() {
        RemoteService source = DatabaseManager.getInstance().getDefaultSource();
        if (source == null) {
            return null;
        }
        SQLiteDatabase db = source.getDatabase();
        db.execSQL(CREATE_SQL);
        return db;
    }

    /**
     * Writes the records in one transaction on a background thread; the callback gets the number
     * written (0 when no database is open or writing failed).
     */
    public void insertAdjuncts(final List<Adjunct> adjuncts, final InsertCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                try {
                    SQLiteDatabase db = openStore();
                    if (db != null) {
                        db.beginTransaction();
                        try {
                            for (Adjunct adjunct : adjuncts) {
                                long id = db.insert(TABLE, null, toValues(adjunct));
                                if (id >= 0) {
                                    adjunct.setId((int) id);
                                    count++;
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                } catch (Exception e) {
                    AsyncLog.logDebug("附件记录写入失败：" + e);
                    count = 0;
                }
                final int result = count;
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onInserted(result);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The attachments of a record (its MZGUID, with or without a photo type after it) that are
     * not marked deleted, oldest first; empty when no database is open.
     */
    public List<Adjunct> getAdjuncts(String mzguid) {
        List<Adjunct> adjuncts = new ArrayList<>();
        SQLiteDatabase db = openStore();
        if (db == null) {
            return adjuncts;
        }
        try (Cursor c = db.rawQuery("SELECT * FROM " + TABLE + " WHERE MAIN_BODY_GUID LIKE ? AND STATUS = 0 ORDER BY ID",
                new String[]{mzguid + "%"})) {
            while (c.moveToNext()) {
                Adjunct adjunct = new Adjunct(c.getInt(c.getColumnIndexOrThrow("ADJUNCT_TYPE")), text(c, "PROJECT_ID"),
                        text(c, "ADJUNCT_SIGN"), text(c, "MAIN_BODY_GUID"), text(c, "ADJUNCT_PATH"), text(c, "ADJUNCT_TITLE"),
                        text(c, "ADJUNCT_NAME"), c.getDouble(c.getColumnIndexOrThrow("ADJUNCT_LON")),
                        c.getDouble(c.getColumnIndexOrThrow("ADJUNCT_LAT")), text(c, "ADJUNCT_TIME"), text(c, "ADJUNCT_INFO"),
                        text(c, "ADJUNCT_AUTH"));
                adjunct.setId(c.getInt(c.getColumnIndexOrThrow("ID")));
                adjuncts.add(adjunct);
            }
        }
        return adjuncts;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** Adds a row for the record's file with its type and status. */
    public boolean addRecord(AdjunctRecord record) {
        SQLiteDatabase db = openStore();
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("PROJECT_ID", AppConfig.getInstance().getProjectId());
        values.put("ADJUNCT_TYPE", record.getType());
        values.put("ADJUNCT_NAME", record.getFileName());
        values.put("STATUS", record.getStatus());
        return db.insert(TABLE, null, values) >= 0;
    }

    /** Writes the record's status to the rows of its file. */
    public int updateRecord(AdjunctRecord record) {
        SQLiteDatabase db = openStore();
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("STATUS", record.getStatus());
        return db.update(TABLE, values, where(record), whereArgs(record));
    }

    /** Removes the rows of the record's file. */
    public int deleteRecord(AdjunctRecord record) {
        SQLiteDatabase db = openStore();
        if (db == null) {
            return 0;
        }
        return db.delete(TABLE, where(record), whereArgs(record));
    }

    private static String where(AdjunctRecord record) {
        return record.getType() > 0 ? "ADJUNCT_NAME = ? AND ADJUNCT_TYPE = ?" : "ADJUNCT_NAME = ?";
    }

    private static String[] whereArgs(AdjunctRecord record) {
        String name = record.getFileName() == null ? "" : record.getFileName();
        return record.getType() > 0 ? new String[]{name, String.valueOf(record.getType())} : new String[]{name};
    }

    private static ContentValues toValues(Adjunct adjunct) {
        ContentValues values = new ContentValues();
        values.put("PROJECT_ID", adjunct.getProjectId());
        values.put("MAIN_BODY_GUID", adjunct.getMainBodyGuid());
        values.put("ADJUNCT_SIGN", adjunct.getFeatureType());
        values.put("ADJUNCT_TYPE", adjunct.getType());
        values.put("ADJUNCT_PATH", adjunct.getDirName());
        values.put("ADJUNCT_TITLE", adjunct.getAdjunctName());
        values.put("ADJUNCT_NAME", adjunct.getFileName());
        values.put("ADJUNCT_LON", adjunct.getCoorX());
        values.put("ADJUNCT_LAT", adjunct.getCoorY());
        values.put("ADJUNCT_TIME", adjunct.getModifyTime());
        values.put("ADJUNCT_INFO", adjunct.getInfo());
        values.put("ADJUNCT_AUTH", adjunct.getAuthor());
        values.put("STATUS", 0);
        return values;
    }
}
