package app.additional;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import api.RemoteService;
import app.db.AppContext;
import app.util.AsyncLog;

/**
 * 附加记录的保存：写入当前数据库的附加记录表
 */
public class AdditionalManager {

    private static final String TABLE_NAME = "MZ_ADDITIONAL_RECORD";

    private static AdditionalManager instance;

    public static synchronized AdditionalManager getInstance() {
        if (instance == null) {
            instance = new AdditionalManager();
        }
        return instance;
    }

    /**
     * @return 是否保存成功；没有打开的数据库时为 false
     */
    public boolean saveRecord(AdditionalRecord record) {
        RemoteService source = AppContext.getInstance().getDatabase();
        if (source == null || record == null) {
            return false;
        }
        try {
            SQLiteDatabase db = source.getDatabase();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (TABLE_ID TEXT, MZGUID TEXT, "
                    + "LONGITUDE REAL, LATITUDE REAL, ZONE INTEGER, REMARK TEXT, X REAL, Y REAL)");
            ContentValues values = new ContentValues();
            values.put("TABLE_ID", record.getTableId());
            values.put("MZGUID", record.getGuid());
            values.put("LONGITUDE", record.getLongitude());
            values.put("LATITUDE", record.getLatitude());
            values.put("ZONE", record.getZone());
            values.put("REMARK", record.getRemark());
            values.put("X", record.getX());
            values.put("Y", record.getY());
            return db.insert(TABLE_NAME, null, values) != -1;
        } catch (Exception e) {
            AsyncLog.logException(e);
            return false;
        }
    }
}
