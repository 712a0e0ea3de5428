package com.draderio.mapzone.example;

import android.view.View;

import com.lorvetec.common.activity.BaseExcelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.dependency.DictionaryMap;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryCache;
import app.form3.AdjunctDataSource;
import excel.ExcelConfig;
import model.DbUploader;

/**
 * 库示例的记录表：宿主对 BaseExcelActivity 的实现，表格的记录为调查库检尺表 ZD_MMJC 中当前小班的行（dataParams
 * 为其筛选条件，新行记上小班标识），字典取自调查库。由 SurveyExampleActivity 的“记录表”打开。
 */
public class SurveyExcelActivity extends BaseExcelActivity {

    /** 新记录所属小班的标识 */
    public static final String INTENT_KEY_PARENT_GUID = "parentGuid";

    @Override
    public boolean onCellClick(View view, int row, int col, int type) {
        return false;
    }

    @Override
    protected List<AdjunctDataSource> queryRows(ExcelConfig config, String where) {
        FeatureLayer layer = DatabaseManager.getInstance().getTable(SurveyExampleActivity.TALLY_TABLE);
        List<AdjunctDataSource> rows = new ArrayList<>();
        for (DataRow row : layer.query(where, layer.getPrimaryKey()).getRows()) {
            rows.add(new Record(row));
        }
        return rows;
    }

    @Override
    public Dictionary findEntry(String name, String value) {
        return dictionary(name);
    }

    /** 调查库中名为 name 的字典 */
    static Dictionary dictionary(String name) {
        return ((DictionaryMap) DictionaryCache.getInstance().queryEntry(name, name)).getDictionary(name);
    }

    @Override
    public AdjunctDataSource createRecord(ExcelConfig config, HashMap<String, String> values) {
        DataRow row = new DataRow(SurveyExampleActivity.TALLY_TABLE);
        row.setValue(SurveyExampleActivity.TALLY_JOIN_FIELD, getIntent().getStringExtra(INTENT_KEY_PARENT_GUID));
        for (Map.Entry<String, String> value : values.entrySet()) {
            row.setValue(value.getKey(), value.getValue());
        }
        return new Record(row);
    }

    /**
     * 表格的一条记录：写入的值随即存入库表
     */
    private static class Record extends DbUploader implements AdjunctDataSource {

        Record(DataRow row) {
            super(row.getTableName(), row);
        }

        @Override
        public boolean setValue(String field, String text) {
            boolean written = super.setValue(field, text);
            commit();
            return written;
        }
    }
}
