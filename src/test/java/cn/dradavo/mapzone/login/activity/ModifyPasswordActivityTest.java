package cn.dradavo.mapzone.login.activity;

import static app.account.ui.LoginFlow.PASSWORD;
import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.openLogin;
import static app.account.ui.LoginFlow.slide;
import static app.account.ui.LoginFlow.type;
import static app.account.ui.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.dradavo.mapzoneloginmodule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.account.ui.LoginFlow;
import stubs.LoginServers;

/**
 * Job 2: "forgot password" on the login screen: verify the phone by SMS code (after the captcha), then set a new
 * password, which the SSO server then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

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
    public void forgotPasswordSetsANewOne() {
        servers.sso.addUser(PHONE, "李四", PASSWORD);
        View login = openLogin();
        click(login, R.id.tv_forget_psw);
        Intent intent = nextStarted((Activity) login.getContext());
        assertEquals(ModifyPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        type(screen, R.id.edt_tel_num, PHONE);
        click(screen, R.id.btn_get_code);
        slide(servers.captcha, 0);
        waitFor("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.edt_code, servers.sso.lastSms(PHONE));
        click(screen, R.id.btn_next);
        waitFor("step 2", () -> activity.findViewById(R.id.edit_password_fragment).getVisibility() == View.VISIBLE);

        type(screen, R.id.edt_psw, "Newpass123");
        click(screen, R.id.edit_password_button);
        waitFor("the change", activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(servers.sso.passwordIs(PHONE, "Newpass123"));
    }

    @Test
    public void phoneStepWorksAfterRecreate() {
        servers.sso.addUser(PHONE, "李四", PASSWORD);
        ActivityController<ModifyPasswordActivity> controller =
                Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent()).setup();
        controller.recreate();
        View screen = controller.get().getWindow().getDecorView();
        type(screen, R.id.edt_tel_num, PHONE);
        click(screen, R.id.btn_get_code);
        slide(servers.captcha, 0);
        waitFor("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }
}
