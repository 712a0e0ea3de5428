/*
 * Application subclass whose onCreate sets up the shared AppConfig instance once per process.
 */
package com.calvira.dradavo.activity;

import android.app.Application;

import app.util.AppConfig;

/**
 * 集成库的初始化
 */
public class UtilApplcation extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.initInstance(this);
    }
}
