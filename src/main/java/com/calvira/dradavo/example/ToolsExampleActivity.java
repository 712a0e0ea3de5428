package com.calvira.dradavo.example;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvira.R;
import com.calvira.dradavo.treeheight.activity.SGMeasureActivity;

/**
 * 库示例：工具库的控件（图标字体按钮、着色图标、通用按钮），以及如宿主应用一样打开测树高界面并显示其返回的树高。
 * 启动：./start tools
 */
public class ToolsExampleActivity extends AppCompatActivity {

    public static final int REQUEST_TREE_HEIGHT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_example);
        findViewById(R.id.btn_example_tree_height).setOnClickListener(view ->
                startActivityForResult(new Intent(this, SGMeasureActivity.class), REQUEST_TREE_HEIGHT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TREE_HEIGHT && resultCode == RESULT_OK) {
            ((TextView) findViewById(R.id.tv_example_tree_height))
                    .setText("树高 " + data.getStringExtra("EXRAL_TREE_HEIGHT") + " m");
        }
    }
}
