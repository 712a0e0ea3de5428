package app.account.ui;

import static app.account.ui.LoginFlow.PASSWORD;
import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.THIS_DEVICE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.openLogin;
import static app.account.ui.LoginFlow.slide;
import static app.account.ui.LoginFlow.type;
import static app.account.ui.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import account.SsoAccountManager;
import app.util.AppConfig;
import cn.dradavo.lincao.portal.activity.MainActivity;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.LoginServers;

/**
 * Job 1: the two-factor login from the portal's start, first with an SMS code (after the slider captcha), then
 * with the TOTP code of the saved key; each ends in the device check and the portal's MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragment2Test {

    private LoginServers servers;

    @Before
    public void startServers() throws Exception {
        servers = LoginFlow.startServers();
    }

    @After
    public void closeServers() {
        servers.close();
    }

    @Test
    public void firstLoginBySmsThenLaterByTotpOpenTheHome() throws Exception {
        servers.sso.addUser(PHONE, "张三", PASSWORD);
        View login = openLogin();
        type(login, R.id.edt_psw_phone, PHONE);
        type(login, R.id.edt_password, PASSWORD);
        click(login, R.id.fl_check);
        click(login, R.id.btn_login);
        assertEquals("首次登录需要进行手机验证码验证", ShadowToast.getTextOfLatestToast());

        click(login, R.id.btn_get_code);
        slide(servers.captcha, 0);
        waitFor("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.edt_code, servers.sso.lastSms(PHONE));
        click(login, R.id.btn_login);
        Activity activity = (Activity) login.getContext();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(AppConfig.getInstance().getString(PHONE + "_SSO_F2AKEY").isEmpty());
        String product = activity.getString(R.string.mapzone_id);
        assertEquals(Collections.singletonList(THIS_DEVICE), servers.sso.deviceCodes(PHONE, product));

        SsoAccountManager.getInstance().logout(); // else the start restores the saved login
        View later = openLogin();
        type(later, R.id.edt_password, PASSWORD);
        click(later, R.id.fl_check);
        click(later, R.id.btn_login);
        assertEquals(MainActivity.class.getName(),
                nextStarted((Activity) later.getContext()).getComponent().getClassName());
    }
}
