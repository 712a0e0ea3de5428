package app.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.lincao.portal.PortalHome;
import account.SsoAccountManager;
import app.util.AppConfig;
import app.widget.LoadingDialog;
import cn.dradavo.lincao.portal.wxapi.WXEntryActivity;
import cn.dradavo.mapzone.login.activity.EditInforActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.Programs;
import start.StartServers;
import stubs.CaptchaServer;
import stubs.LoginServers;

/**
 * What the login tests do on the screens: type, tap, wait for the background work, slide the captcha.
 */
public final class LoginFlow {

    public static final String PHONE = StartServers.PHONE;
    public static final String PASSWORD = StartServers.PASSWORD;
    public static final String THIS_DEVICE = "this-phone";

    /**
     * Starts the login stand-ins. The settings singleton outlives a test's Application, so the test phone's saved
     * key, number and login are cleared: each test starts on a phone that has not logged in.
     */
    public static LoginServers startServers() throws Exception {
        AppConfig.getInstance().setString(PHONE + "_SSO_F2AKEY", "");
        AppConfig.getInstance().setString(LoginFragment2.SP_KEY_MOBILE, "");
        SsoAccountManager.getInstance().logout();
        return new LoginServers();
    }

    /**
     * Runs the login program's start as ./start login does (LoginApplication's start on fresh singletons, the
     * stand-ins with the start user, the WeChat AppID).
     */
    public static StartServers startLoginProgram() throws Exception {
        Programs.freshStart();
        return new StartServers("login");
    }

    /** Opens the portal's start screen (LoginActivity with LoginFragment2) and returns the login view. */
    public static View openLogin() {
        return openLogin(LoginActivity.class);
    }

    /**
     * Opens a login screen (the login program's is cn.dradavo.mapzone.MainActivity, with LoginFragment) on this
     * device and returns the login view.
     */
    public static View openLogin(Class<? extends LoginActivity> screen) {
        LoginActivity activity = Robolectric.buildActivity(screen).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, THIS_DEVICE);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.code_login_fragment).getView();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The product that logins bind devices for (res/values/login.xml). */
    public static String product() {
        return RuntimeEnvironment.getApplication().getString(R.string.mapzone_id);
    }

    /** On the unbind screen: waits for the bound devices, checks the first one and confirms its unbinding. */
    public static void unbindFirst(Activity unbind, int devices) {
        RecyclerView list = unbind.findViewById(R.id.recycleView);
        waitFor("the bound devices", () -> list.getAdapter().getItemCount() == devices);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();
        click(unbind.getWindow().getDecorView(), R.id.btn_sure);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.calvira.R.id.dialog_sure);
    }

    /** Waits until no busy dialog shows: the background tasks have handed back their results. */
    public static void waitForTasks() {
        waitFor("the tasks", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
    }

    /** The next Activity that the screen (or the application) started. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Installs the WeChat app (its signature is not WeChat's own: the SDK sends it nothing). */
    public static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * Plays the WeChat app's part after the app asked for an authorisation: it answers with a SendAuth.Resp
     * carrying the code, sent as the SDK sends it to the app's WXEntryActivity.
     */
    public static void wechatGrants(String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + StartServers.WX_APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        idle();
    }

    /** The account screen that the login program opens after a login, or that "我的" opens. */
    public static EditInforActivity openAccount(Activity from) {
        Intent intent = nextStarted(from);
        assertEquals(EditInforActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditInforActivity.class, intent).setup().get();
    }

    /** Slides the captcha piece to the hole of the picture shown, moved by offset pixels. */
    public static void slide(CaptchaServer captcha, int offset) {
        waitFor("the captcha", LoginFlow::puzzleReady);
        SeekBar bar = seekBar(puzzle().getWindow().getDecorView());
        bar.setProgress(Math.round((captcha.lastHoleX() + offset) * 1000f / (CaptchaServer.WIDTH - CaptchaServer.PIECE)));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /** True when the captcha shows a picture that can be slid. */
    public static boolean puzzleReady() {
        return puzzle() != null && seekBar(puzzle().getWindow().getDecorView()).isEnabled();
    }

    /** The texts of the dialog shown last. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : PortalHome.allText(dialog.getWindow().getDecorView());
    }

    private static Dialog puzzle() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BlockPuzzleDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static SeekBar seekBar(View view) {
        return (SeekBar) PortalHome.find(view, v -> v instanceof SeekBar);
    }
}
