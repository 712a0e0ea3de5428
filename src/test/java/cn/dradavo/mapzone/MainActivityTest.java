package cn.dradavo.mapzone;

import static app.account.ui.LoginFlow.PASSWORD;
import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.THIS_DEVICE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.dialogText;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.openAccount;
import static app.account.ui.LoginFlow.openLogin;
import static app.account.ui.LoginFlow.slide;
import static app.account.ui.LoginFlow.type;
import static app.account.ui.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.account.ui.LoginFlow;
import app.account.ui.LoginProgram;
import app.util.AppConfig;
import cn.dradavo.mapzone.login.activity.EditInforActivity;
import cn.dradavo.mapzone.login.activity.ModifyPasswordActivity;
import cn.dradavo.mapzone.login.application.LoginApplication;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.SsoServer;

/**
 * The login program from its start (LoginApplication, then this screen with LoginFragment): SMS-code login,
 * password login, a new phone's name and password, and the server switch by the logo. A login ends in the
 * device check and the program's account screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApplication.class)
public class MainActivityTest {

    private static final String NEW_PHONE = "13900139000";

    @Rule
    public final LoginProgram program = new LoginProgram();

    @Test
    public void smsCodeLoginOpensTheAccount() {
        View login = openLogin(MainActivity.class);
        click(login, R.id.btn_get_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_code_phone, PHONE);
        sendSms(login);
        type(login, R.id.edt_code, program.servers.login.sso.lastSms(PHONE));
        click(login, R.id.fl_check);
        click(login, R.id.btn_login);

        EditInforActivity account = openAccount((Activity) login.getContext());
        assertEquals("张三", ((TextView) account.findViewById(R.id.tv_name)).getText().toString());
        String product = login.getContext().getString(R.string.mapzone_id);
        assertEquals(Collections.singletonList(THIS_DEVICE), program.servers.login.sso.deviceCodes(PHONE, product));
    }

    @Test
    public void passwordLoginOpensTheAccount() {
        View login = openLogin(MainActivity.class);
        click(login, R.id.tv_login_type);
        type(login, R.id.edt_psw_phone, PHONE);
        type(login, R.id.edt_password, PASSWORD);
        click(login, R.id.fl_check);
        click(login, R.id.btn_login);

        EditInforActivity account = openAccount((Activity) login.getContext());
        assertEquals(PHONE, ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());
        assertTrue(AppConfig.getInstance().getBoolean("LOGIN_SUC_TYPE", false));
    }

    /** After three wrong passwords the captcha comes first; an administrator's initial password must be changed. */
    @Test
    public void wrongPasswordsAskForTheCaptchaAndAnInitialPasswordForAChange() {
        program.servers.user.initialPassword = true;
        View login = openLogin(MainActivity.class);
        click(login, R.id.tv_login_type);
        click(login, R.id.fl_check);
        type(login, R.id.edt_psw_phone, PHONE);
        for (int i = 0; i < SsoServer.FAILURES_BEFORE_CAPTCHA; i++) {
            type(login, R.id.edt_password, "Wrong999");
            click(login, R.id.btn_login);
            waitFor("the message", () -> dialogText().contains("账号或密码错误"));
            ShadowDialog.getLatestDialog().dismiss();
        }
        type(login, R.id.edt_password, PASSWORD);
        click(login, R.id.btn_login);
        slide(program.servers.login.captcha, 0);
        waitFor("the request to change", () -> dialogText().contains("初始密码需要进行修改"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), com.calvira.R.id.dialog_sure);
        assertEquals(ModifyPasswordActivity.class.getName(),
                nextStarted((Activity) login.getContext()).getComponent().getClassName());
    }

    @Test
    public void newPhoneSetsItsNameAndPassword() {
        View login = openLogin(MainActivity.class);
        Activity activity = (Activity) login.getContext();
        type(login, R.id.edt_code_phone, NEW_PHONE);
        sendSms(login);
        type(login, R.id.edt_code, program.servers.login.sso.lastSms(NEW_PHONE));
        click(login, R.id.fl_check);
        click(login, R.id.btn_login);
        View setName = activity.findViewById(R.id.setting_name_psw_fragment);
        waitFor("the name screen", () -> setName.getVisibility() == View.VISIBLE);

        type(setName, R.id.edt_name, "李四");
        type(setName, R.id.edt_password, "Newpass123");
        click(setName, R.id.btn_finish);
        EditInforActivity account = openAccount(activity);
        assertEquals("李四", ((TextView) account.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(program.servers.login.sso.passwordIs(NEW_PHONE, "Newpass123"));
    }

    @Test
    public void sevenLogoTapsSwitchToTheTestServersAndRestart() {
        View login = openLogin(MainActivity.class);
        for (int i = 1; i <= 6; i++) {
            click(login, R.id.im_logo_login_activity);
        }
        assertEquals("再点击1次切换测试模式。", ShadowToast.getTextOfLatestToast());
        click(login, R.id.im_logo_login_activity);
        assertEquals("test", AppConfig.getInstance().getStringOrEmpty("SWITCHMODEL"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.calvira.R.id.dialog_sure);

        Intent restart = nextStarted((Activity) login.getContext());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        View again = openLogin(MainActivity.class);
        assertEquals("1.0.0(测试模式)", ((TextView) again.findViewById(R.id.tv_login_version)).getText().toString());
    }

    /** Asks for the SMS code: the slider captcha, then the code is sent. */
    private void sendSms(View login) {
        click(login, R.id.btn_get_code);
        slide(program.servers.login.captcha, 0);
        waitFor("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }
}
