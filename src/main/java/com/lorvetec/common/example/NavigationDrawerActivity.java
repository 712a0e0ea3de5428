/*
 * Shows a layout with a DrawerLayout side panel that doClick opens and the back key closes first
 * when it is open.
 */
package com.lorvetec.common.example;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * 侧边栏案例
 * 用于在 drawerLayout 实现侧边栏
 */
public class NavigationDrawerActivity extends MzTitleBarActivity {

    /**
     * Set in onInit, so doClick must not run before the layout is set.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public void onBackPressed() {
        //给DrawerLayout绑定控件Id并判断其是否是开启的
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) { //判断侧边栏是否打开
            drawer.closeDrawer(Gravity.START); //若侧边栏打开，则侧边栏关闭
        } else {
            super.onBackPressed(); //若侧边栏未打开，则返回上个页面
        }
    }

    /**
     * 不需要拦截Back
     */
    @Override
    protected boolean isBackIntercepted() {
        return false;
    }

    /**
     * Public with a single View argument, the signature a layout android:onClick attribute calls;
     * Gravity.LEFT opens the drawer attached to the left edge.
     */
    public void doClick(View view) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }
}
