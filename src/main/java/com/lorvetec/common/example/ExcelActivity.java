/*
 * Backs a spreadsheet screen with a fixed lookup dictionary and turns a map of column values into
 * a record.
 */
package com.lorvetec.common.example;

import android.view.View;

import com.lorvetec.common.activity.BaseExcelActivity;

import excel.ExcelConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;

import app.form3.AdjunctDataSource;
import app.form3.MapAdjunctData;

public class ExcelActivity extends BaseExcelActivity {

    @Override
    public boolean onCellClick(View view, int columnIndex, int rowIndex, int colCount) {
        return false;
    }

    @Override
    protected List<AdjunctDataSource> queryRows(ExcelConfig excelConfig, String keywords) {
        return new ArrayList<AdjunctDataSource>();
    }

    /**
     * Both arguments are ignored, so every call builds a fresh dictionary with the same five
     * codes, 101 to 105, and their names.
     */
    @Override
    public Dictionary findEntry(String code, String name) {

        Dictionary dictionary = new Dictionary("树种");
        dictionary.addItem(new DictionaryItem("101", "云杉"));
        dictionary.addItem(new DictionaryItem("102", "落叶松"));
        dictionary.addItem(new DictionaryItem("103", "白杨"));
        dictionary.addItem(new DictionaryItem("104", "水杉"));
        dictionary.addItem(new DictionaryItem("105", "杨柳"));

        return dictionary;
    }

    @Override
    public AdjunctDataSource createRecord(ExcelConfig excelConfig, HashMap<String, String> values) {

        // Each key and value of the map is copied into a new MapAdjunctData, so an empty map
        // yields an empty record.
        MapAdjunctData data = new MapAdjunctData();
        for(String key : values.keySet()){
            data.setValue(key, values.get(key));
        }

        return data;
    }
}
