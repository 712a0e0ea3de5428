package cn.dradavo.mapzone.login.activity;

import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.slide;
import static app.account.ui.LoginFlow.type;
import static app.account.ui.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import app.account.ui.LoginFlow;
import app.account.ui.LoginProgram;
import cn.dradavo.mapzone.activity.RegisterActivity;
import cn.dradavo.mapzone.login.application.LoginApplication;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * Registration, each screen opened under the login program's start as the README's start does: RegisterFragment
 * (SMS code after the captcha, account and name) and the short form of RegisterActivity (the phone is the account).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApplication.class)
public class RegistLoginActivityTest {

    private static final String NEW_PHONE = "13700137000";

    @Rule
    public final LoginProgram program = new LoginProgram();

    @Test
    public void registersAccountAndName() {
        Activity activity = Robolectric.buildActivity(RegistLoginActivity.class).setup().get();
        View form = activity.getWindow().getDecorView();
        type(form, R.id.edt_tel_num, NEW_PHONE);
        click(form, R.id.btn_get_code);
        slide(program.servers.login.captcha, 0);
        waitFor("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.edt_code, program.servers.login.sso.lastSms(NEW_PHONE));
        type(form, R.id.edt_psw, "Newpass123");
        type(form, R.id.edt_qr_psw, "Newpass123");
        type(form, R.id.edt_user, "wangwu");
        type(form, R.id.edt_username, "王五");
        click(form, R.id.fl_check);
        click(form, R.id.login_regist);

        waitFor("the registration", activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wangwu", program.servers.login.sso.user(NEW_PHONE).account);
        assertEquals("王五", program.servers.login.sso.user(NEW_PHONE).name);
    }

    @Test
    public void shortFormRegistersThePhone() {
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View form = activity.getWindow().getDecorView();
        type(form, R.id.et_input_phone_num, NEW_PHONE);
        click(form, R.id.tv_get_verify);
        waitFor("the SMS", () -> !form.findViewById(R.id.tv_get_verify).isEnabled());
        type(form, R.id.et_verify, program.servers.login.sso.lastSms(NEW_PHONE));
        type(form, R.id.et_password, "abcd1234");
        click(form, R.id.btn_register);

        waitFor("the registration", activity::isFinishing);
        assertTrue(program.servers.login.sso.passwordIs(NEW_PHONE, "abcd1234"));
    }
}
