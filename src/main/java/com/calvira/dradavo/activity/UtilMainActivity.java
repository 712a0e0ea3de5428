/*
 * Sample screen on MzTitleBarActivity. super.onInit builds the title bar before the title is set
 * and the layout is added to its content area. Back presses are not intercepted.
 */
package com.calvira.dradavo.activity;

import android.os.Bundle;

import com.calvira.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * 示例界面
 */
public class UtilMainActivity extends MzTitleBarActivity {


    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle("示例");
        setContentView(R.layout.activity_util_main);
    }


    @Override
    protected boolean isBackIntercepted() {
        return false;
    }

}
