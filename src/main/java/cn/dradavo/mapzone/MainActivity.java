package cn.dradavo.mapzone;

import android.os.Bundle;

import app.util.AppConfig;
import app.util.AppConfig2;

import app.account.ui.LoginFragment;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTryActivity;

public class MainActivity extends MzTryActivity {

    @Override
    public void applyScreenOrientation() {
        // Initialises AppConfig here because this activity may run without the portal application
        // having done so.
        AppConfig.initInstance(getApplicationContext());
        int screenOrientation = getResources().getConfiguration().orientation;
        AppConfig2.setScreenOrientation(screenOrientation);
        AppConfig.getInstance().setInt("AppScreenOrientation", screenOrientation);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_login);
        LoginFragment fragment = new LoginFragment();
        // Calls go through the fragment manager's transaction API to add LoginFragment into
        // code_login_fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.code_login_fragment, fragment).commit();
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
