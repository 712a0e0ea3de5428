/*
 * Opens a screen titled "新建模板" with a "删除" title-bar item and the activity_text_template layout,
 * then looks up its title and content input fields. onInit sets the title and menu item, inflates
 * the layout and calls initViews last, because findViewById only finds views once the layout is
 * set.
 */
package com.lorvetec.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.callback.ViewClickHandler;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

public class TextTemplateActivity extends MzTitleBarActivity {

    public static final String INTENT_KEY_TEMPLATE_LIST_ID = "TEMPLATE_LIST_ID";
    public static final String INTENT_KEY_TEMPLATE_ID = "TEMPLATE_ID";

    private ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) throws Exception {
        }
    };

    private void initViews() {
        // These lookups return null if the layout lacks the ids, so they must follow
        // setContentView.
        EditText title = (EditText) findViewById(R.id.et_title);
        EditText content = (EditText) findViewById(R.id.ev_content);

    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle("新建模板");
        addMenuItem("删除", clickListener);
        setContentView(R.layout.activity_text_template);
        initViews();
    }

    @Override
    public void initPlugins() {

    }
}
