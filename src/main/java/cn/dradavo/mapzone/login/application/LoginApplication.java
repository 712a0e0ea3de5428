package cn.dradavo.mapzone.login.application;

import android.app.Application;
import android.content.pm.ActivityInfo;

import app.util.AppConfig;
import app.util.AppConfig2;

public class LoginApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before line 17, which reads the instance created here; portrait is stored in
        // both configs.
        AppConfig.initInstance(this);
        AppConfig2.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppConfig.getInstance().setInt("AppScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
