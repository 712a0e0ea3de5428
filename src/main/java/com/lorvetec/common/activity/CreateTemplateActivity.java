/*
 * Hosts a FormCreateFragment for a new form template and adds a save menu item that submits it. On
 * status 0 it shows a toast, returns RESULT_OK with the new template id taken from the handler's
 * user tag, and finishes. Any other status shows the returned data as a message and keeps the
 * screen open.
 */
package com.lorvetec.common.activity;

import app.callback.ResultHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

import app.callback.ViewClickHandler;
import app.dialog.DialogUtils;
import form.fragment.FormCreateFragment;

/**
 * 创建表单模板的界面，支持新建表格模板。
 */
public class CreateTemplateActivity extends MzTitleBarActivity {

    /** 结果中新模板的 ID */
    public static final String EXTRA_TEMPLATE_ID = "templateId";

    private FormCreateFragment templateFragment;

    /**
     * 添加填充模板字段的Fragment界面。
     */
    private void addTemplateFragment() {
        templateFragment = new FormCreateFragment();
        // replace() keeps a single fragment in the container even if onInit runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_create_template_activity, templateFragment).commit();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle("新建模板");
        setContentView(R.layout.activity_create_template);
        ViewClickHandler submitClickHandler = new ViewClickHandler() {
            @Override
            public void onClick_try(View v) throws Exception {
                // templateFragment is assigned by addTemplateFragment later in onInit, before any
                // tap can reach this handler.
                templateFragment.submit(new ResultHandler<String>() {
                    @Override
                    protected void onResult(int status, String data, String userTag) throws Exception {
                        if (status == 0) {
                            Toast.makeText(CreateTemplateActivity.this.getBaseContext(), "模板创建成功。", Toast.LENGTH_SHORT).show();
                            // the new template's id, for the caller's request (TemplateSelectDialog.REQUEST_CODE)
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEMPLATE_ID, userTag));
                            CreateTemplateActivity.this.finish();
                        } else {
                            // On failure the activity stays open, so the user can correct the form
                            // and save again.
                            DialogUtils.showMessageDialog(CreateTemplateActivity.this, data);
                        }
                    }
                });
            }
        };
        addMenuItem("保存", submitClickHandler);
        addTemplateFragment();
    }

    @Override
    public void initPlugins() {

    }
}
