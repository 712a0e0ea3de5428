/*
 * Shows the details of one check rule, taken from the intent under CHECK_RULE_INFO. Its table,
 * content, fields, SQL condition and SQL result each go into their own text view.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draderio.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

import checkrule.CheckRule;

public class CheckRuleInfoActivity extends MzTitleBarActivity {


    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle("数据检查规则");
        setContentView(R.layout.activity_check_rule_info);
        Intent intent = getIntent();
        // The rule extra is required; without it the getTableName call below fails.
        CheckRule checkRule = (CheckRule) intent.getSerializableExtra(CheckRuleInfoActivity.CHECK_RULE_INFO);
        bindText(R.id.tv_tablename_check_rule_info,checkRule.getTableName());
        bindText(R.id.tv_check_content_check_rule_info,checkRule.getContent());
        bindText(R.id.tv_field_check_rule_info,checkRule.getFieldNames());
        bindText(R.id.tv_sql_condition_check_rule_info,checkRule.getSqlCondition());
        bindText(R.id.tv_sql_result_check_rule_info,checkRule.getSqlResult());
    }

    private void bindText(int textViewId,String text){
        ((TextView)findViewById(textViewId)).setText(text);
    }

    @Override
    protected boolean isBackIntercepted() {
        return false;
    }

    public static final String CHECK_RULE_INFO = "checkRule_info";





}
