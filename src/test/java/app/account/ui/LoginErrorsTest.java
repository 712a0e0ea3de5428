package app.account.ui;

import static app.account.ui.LoginFlow.PASSWORD;
import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.dialogText;
import static app.account.ui.LoginFlow.openLogin;
import static app.account.ui.LoginFlow.slide;
import static app.account.ui.LoginFlow.type;
import static app.account.ui.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import app.util.AppConfig;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.LoginServers;

/**
 * The login screen's error paths: an empty field, a wrong password, a failed captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {

    private LoginServers servers;

    @Before
    public void startServers() throws Exception {
        servers = LoginFlow.startServers();
        servers.sso.addUser(PHONE, "赵六", PASSWORD);
    }

    @After
    public void closeServers() {
        servers.close();
    }

    @Test
    public void emptyFieldsAreNamed() {
        View login = openLogin();
        click(login, R.id.btn_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_psw_phone, PHONE);
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_psw_phone, "");
        click(login, R.id.btn_get_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsShown() {
        AppConfig.getInstance().setString(PHONE + "_SSO_F2AKEY", servers.sso.user(PHONE).issueTotpKey());
        View login = openLogin();
        type(login, R.id.edt_psw_phone, PHONE);
        type(login, R.id.edt_password, "Wrong999");
        click(login, R.id.fl_check);
        click(login, R.id.btn_login);
        waitFor("the message", () -> dialogText().contains("账号或密码错误"));
    }

    @Test
    public void failedCaptchaIsShownAndSendsNoSms() {
        View login = openLogin();
        type(login, R.id.edt_psw_phone, PHONE);
        click(login, R.id.btn_get_code);
        slide(servers.captcha, 60);
        waitFor("the message", () -> "验证失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("a new picture", LoginFlow::puzzleReady);
        assertNull(servers.sso.lastSms(PHONE));
    }
}
