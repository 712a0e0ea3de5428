/*
 * Shows a test screen titled "动态表单" that embeds a FormDataFragment for the TEMPLATE_ID table.
 * onInit sets the title and layout and then calls showFormFragment, which builds the fragment from
 * fixed arguments and places it in the layout's container.
 */
package com.lorvetec.common.activity;

import android.os.Bundle;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

import form.fragment.FormDataFragment;

public class Test2FormActivity extends MzTitleBarActivity {


    public static final String INTENT_KEY_TABLE_ID = "TABLE_ID"; // 表名
    public static final String INTENT_KEY_DATA_ID = "DATA_ID"; // 数据的ID

    /** 示例表单的模板（表）ID */
    public static final String TEMPLATE_ID = "ZY_POINT_T";


    private FormDataFragment formFragment;


    /**
     * Every argument is fixed here rather than taken from the intent, with the load dialog turned
     * off.
     */
    private void showFormFragment() {
        String dataID = "0";
        String tableID = TEMPLATE_ID;
        String wktResourceID = "";
        boolean showLoadDialog = false;
        formFragment = FormDataFragment.newInstance(dataID, tableID, wktResourceID, showLoadDialog);
        // replace puts this fragment in place of any fragment already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_dynamic_form_activity, formFragment).commit();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        setTitle("动态表单");

        // The layout must be set before showFormFragment so the container view exists when the
        // transaction runs.
        setContentView(R.layout.activity_dynamic_form_test);

        showFormFragment();
    }
}
