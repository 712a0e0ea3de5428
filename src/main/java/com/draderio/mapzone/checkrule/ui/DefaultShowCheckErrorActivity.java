/*
 * Shows one record from a table as a form, pointing out a check rule's error in it. onInit reads
 * the table name, primary key and rule from the intent, then takes the layer's key column and lock
 * state. It then builds the form: the column count comes from the screen width, and the rule's
 * fields are ordered first. The form loads the record matching buildWhereClause, receives the
 * rule's fields through loadFields, and is read-only when the layer's table is.
 */
package com.draderio.mapzone.checkrule.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.calvira.dradavo.base.MzTitleBarActivity;

import java.util.ArrayList;

import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.dialog.DialogUtils;
import form.FormBuilder;
import app.celledit2.FormLayout;
import app.grid.Sheet;
import checkrule.CheckRule;

public class DefaultShowCheckErrorActivity extends MzTitleBarActivity {
    public FormLayout formView;
    public DataRow currentRecord = null;
    public Sheet form;
    public String tableName;
    public String primaryKey;
    public boolean readOnly;
    public CheckRule checkRule;
    /**
     * The default key column; loadTable replaces it with the layer's own key.
     */
    public String primaryKeyName = "PK_UID";
    private ArrayList<CheckRule> checkRuleList;
    private int checkRuleId = 0;
    private TextView ruleTitleView;

    /**
     * Returns false when the table name or key is missing, before any layer lookup or title
     * change.
     */
    private boolean loadArguments() {
        Bundle bundle = getIntent().getExtras();
        tableName = bundle.getString("tableName");

        primaryKey = bundle.getString("PRIMARY_KEY");
        Object val = bundle.getSerializable("checkRule");
        Object list = bundle.getSerializable("checkRuleList");
        // A missing or wrongly typed extra leaves checkRule null and checkRuleId at 0.
        if (val != null && val instanceof CheckRule) {
            this.checkRule = (CheckRule) val;
            this.checkRuleId = checkRule.getId();
        }
        if (list != null && list instanceof ArrayList) {
            this.checkRuleList = (ArrayList<CheckRule>) list;
        }
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(primaryKey)) {
            return false;
        }
        // Runs first so primaryKeyName is set before buildWhereClause uses it.
        loadTable(tableName);

        FeatureLayer layer = DatabaseManager.getInstance().findTable(tableName);

        if (layer != null) {
            // A layer locked in its configuration (数据锁定) shows the record read-only.
            readOnly = layer.getTable().isReadOnly();
            setTitle(buildTitle(layer));
        }

        ruleTitleView = (TextView) this.findViewById(R.id.tv_title_error_check_rule);
        ruleTitleView.setText(checkRule.getContent());

        if (checkRuleList != null) {
            int ruleSize = checkRuleList.size();
        }

        return true;
    }

    private CharSequence buildTitle(FeatureLayer layer) {


        CharSequence charSequence = layer.toString() + "（质检错误）";
        // The lock note is HTML, so the whole title is parsed by Html.fromHtml. Otherwise a plain
        // title such as "Parcels（质检错误）" is returned unchanged.
        if (this.readOnly) {
            charSequence = new StringBuilder(charSequence).append("<font color='red'>(属性已锁定)</font>").toString();
            return Html.fromHtml(charSequence.toString());

        }
        return charSequence;

    }

    private void bindForm(FormLayout layout) {
        this.formView = layout;
        layout.setContentFitToView(true);
        this.form = createForm();
        // Without a form, the message is shown and the layout is left empty.
        if (form == null) {
            DialogUtils.showConfirmMessage(this, "获取表单失败，请检查工程或表单相关的配置。");
            return;
        }
        layout.setForm(this.form);
        layout.loadData(tableName, buildWhereClause());

        if (checkRule != null) {
            String splitFields = checkRule.getFieldNames();
            if (!TextUtils.isEmpty(splitFields)) {
                layout.loadFields(tableName, splitFields.split(","));
            }
        }

        // currentRecord is null on the first bind, so reloadAll only runs when the form is bound
        // again.
        if (currentRecord != null) {
            layout.reloadAll();
        }

        // The first row loaded for the table becomes the current record.
        currentRecord = form.getItem(tableName, 0);
        layout.setReadOnly(readOnly);
    }


    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setToolbarVisible(true);
        setContentView(R.layout.activity_default_showr_check_error);
        loadArguments();

        initForm();
    }

    /**
     * 屏幕列数
     *
     * @return
     */
    public int getScreenColumns() {
        // For example, 1080 px wide at density 3 gives 900 px columns, and 1080/900 is 1 column;
        // 2560 px at density 2 gives 600 px columns, so 4. Math.max keeps at least one column.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density;
        int width = displayMetrics.widthPixels; //像素单位
        int columnWidth = 300;
        int minColumns = Math.max(1, width / ((int)(columnWidth * density)));
        return minColumns;
    }

    protected Sheet createForm() {
        FormBuilder builder = new FormBuilder();
        builder.setColumns(getScreenColumns());
        // Reads checkRule.getFieldNames(), so this needs checkRule to be set.
        builder.setFieldProvider(new PriorityFieldProvider(checkRule.getFieldNames()));
        this.form = builder.build(this.tableName);
        return form;
    }

    public void initForm() {
        ScrollFormView sfv = (ScrollFormView) this.findViewById(R.id.auto_from_view);
        bindForm(sfv.getFormView());
    }


    public void loadTable(String tableName) {
        this.tableName = tableName;

        FeatureLayer layer = DatabaseManager.getInstance().findTable(tableName);
        if (layer != null) {
            // The layer's key column overrides the default "PK_UID".
            primaryKeyName = layer.getPrimaryKey();
        }
    }

    @Override
    protected boolean isBackIntercepted() {
        return false;
    }

    /**
     * For example, key 12 gives PK_UID='12', and key a'b gives PK_UID='a''b'.
     */
    public String buildWhereClause() {
        // 转义单引号，防止主键值破坏条件语句
        return primaryKeyName + "='" + String.valueOf(this.primaryKey).replace("'", "''") + "'";

    }

    private class PriorityFieldProvider extends FormBuilder.FormFieldProvider {
        private final String priorityKeys;

        public PriorityFieldProvider(String priorityKeys) {
            // Wrapped in commas and lower-cased so the contains test below matches whole names
            // regardless of case.
            this.priorityKeys = "," + priorityKeys.toLowerCase() + ",";
        }

        @Override
        public ArrayList<FieldDefinition> getFields(String tableName) {
            ArrayList<FieldDefinition> fields = super.getFields(tableName);
            ArrayList<FieldDefinition> list = new ArrayList<>();
            for (FieldDefinition field : fields) {
                if (priorityKeys.contains("," + field.name.toLowerCase() + ",")) {
                    // Each match is put at the front, so matched fields end up in reverse table
                    // order. Table fields A, B, C with keys "c,a" give C, A, B.
                    list.add(0, field);
                } else {
                    list.add(field);
                }
            }
            return list;
        }
    }
}
