/*
 * Wires up the application process at start-up and then serves as the shared AppContext for its
 * screens. onCreate first reads login.json and hands its "DES" and "AES" strings to three cipher
 * helpers. Only then does it publish itself as the static instance, configure AppConfig and its
 * storage root, and build HTTP clients from the first certificate under assets/cer. It then sets
 * login-session options and installs the SSO login listener. Activities register through
 * addActivity and removeActivity, and exitApp finishes every registered Activity before ending the
 * process.
 */
package cn.dradavo.lincao.portal.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import app.util.AppConfig;
import app.util.ActivityRouter;
import app.util.AsyncLog;
import app.util.DesCipher;
import app.util.AesScrambler;
import app.util.FileUtils;
import app.util.HttpManager;

import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.activity.MainActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzone.login.application.LoginApplication;

import account.SsoAccountManager;
import account.AuthManager;
import account.TotpGenerator;
import callback.LoginListener;
import crypto.StringCodec;

import java.io.File;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import lifecycle.AppContext;

import session.LoginSession;

import app.login.ActivityNames;

public class MzApplication extends Application implements AppContext {

    /**
     * Assigned in onCreate only after the keys load. It stays null before then, and also if key
     * parsing throws.
     */
    private static MzApplication instance;

    /**
     * Activities registered through addActivity, with the newest at index 0. Elements are typed
     * Object, so exitApp checks the type before finishing each one.
     */
    private Stack<Object> activityStack;

    /**
     * Read from resources in initLoginAndSdk, so it is null until initServices has run.
     */
    public String baseUrl;

    public MzApplication() {
        activityStack = new Stack<>();
    }

    public static MzApplication getInstance() {
        return instance;
    }

    /**
     * Called only from initServices. It maps the login route name to LoginActivity, loads the SSO
     * URL, initialises SSO and installs the listener that decides where login and main navigation
     * go.
     */
    private void initLoginAndSdk() {
        // 注册平台登录页路由
        ActivityRouter.getInstance().registerActivity(ActivityNames.LOGIN_ACTIVITY, LoginActivity.class);
        baseUrl = getString(R.string.sso_base_url);
        LoginApplication.initSso(this);

        AuthManager.getInstance().setLoginListener(new LoginListener() {

            @Override
            public void onLogout() {
            }

            @Override
            public boolean openLogin(Activity mainActivity) {
                // Asking for the login screen ends the whole app through exitApp instead of
                // opening a screen, and returns true.
                MzApplication.this.exitApp(mainActivity);
                return true;
            }

            @Override
            public boolean openMain(Activity mainActivity) {
                mainActivity.startActivity(new Intent(mainActivity, MainActivity.class));
                // The caller is finished after starting MainActivity, so it does not stay
                // underneath in the back stack.
                mainActivity.finish();
                return true;
            }

            @Override
            public boolean handleBack(Activity mainActivity) {
                // Returning false leaves the back key unhandled by this listener.
                return false;
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void addActivity(Object activity) {

        // Each new entry goes to index 0, so the most recent is first. For example, adding A then
        // B gives [B, A].
        if (activityStack.size() < 1) {
            activityStack.add(activity);
        } else {
            activityStack.add(0, activity);
        }
        String msg = "";
        // Builds a comma-prefixed list of class names for the debug log, e.g. ",B,A".
        for (int i = 0; i < activityStack.size(); i++) {
            msg += "," + activityStack.get(i).getClass().getName();
        }
        AsyncLog.logDebug("add " + msg);
    }

    @Override
    public void removeActivity(Object activity2) {
        // Matching is by class, not by instance, and the loop stops after the first hit. With two
        // instances of one class, the newer one (lower index) is removed.
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i).getClass().equals(activity2.getClass())) {
                activityStack.remove(i);
                break;
            }
        }
        String msg = "";
        for (int i = 0; i < activityStack.size(); i++) {
            msg += "," + activityStack.get(i).getClass().getName();
        }
        AsyncLog.logDebug("remove " + msg);
    }

    @Override
    public boolean onKeyEvent(FragmentActivity fragmentActivity, KeyEvent event) {

        return false;
    }

    @Override
    public void exitApp(Context context) {
        // Non-Activity entries in the stack are skipped.
        for (Object activity : activityStack) {
            if (activity instanceof Activity) {
                ((Activity) activity).finish();
            }

        }
        System.exit(1);// 0 表示程序正常退出， 1表示程序异常退出。
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);

    }

    @Override
    public void release() {

    }

    /**
     * Returns the module directory and creates it if it is missing; the mkdirs result is not
     * checked. With storage mounted, it uses the app-specific external files dir for the module.
     * Otherwise it uses filesDir + separator + module, so the "" passed from onCreate gives
     * filesDir followed by a separator.
     */
    public String getStorageDir(Context context, String module) {
        String basePath = null;
        // 只有有外部储存的时候才能获得路径
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            basePath = context.getExternalFilesDir(module).getAbsolutePath();
        } else {
            basePath = context.getFilesDir() + File.separator + module;
        }
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return basePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both DesCipher and StringCodec get the same "DES" string. A malformed file or a missing
        // key raises JSONException, which is rethrown and aborts start-up before instance is set.
        String str = FileUtils.readFile(this, "login.json");
        try {
            JSONObject jsonObject = new JSONObject(str);
            DesCipher.setKey(jsonObject.getString("DES"));
            StringCodec.setKey(jsonObject.getString("DES"));
            AesScrambler.setKey(jsonObject.getString("AES"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        instance = this;

        AppConfig.initInstance(this);
        // The user id is set to the app's name string.
        AppConfig.getInstance().setUserId(this.getResources().getString(R.string.app_name));
        // 设置根路径
        AppConfig.getInstance().setCustomRootPath(getStorageDir(this, ""));
        // Certificates and HTTP clients are set up before initServices runs.
        initCertificates();
        // 初始化服务
        initServices();
        AsyncLog.setDebug(true);
    }

    public void initCertificates() {
        try {
            // Only the first name listed under assets/cer is used. Any exception is printed and
            // swallowed, so start-up continues without the certificate clients.
            String[] manifest = getAssets().list("cer");
            if (manifest != null && manifest.length > 0) {
                // The asset is opened again for SsoAccountManager, because setCertificates closes
                // the stream opened here.
                HttpManager.setCertificates(getAssets().open("cer/" + manifest[0]));
                // These three clients are built only after setCertificates has received the
                // certificate stream.
                HttpManager.initLoginClient();
                HttpManager.initDownloadClient();
                HttpManager.initDefaultClient();
                SsoAccountManager.getInstance().initHttpClient(getAssets().open("cer/" + manifest[0]));
            } else {
                HttpManager.getDefaultClient();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initServices() {

        // 设置离线天数
        int offlineDays = AppConfig.getInstance().getInt2("MAX_OFFLINE_TIME", 7);
        SsoAccountManager.getInstance().setOfflineDays(offlineDays);
        // Session modes and flags are set before initLoginAndSdk installs the login listener.
        LoginSession.getInstance().setLoginMode(2);
        LoginSession.getInstance().setAutoLogin(true);
        LoginSession.getInstance().setRegisterMode(2);
        LoginSession.getInstance().setRegisterEnabled(true);

        initLoginAndSdk();

        TotpGenerator.getInstance().init();
    }

}
