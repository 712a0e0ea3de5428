package com.draderio.mapzone.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draderio.R;
import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.sort.SortListActivity;
import com.lorvetec.common.activity.BaseExcelActivity;
import com.calvira.dradavo.base.adjunct.AdjunctManager;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.draderio.mapzone.uniform.view.UniFormView;
import com.draderio.mapzone.widget.listview.MZListview;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec.common.activity.ShowAdjunctListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import app.adjunct.PhotoConfig;
import app.celledit2.FormLayout;
import app.checkrule.dialog.StemSettingDialog;
import app.counter.SeriesConfig;
import app.db.ConfigKeys;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.report.table.RecordDialogFragment;
import app.report.table.ReportConfig;
import app.report.table.TableHeaderItem;
import app.util.AppConfig;
import app.db.RowSet;
import app.grid.Sheet;
import app.popup.HistoryManager;
import app.save.SaveRule;
import app.save.SaveRuleRegistry;
import checkrule.CheckRuleManager;
import data.dict.TreeNode;
import excel.ExcelConfigLoader;
import excel.ValueRange;
import form.FormBuilder;
import form.model.LocalAdjunctBusiness;
import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.video.activity.VideoActivity;
import main.com.mapzone_utils_camera.video.activity.VideoPlayPWActivity;
import model.DbUploader;
import sortfield.SortField;

/**
 * 库示例：如宿主应用一样打开随附的调查库，取图层 ZD_XB 的第一条记录，以其打开表单、检查结果、排序字段等界面。
 * 启动：./start survey
 */
public class SurveyExampleActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TABLE = "ZD_XB";
    /** 检查规则的忽略数据，在调查库旁 */
    public static final String IGNORE_FILE = "survey/check_ignore.json";
    /** 检尺表（每木检尺子表，其检尺设置文件以表名为标记）及其小班标识字段 */
    public static final String TALLY_TABLE = "ZD_MMJC";
    public static final String TALLY_JOIN_FIELD = "XB_GUID";
    /** 检尺记录表的表格配置（assets/excel） */
    public static final String RECORD_GRID_ID = "jian_chi_jl";

    private FeatureLayer layer;
    private DataRow record;
    private FrameLayout content;
    private RecordDialogFragment tally;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.initInstance(getApplicationContext());
        CommonApplication.openSurveyDatabase(this);
        CheckRuleManager.getInstance().init(new File(getFilesDir(), IGNORE_FILE).getPath());
        HistoryManager.getInstance().setDirectory(getFilesDir() + File.separator);
        SaveRuleRegistry.getInstance().register(TABLE, "MIAN_JI", new PositiveAreaRule());
        setContentView(R.layout.activity_survey_example);
        layer = DatabaseManager.getInstance().getTable(TABLE);
        record = layer.query(null, layer.getPrimaryKey()).getRow(0);
        ((TextView) findViewById(R.id.tv_example_record)).setText(layer + "：" + record.getString("XIAO_BAN"));
        content = findViewById(R.id.fl_example_content);
        for (int button : new int[]{R.id.btn_example_form, R.id.btn_example_check, R.id.btn_example_sort,
                R.id.btn_example_tally, R.id.btn_example_tally_setting, R.id.btn_example_tally_add,
                R.id.btn_example_tally_sub, R.id.btn_example_tally_input, R.id.btn_example_record_grid,
                R.id.btn_example_photo, R.id.btn_example_video, R.id.btn_example_gallery,
                R.id.btn_example_videos, R.id.btn_example_adjuncts, R.id.btn_example_grid, R.id.btn_example_table}) {
            findViewById(button).setOnClickListener(this);
        }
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
        } else if (id == R.id.btn_example_tally) {
            showTally();
        } else if (id == R.id.btn_example_tally_setting) {
            showTallySetting();
        } else if (id == R.id.btn_example_tally_add && tally != null) {
            tally.setMode(RecordDialogFragment.STATE_ADD_ONE);
        } else if (id == R.id.btn_example_tally_sub && tally != null) {
            tally.setMode(RecordDialogFragment.STATE_SUB_ONE);
        } else if (id == R.id.btn_example_tally_input && tally != null) {
            tally.setMode(RecordDialogFragment.STATE_INPUT);
        } else if (id == R.id.btn_example_record_grid) {
            ExcelConfigLoader.getInstance().loadAssets(this, null);
            startActivity(new Intent(this, SurveyExcelActivity.class)
                    .putExtra(BaseExcelActivity.INTENT_KEY_EXCEL_ID, RECORD_GRID_ID)
                    .putExtra(BaseExcelActivity.INTENT_KEY_DATA_PARAMS,
                            DatabaseManager.getInstance().readValue(TABLE, TALLY_TABLE, record))
                    .putExtra(SurveyExcelActivity.INTENT_KEY_PARENT_GUID, record.getString("MZGUID")));
        } else if (id == R.id.btn_example_photo) {
            // 照片名中的“自定义值”由所选照片类型替换
            startActivity(cameraIntent(CameraActivity.class, record.getString("XIAO_BAN") + "_自定义值")
                    .putExtra(PhotoConfig.APPENDIXCUSTOMNAME, layer.getConfigKeys().getAppendixCustomName()));
        } else if (id == R.id.btn_example_video) {
            startActivity(cameraIntent(VideoActivity.class, record.getString("XIAO_BAN")));
        } else if (id == R.id.btn_example_gallery) {
            startActivity(new Intent(this, MPhotoGridActivity.class)
                    .putExtra(PhotoConfig.SHOW_PHOTO_PARENTPATH, photoDir())
                    .putExtra(MPhotoGridActivity.INTENT_KEY_ADJUNCT_TABLE_NAME, TABLE)
                    .putExtra(MPhotoGridActivity.INTENT_KEY_ADJUNCT_MZGUID, record.getString("MZGUID")));
        } else if (id == R.id.btn_example_videos) {
            showVideos();
        } else if (id == R.id.btn_example_adjuncts) {
            showAdjuncts();
        } else if (id == R.id.btn_example_grid) {
            showGrid();
        } else if (id == R.id.btn_example_table) {
            showTables();
        }
    }

    /** 记录的每木检尺：径阶 × 树种 × 检尺类型（其字典的各项）；尚无检尺设置时先打开设置 */
    private void showTally() {
        ReportConfig config = new ReportConfig(TALLY_TABLE, "SHU_ZHONG", "JING_JIE", "ZHU_SHU");
        config.setKeyPair(TALLY_JOIN_FIELD, record.getString("MZGUID"));
        config.setExtraColumn("JC_LX");
        List<TableHeaderItem> kinds = new ArrayList<>();
        FeatureLayer table = DatabaseManager.getInstance().getTable(TALLY_TABLE);
        for (TreeNode node : DatabaseManager.getInstance().getResultSet(table.findField("JC_LX")).getRootNodes()) {
            kinds.add(new TableHeaderItem(node.name, node.code));
        }
        config.setChildren(kinds);
        SeriesConfig settings = SeriesConfig.load(TALLY_TABLE);
        tally = RecordDialogFragment.newInstance(config, settings);
        content.removeAllViews();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_example_content, tally).commitNow();
        if (settings.isInvalid()) {
            showTallySetting();
        }
    }

    /** 检尺设置：径阶范围与树种（调查库的树种字典），存为检尺表的设置文件并用于检尺 */
    private void showTallySetting() {
        SeriesConfig settings = SeriesConfig.load(TALLY_TABLE);
        ValueRange range = new ValueRange(settings.getStart(), settings.getEnd(), settings.getStep(),
                Arrays.asList(settings.getLabels().split(",")));
        StemSettingDialog dialog = new StemSettingDialog(this, SurveyExcelActivity.dictionary("树种"), range);
        dialog.setCallback(new StemSettingDialog.SettingCallback() {
            @Override
            public boolean onAdd(ValueRange rule) {
                return false;
            }

            @Override
            public void onSave(ValueRange rule) {
                SeriesConfig saved = new SeriesConfig(rule.getMin(), rule.getMax(), rule.getStep(), rule.joinValues());
                saved.save(TALLY_TABLE);
                if (tally != null) {
                    tally.setSettings(saved);
                    tally.refreshList();
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * 宿主的工程设置：工程文件为调查库，附件目录在其旁；返回（建好的）照片目录
     */
    private String photoDir() {
        File db = new File(DatabaseManager.getInstance().getPath());
        AppConfig config = AppConfig.initInstance(getApplicationContext());
        config.setCustomRootPath(db.getParent());
        config.setString("XMLPATH", db.getPath());
        File dir = new File(config.getPhotoDir(null, null));
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** 在记录上拍照、录像 */
    private Intent cameraIntent(Class<?> screen, String name) {
        return new Intent(this, screen)
                .putExtra(PhotoConfig.CAMERA_PICTURE_DIR, photoDir())
                .putExtra(PhotoConfig.CAMERA_PICTURE_NAME, name)
                .putExtra(PhotoConfig.CAMERA_PICTURE_MAINBODYTABLE, TABLE)
                .putExtra(PhotoConfig.CAMERA_PICTURE_MAINBODYGUID, record.getString("MZGUID"));
    }

    /** 记录的视频附件 */
    private void showVideos() {
        photoDir();
        ArrayList<Adjunct> videos = new ArrayList<>();
        for (Adjunct adjunct : AdjunctManager2.getInstance().getAdjuncts(record.getString("MZGUID"))) {
            if (adjunct.getType() == 2) {
                videos.add(adjunct);
            }
        }
        if (videos.isEmpty()) {
            Toast.makeText(this, "记录没有视频", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, VideoPlayPWActivity.class)
                .putExtra(VideoPlayPWActivity.ADJUNCT_LIST, videos)
                .putExtra(VideoPlayPWActivity.SHOW_INDEX, 0));
    }

    /**
     * 记录的附件列表：为图层登记附件业务，记录为其数据，分类为图层的照片类型及其余附件
     */
    private void showAdjuncts() {
        LocalAdjunctBusiness business = new LocalAdjunctBusiness(photoDir());
        business.setDataBean(new DbUploader(TABLE, record));
        ArrayList<AdjunctSettings.AdjunctClassify> classifies = new ArrayList<>();
        for (String field : layer.getConfigKeys().readNames(ConfigKeys.APPENDIX_CUSTOM_NAME)) {
            classifies.add(new AdjunctSettings.AdjunctClassify(field, layer.getField(field).alias));
        }
        classifies.add(new AdjunctSettings.AdjunctClassify(AdjunctSettings.DEFAULT_ADJUNCT_CLASSIFY_ID, "其他附件"));
        business.getAdjunctSettings().setAdjunctClassify(classifies);
        AdjunctManager.getInstance().registerAdjunctBusiness(TABLE, business);
        startActivity(new Intent(this, ShowAdjunctListActivity.class)
                .putExtra(ShowAdjunctListActivity.INTENT_KEY_TABLE_ID, TABLE)
                .putExtra(ShowAdjunctListActivity.INTENT_KEY_READONLY, false));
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

        DatabaseManager db = DatabaseManager.getInstance();
        MZListview trees = (MZListview) getLayoutInflater().inflate(R.layout.mz_listview_table, tables, false);
        trees.setDataSet(db.getTable(TALLY_TABLE).query(db.readValue(TABLE, TALLY_TABLE, record), null));
        trees.setAddMoreButtonShow(true);
        trees.setRecordSource(new MZListview.RecordSource() {
            @Override
            public int getInsertIndex(RowSet dataSet) {
                return dataSet.getRowCount();
            }

            @Override
            public DataRow getRecord(int position) {
                DataRow tree = new DataRow(TALLY_TABLE);
                tree.setValue(TALLY_JOIN_FIELD, record.getString("MZGUID"));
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
