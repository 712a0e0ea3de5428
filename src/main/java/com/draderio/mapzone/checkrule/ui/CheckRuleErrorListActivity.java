/*
 * Lists the records that break one check rule, one row per record, under a header built from the
 * rule's display fields. onInit reads the rule, table name, filter and error type from the intent,
 * then builds the header and the adapter. Every resume reruns the rule's error query in a
 * LoadingTask and hands the rows to the adapter. Tapping a row first offers it to the callback
 * registered with CheckRuleManager. The default error screen opens through the manager only when
 * that callback is absent or returns false.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

import java.util.ArrayList;

import app.callback.ItemClickHandler;
import app.checkrule.ui.RuleErrorListAdapter;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import task.LoadingTask;
import task.TaskCallback;
import checkrule.CheckErrorCallback;
import checkrule.CheckRule;
import checkrule.CheckRuleManager;

/**
 * 一个规则下的错误数据列表
 */
public class CheckRuleErrorListActivity extends MzTitleBarActivity {

    public static final String INTENT_KEY_TABLENAME = "tableName";

    public static final String INTENT_KEY_CHECKRULE = "checkRule";

    public static final String INTENT_KEY_FILTER = "filter";

    private RuleErrorListAdapter adapter;

    private ListView listView;

    private CheckRule checkRule;

    private String tableName;

    private String filter;

    /**
     * Rows from the last query, kept so a click position can be mapped back to its record; null
     * until the first load finishes.
     */
    private ArrayList<DataRow> ruleItems;

    /**
     * Only forwarded to the error screen; 0 when absent.
     */
    private int showErrorType;

    /**
     * Must run before initTitleBar, which reads checkRule.
     */
    private void notifyCreated() {
        Bundle bundle = getIntent().getExtras();
        checkRule = (CheckRule) bundle.getSerializable(INTENT_KEY_CHECKRULE);
        tableName = bundle.getString(INTENT_KEY_TABLENAME);
        showErrorType = bundle.getInt(CheckDataResultActivity.INTENT_KEY_SHOW_ERROR_TYPE,0);
        this.filter = bundle.getString(INTENT_KEY_FILTER);
    }

    private void initTitleBar() {
        TextView tvContent = (TextView) findViewById(R.id.tv_check_rule_name_error_list_activity);
        tvContent.setText(checkRule.getContent());

        // The same field array drives both the header columns and the adapter, so their column
        // order matches.
        String[] fields = getDisplayFields(checkRule);
        addHeaderColumns(fields);

        listView = (ListView) findViewById(R.id.lv_check_rule_error_list_activity);
        adapter = new RuleErrorListAdapter(this, checkRule);
        adapter.setFieldNames(fields);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickHandler() {

            @Override
            public void onItemClickTry(AdapterView<?> parent, View view, int position, long id) {

                // Ignores taps that arrive before the first load or beyond the current row count.
                if (ruleItems != null && ruleItems.size() > position) {
                    //返回点击项数据
                    DataRow dataRow = ruleItems.get(position);
                    CheckErrorCallback callback = CheckRuleManager.getInstance().getCallback();
                    ArrayList<String> pkUids = new ArrayList<>();
                    pkUids.add(dataRow.getPkValue());
                    if (callback != null) {
                        //回调错误处理方法
                        boolean useMyUi = callback.showCheckError(CheckRuleErrorListActivity.this, checkRule, checkRule.getTableName(), pkUids);
                        // true means the callback showed its own screen, so the default one is
                        // skipped.
                        if (useMyUi) {
                            return;
                        }
                    }

                    // The row's own table is passed here, not the rule's table.
                    CheckRuleManager.getInstance().startErrorActivity(CheckRuleErrorListActivity.this, null,
                            checkRule, dataRow.getTableName(), dataRow.getPkValue(),showErrorType);
                }

            }


        });
    }

    /**
     * Returns the text of the layer's FieldDefinition when the field is found. Otherwise it
     * returns the raw name, including when the layer is missing.
     */
    private String getFieldValue(FeatureLayer layer, String fieldName) {
        if (layer != null) {
            FieldDefinition field = layer.findField(fieldName);
            if (field != null) {
                fieldName = field.toString();
            }
        }
        return fieldName;
    }

    private String[] getDisplayFields(CheckRule rule) {
        String[] fields = new String[0];
        // For example, "NAME,AREA" gives two columns. The parts are not trimmed, so "NAME, AREA"
        // gives " AREA".
        String sFields = rule.getFieldNames().trim();

        // "*" takes the layer's fields in order, skipping the key-like columns below. If the layer
        // is missing, the result is an empty header.
        if (sFields.equals("*")) {
            FeatureLayer layer = DatabaseManager.getInstance().findTable(rule.getTableName());
            if (layer == null) {
                return fields;
            }

            ArrayList<FieldDefinition> totalFields = layer.getFields();
            ArrayList<String> showFields = new ArrayList<>();
            for (FieldDefinition field : totalFields) {
                String fieldName = field.name.toUpperCase();
                // Wrapping in commas matches whole names only, so "UID" is not found in
                // ",PK_UID,". Names are upper-cased first, so "pk_uid" is skipped too.
                if (",PK_UID,JOINID,MZGUID,OBJECTID,".contains("," + fieldName + ",")) {
                    continue;
                }

                showFields.add(fieldName);

                // Caps the header at five columns; a layer with PK_UID and eight other fields
                // shows the first five of those eight.
                if (showFields.size() >= 5) {
                    break;
                }
            }
            return showFields.toArray(new String[showFields.size()]);
        }


        return sFields.split(",");
    }

    private void addHeaderColumns(String[] fieldNames) {
        setTitle("质检错误列表");

        String tableName = checkRule.getTableName();
        FeatureLayer layer = DatabaseManager.getInstance().findTable(tableName);
        LinearLayout headView = (LinearLayout) findViewById(R.id.ll_head_title_check_error);
        // Zero width with weight 1 gives each header column an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (String field : fieldNames) {
            TextView tv = new TextView(this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setText(getFieldValue(layer, field));
            headView.addView(tv, params);
        }
    }

    private void loadErrors() {
        new LoadingTask(context, "", new TaskCallback() {
            @Override
            public Object call() throws Exception {
                FeatureLayer layer = DatabaseManager.getInstance().findTable(checkRule.getTableName());
                if (layer == null) {
                    return null;
                }
                // The intent's tableName goes where CheckDataResultActivity passes its main table
                // name, along with the filter.
                return checkRule.queryErrors(layer.getFeatureSource(), tableName, filter);
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {

                ArrayList<DataRow> rows = (ArrayList<DataRow>) result;
                // A null result means the rule's table was not found, so the screen closes.
                if (rows == null) {
                    finish();
                    return true;
                }

                ruleItems = rows;

                adapter.setItems(rows);
                adapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public void onPreExecute(Context context) throws Exception {
                super.onPreExecute(context);
            }

        }).execute();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_check_rule_error_list);

        notifyCreated();
        initTitleBar();
    }

    @Override
    protected boolean isBackIntercepted() {
        return false;
    }

    @Override
    protected void handleResume() {
        // Runs on every resume, including the first, so the list loads at start and again after
        // returning from an error screen.
        loadErrors();

    }

}
