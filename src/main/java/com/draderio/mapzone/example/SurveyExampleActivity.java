package com.draderio.mapzone.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draderio.R;
import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.sort.SortListActivity;
import com.draderio.mapzone.uniform.view.UniFormView;
import com.draderio.mapzone.widget.listview.MZListview;
import com.lorvetec.common.activity.CommonApplication;

import java.io.File;
import java.util.ArrayList;

import app.celledit2.FormLayout;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.db.RowSet;
import app.grid.Sheet;
import app.popup.HistoryManager;
import app.save.SaveRule;
import app.save.SaveRuleRegistry;
import checkrule.CheckRuleManager;
import form.FormBuilder;
import sortfield.SortField;

/**
 * 库示例：如宿主应用一样打开随附的调查库，取图层 ZD_XB 的第一条记录，以其打开表单、检查结果、排序字段等界面。
 * 启动：./start survey
 */
public class SurveyExampleActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TABLE = "ZD_XB";
    /** 小班的每木检尺子表 */
    public static final String TREES = "ZD_MMJC";

    private FeatureLayer layer;
    private DataRow record;
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonApplication.openSurveyDatabase(this);
        HistoryManager.getInstance().setDirectory(getFilesDir() + File.separator);
        SaveRuleRegistry.getInstance().register(TABLE, "MIAN_JI", new PositiveAreaRule());
        setContentView(R.layout.activity_survey_example);
        layer = DatabaseManager.getTitle().getTable(TABLE);
        record = layer.query(null, layer.getPrimaryKey()).getRow(0);
        ((TextView) findViewById(R.id.tv_example_record)).setText(layer + "：" + record.getString("XIAO_BAN"));
        content = findViewById(R.id.fl_example_content);
        findViewById(R.id.btn_example_form).setOnClickListener(this);
        findViewById(R.id.btn_example_check).setOnClickListener(this);
        findViewById(R.id.btn_example_sort).setOnClickListener(this);
        findViewById(R.id.btn_example_grid).setOnClickListener(this);
        findViewById(R.id.btn_example_table).setOnClickListener(this);
    }

    public DataRow getRecord() {
        return record;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_example_form) {
            showForm();
        } else if (id == R.id.btn_example_check) {
            String dataId = record.getString(CheckRuleManager.CHECK_RULE_DATA_KEY);
            startActivity(new Intent(this, CheckDataResultActivity.class)
                    .putExtra(CheckDataResultActivity.INTENT_KEY_TABLENAME, TABLE)
                    .putExtra(CheckDataResultActivity.INTENT_KEY_DATA_ID, dataId)
                    .putExtra(CheckDataResultActivity.INTENT_KEY_CHECKRULES,
                            CheckRuleManager.getInstance().checkAll(TABLE, dataId, TABLE)));
        } else if (id == R.id.btn_example_sort) {
            ArrayList<SortField> fields = new ArrayList<>();
            for (FieldDefinition field : layer.getVisibleFields()) {
                fields.add(new SortField(field.toString(), field.name));
            }
            startActivity(new Intent(this, SortListActivity.class)
                    .putExtra(SortListActivity.INTENT_KEY_ALL_ORDER_FIELD, fields)
                    .putExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD, new ArrayList<SortField>())
                    .putExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, 1));
        } else if (id == R.id.btn_example_grid) {
            showGrid();
        } else if (id == R.id.btn_example_table) {
            showTables();
        }
    }

    /** 宿主的保存规则：面积须大于 0 */
    private static class PositiveAreaRule extends SaveRule {
        @Override
        public SaveResult save(DataRow ruleRow, String content) {
            SaveResult result = new SaveResult();
            try {
                if (Double.parseDouble(content) <= 0) {
                    result.code = SaveResult.RESULT_CODE_FAILING;
                    result.message = "面积须大于 0";
                }
            } catch (NumberFormatException e) {
                // 未输完的数（如“-”）留给键盘再改
            }
            return result;
        }

        @Override
        protected String getType() {
            return "range";
        }
    }

    /** 记录的网格表单 */
    private void showGrid() {
        UniFormView view = new UniFormView(this, null);
        Sheet sheet = new FormBuilder().build(TABLE);
        view.setModel(sheet);
        ArrayList<RowSet> rows = new ArrayList<>();
        rows.add(layer.query(layer.getPrimaryKey() + " = " + record.getPkValue(), null));
        sheet.load(rows);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        content.removeAllViews();
        content.addView(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** 图层的分页表格（每页一条），及本记录的每木检尺表格（可添加记录） */
    private void showTables() {
        LinearLayout tables = new LinearLayout(this);
        tables.setOrientation(LinearLayout.VERTICAL);
        MZListview pages = (MZListview) getLayoutInflater().inflate(R.layout.mz_listview_table, tables, false);
        pages.setPageSize(1);
        pages.setDataSet(layer.queryPage(null, null, 1, 0));
        tables.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        DatabaseManager db = DatabaseManager.getTitle();
        MZListview trees = (MZListview) getLayoutInflater().inflate(R.layout.mz_listview_table, tables, false);
        trees.setDataSet(db.getTable(TREES).query(db.readValue(TABLE, TREES, record), null));
        trees.setAddMoreButtonShow(true);
        trees.setRecordSource(new MZListview.RecordSource() {
            @Override
            public int getInsertIndex(RowSet dataSet) {
                return dataSet.getRowCount();
            }

            @Override
            public DataRow getRecord(int position) {
                DataRow tree = new DataRow(TREES);
                tree.setValue("XB_GUID", record.getString("MZGUID"));
                tree.save();
                return tree;
            }
        });
        tables.addView(trees, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.removeAllViews();
        content.addView(tables, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** 记录的滚动表单 */
    private void showForm() {
        ScrollFormView view = new ScrollFormView(this, null);
        content.removeAllViews();
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FormLayout form = view.getFormView();
        form.setForm(new FormBuilder().build(TABLE));
        form.loadData(TABLE, layer.getPrimaryKey() + " = " + record.getPkValue());
    }
}
