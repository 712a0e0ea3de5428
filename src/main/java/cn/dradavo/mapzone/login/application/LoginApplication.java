package cn.dradavo.mapzone.login.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import account.AuthManager;
import account.SsoAccountManager;
import app.util.AppConfig;
import callback.AccountCallback;
import callback.LoginListener;
import cn.dradavo.mapzone.MainActivity;
import cn.dradavo.mapzone.login.activity.EditInforActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzone.login.activity.WebViewMainActivity;
import cn.dradavo.mapzone.verification.network.RetrofitUtils;
import cn.dradavo.mapzoneloginmodule.R;
import session.LoginSession;

public class LoginApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before line 17, which reads the instance created here; portrait is stored in
        // both configs.
        AppConfig.initInstance(this);
        AppConfig.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppConfig.getInstance().setInt("AppScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Sent as "source" with the logins.
        AppConfig.getInstance().setUserId(getString(R.string.app_name));
        initSso(this);
        // A new phone's code login goes on to its name and password.
        LoginSession.getInstance().setRegisterEnabled(true);
        AuthManager.getInstance().setLoginListener(new LoginListener() {

            @Override
            public void onLogout() {
            }

            @Override
            public boolean openLogin(Activity activity) {
                // The restart after a server switch: the login screen opens anew.
                activity.startActivity(new Intent(activity, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.finish();
                return true;
            }

            @Override
            public boolean openMain(Activity activity) {
                // After a login this program shows the account; a screen other than the login screen closes.
                activity.startActivity(new Intent(activity, EditInforActivity.class));
                if (!(activity instanceof LoginActivity)) {
                    activity.finish();
                }
                return true;
            }

            @Override
            public boolean handleBack(Activity activity) {
                return false;
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Points the login at the servers named in res/values/servers_sso.xml, with the product and app ids, and has
     * the agreement links open the bundled pages. The login program and the portal call it at start-up.
     */
    public static void initSso(Context context) {
        SsoAccountManager.getInstance().setCallback(new AccountCallback() {
            @Override
            public void loginComplete(int result) {
            }

            @Override
            public void onProtocolClick(int type) {
                context.startActivity(WebViewMainActivity.createIntent(context, "file:///android_asset/web/"
                        + (type == 1 ? "user_protocol.html" : "yinsizhengce.html"), type == 1 ? "用户协议" : "隐私协议")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        SsoAccountManager.getInstance().setBaseUrl(context.getString(R.string.sso_base_url));
        // After setBaseUrl, which points the captcha at the SSO address.
        RetrofitUtils.BaseUrl = context.getString(R.string.captcha_base_url);
        SsoAccountManager.getInstance().setProductId(context.getString(R.string.mapzone_id));
        SsoAccountManager.getInstance().setAppId(context.getString(R.string.secondary_mapzone_id));
    }
}
