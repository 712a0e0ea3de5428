package cn.dradavo.mapzone;

import app.util.AppConfig;

import cn.dradavo.mapzone.login.activity.LoginActivity;

/**
 * The login program's screen: LoginActivity's code login with its name and WeChat binding screens and the WeChat
 * receiver.
 */
public class MainActivity extends LoginActivity {

    @Override
    public void applyScreenOrientation() {
        // Initialises AppConfig here because this activity may run without the portal application
        // having done so.
        AppConfig.initInstance(getApplicationContext());
        int screenOrientation = getResources().getConfiguration().orientation;
        AppConfig.setScreenOrientation(screenOrientation);
        AppConfig.getInstance().setInt("AppScreenOrientation", screenOrientation);
    }

    @Override
    public boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

}
