/*
 * FragmentActivity base that makes the lifecycle callbacks shown final and routes each to an
 * overridable hook, such as onInit, handleResume or cleanup, inside a try block. Exceptions are
 * printed and sent to CrashReporter with an ActionInfo context instead of reaching the framework.
 * onCreate runs preCreate, then optional immersive status bar setup, orientation from AppConfig,
 * ScreenAdapter and the plugin notice, and finally onInit. If the Application implements
 * AppPlugin, it is told about create, resume and destroy, and may consume the first back key
 * press. The errorReported flag, set by some callbacks after they report, keeps later failures in
 * most callbacks from being reported.
 */
package com.calvira.dradavo.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import plugin.AppPlugin;
import app.util.AppConfig;
import app.util.ScreenAdapter;

import com.calvira.R;
import com.calvira.dradavo.error.CrashReporter;
import com.calvira.dradavo.error.CrashReporter.ActionInfo;

public abstract class MzTryActivity extends FragmentActivity {
    public static final String KEY_DATA = "key_data";
    /**
     * 严重错误的上下文
     */
    private ActionInfo errorHandler;
    private View.OnClickListener clickListener;
    /**
     * Set to this at the start of onCreate; MzTitleBarActivity uses it for its LayoutInflater.
     */
    protected Context context;
    /**
     * Once true, failures in onCreate, onDestroy, onPause, onRestart, onResume, onStart and onStop
     * are only printed. It is set only by onCreate, onRestart, onResume and onStart.
     */
    private boolean errorReported = false;


    private boolean rotationEnabled = true;
    /**
     * Default for isImmersiveStatusBar; MzTitleBarActivity overrides the getter to return true.
     */
    private boolean immersiveStatusBar = false;

    /**
     * Called from onCreate after orientation and ScreenAdapter setup, and before onInit.
     */
    private void notifyCreated() {
        AppPlugin appPlugin = getAppPlugin();
        if (appPlugin != null) {
            appPlugin.onActivityCreate(this);
        }
    }

    /**
     * 显示沉浸式头部
     */
    public void showTranslucentHead() {
        // MzTitleBarActivity calls this right after setting its base layout, which supplies this
        // view.
        findViewById(R.id.tv_translucent_head_title).setVisibility(View.VISIBLE);
    }

    public void applyScreenOrientation() {
        boolean rotation = AppConfig.getInstance().getBoolean("screen_rotate_is_open",
                false);
        this.rotationEnabled = rotation;
        // With AppScreenOrientation at its default of 2, the rotation switch picks 6 (sensor
        // landscape) or else 0 (fixed landscape). Any other value gives 7 (sensor portrait) or 1
        // (fixed portrait), per Android's ActivityInfo constants.
        if (AppConfig.getInstance().getIntValue("AppScreenOrientation", 2) == 2) {
            if (rotation) {
                setRequestedOrientation(6);
            } else {
                setRequestedOrientation(0);
            }
        } else if (rotation) {
            setRequestedOrientation(7);
        } else {
            setRequestedOrientation(1);
        }
    }

    @SuppressLint({"RestrictedApi"})
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only the first ACTION_DOWN of the back key is handled here. Key-ups, repeats and other
        // keys go straight to the default dispatch.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getRepeatCount() != 0) {
            return super.dispatchKeyEvent(keyEvent);
        }
        boolean isHandled = false;
        // An intercepting screen swallows the press without asking the plugin. Otherwise the
        // plugin consumes it by returning true, and if it does not, default handling runs.
        if (!isBackIntercepted()) {
            AppPlugin appPlugin = getAppPlugin();
            if (appPlugin != null) {
                isHandled = appPlugin.onBackKey(this, keyEvent);
            }
        } else {
            isHandled = true;
        }
        if (isHandled) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * 返回被拦截
     *
     * @return true：被拦截，返回事件不会再向上传递了
     */
    protected boolean isBackIntercepted() {
        return false;
    }

    @Deprecated
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            handleActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent intent) throws Exception {

    }

    /**
     * onCreate前的初始化
     */
    public void preCreate(Bundle bundle) {

    }

    /**
     * 初始化界面
     */
    protected void onInit(Bundle savedInstanceState) {

    }

    @Deprecated
    protected final void onCreate(Bundle savedInstanceState) {
        // preCreate runs outside the try block, before context and errorHandler are set and before
        // super.onCreate. Code in it cannot use them, and its exceptions are not reported.
        preCreate(savedInstanceState);
        context = this;
        // New crash context for this instance, filled by whichever wrapper catches a failure.
        this.errorHandler = new ActionInfo();
        try {
            super.onCreate(savedInstanceState);
            // Lets the layout extend behind the status bar and gives the bar the colour from
            // getStatusBarColor. The light-bar flag is added only on API 23 and up, where it
            // exists.
            if (isImmersiveStatusBar()) {
                //  开启沉浸式
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int flag = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                //浅色主题在 Android 6 以上使用深色状态栏文字
                if (isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flag = flag | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                this.getWindow().getDecorView().setSystemUiVisibility(flag);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getStatusBarColor());//为了白色主题修改透明度
            }
            // Orientation, ScreenAdapter and the plugin notice all run before onInit, so subclass
            // setup comes last.
            applyScreenOrientation();
            initPlugins();
            notifyCreated();
            onInit(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            // After the first report, errorReported mutes failures in the later callbacks that
            // check it.
            if (this.errorReported) {
                return;
            }
            this.errorReported = true;
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }

    @Deprecated
    protected final void onDestroy() {
        try {
            AppPlugin appPlugin = getAppPlugin();
            if (appPlugin != null) {
                appPlugin.onActivityDestroy(this);
            }
            cleanup();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.errorReported) {
                return;
            }
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, this);
        } finally {
            super.onDestroy();
        }
        if (this.errorHandler != null) {
            this.errorHandler = null;
        }
    }

    /**
     * Subclass release hook; runs after the plugin's onActivityDestroy and before super.onDestroy.
     */
    protected void cleanup() throws Exception {

    }

    @Deprecated
    protected final void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            handleNewIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }

    protected void handleNewIntent(Intent intent) throws Exception {

    }

    @Deprecated
    protected final void onPause() {
        try {
            super.onPause();
            handlePause();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.errorReported) {
                return;
            }
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }

    protected void handlePause() throws Exception {
    }

    @Deprecated
    protected final void onRestart() {
        try {
            super.onRestart();
            handleRestart();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.errorReported) {
                return;
            }
            this.errorHandler.setException(e);
            // Unlike onPause and onStop, this reports once and then sets errorReported to mute
            // later reports.
            this.errorReported = true;
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }

    protected void handleRestart() throws Exception {
    }

    @Deprecated
    protected final void onResume() {
        try {
            super.onResume();
            AppPlugin appPlugin = getAppPlugin();
            if (appPlugin != null) {
                appPlugin.onActivityResume();
            }
            handleResume();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.errorReported) {
                return;
            }
            this.errorHandler.setException(e);
            this.errorReported = true;
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }

    protected void handleResume() throws Exception {
    }

    /**
     * Looks up the view and, when both the view and clickListener are non-null, attaches the
     * listener. Returns the view, or null if it is absent.
     */
    public View findClickableView(int i) {
        View findViewById = findViewById(i);
        if (!(findViewById == null || this.clickListener == null)) {
            findViewById.setOnClickListener(this.clickListener);
        }
        return findViewById;
    }

    @Deprecated
    protected final void onStart() {
        try {
            super.onStart();
            handleStart();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.errorReported) {
                return;
            }
            this.errorReported = true;
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }

    protected void handleStart() throws Exception {

    }

    @Deprecated
    protected final void onStop() {
        try {
            super.onStop();
            handleStop();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.errorReported) {
                return;
            }
            this.errorHandler.setException(e);
            CrashReporter.reportCrash(this.errorHandler, this);
        }
    }


    protected void handleStop() throws Exception {

    }

    protected AppPlugin getAppPlugin() {
        Application application = getApplication();
        // The Application acts as the plugin only when it implements AppPlugin. Otherwise null is
        // returned and every plugin call is skipped.
        if (application instanceof AppPlugin) {
            return (AppPlugin) application;
        }
        return null;
    }


    /**
     * 点击标题栏返回按钮时是否结束界面
     */
    public boolean shouldFinishOnBack() {
        // Checked by MzTitleBarActivity's back handler after isBackIntercepted; returning false
        // keeps the screen open.
        return true;
    }

    /**
     * 点击标题栏返回按钮时结束界面调用的方法
     */
    protected void finishOnBack() {
        finish();
    }


    /**
     * 初始化各种插件配置
     */
    public void initPlugins() {
        // Called once from onCreate, before the plugin notice and onInit.
        ScreenAdapter.adapt(this);
    }

    public int getStatusBarColor() {
        if (isLightStatusBar()) {
            // Adds alpha 0x1E to transparent black, giving 0x1E000000: black at 30/255 opacity,
            // about 12%, behind dark icons.
            return Color.TRANSPARENT + 0x1E000000;
        }
        return Color.TRANSPARENT;
    }

    public boolean isImmersiveStatusBar() {
        return immersiveStatusBar;
    }

    public boolean isLightStatusBar() {
        // Returning true changes both the status bar flag set in onCreate and the colour from
        // getStatusBarColor.
        return false;
    }
}
