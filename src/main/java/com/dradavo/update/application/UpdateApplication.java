package com.dradavo.update.application;

import android.app.Application;
import android.content.pm.ActivityInfo;

import app.util.AppConfig;

import com.dradavo.update.R;

public class UpdateApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any AppConfig.getInstance call, including the one below.
        AppConfig.initInstance(this);
        // The download prompt and its file name show this user id, as in the portal.
        AppConfig.getInstance().setUserId(getString(R.string.app_name));
        //强制将页面显示为竖屏
        AppConfig.getInstance().setInt("AppScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
