package cn.dradavo.lincao.portal;

import static app.account.ui.LoginFlow.PASSWORD;
import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.type;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.ui.LoginFlow;
import app.account.ui.LoginFragment2;
import app.util.AppConfig;

import cn.dradavo.lincao.portal.activity.MainActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Programs;
import start.StartServers;

/**
 * The portal boots MzApplication (login mode 2) and its launcher shows the two-factor login; with ./start portal's
 * stand-ins the start user's login reaches the home and its app list.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalStartTest {

    @Test
    public void startOpensTheTwoFactorLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.code_login_fragment);
        assertTrue(fragment instanceof LoginFragment2);
        View view = fragment.getView();
        assertNotNull(view.findViewById(R.id.edt_psw_phone));
        assertNotNull(view.findViewById(R.id.edt_password));
        assertNotNull(view.findViewById(R.id.btn_login));
    }

    @Test
    public void loginReachesTheAppList() throws Exception {
        Programs.freshStart();
        try (StartServers servers = new StartServers("portal")) {
            // The phone has logged in before: it holds the one-time-code key.
            AppConfig.getInstance().setString(PHONE + "_SSO_F2AKEY", servers.user.issueTotpKey());
            View login = LoginFlow.openLogin();
            type(login, R.id.edt_psw_phone, PHONE);
            type(login, R.id.edt_password, PASSWORD);
            click(login, R.id.fl_check);
            click(login, R.id.btn_login);

            MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted((Activity) login.getContext()))
                    .setup().get();
            PortalHome.waitFor(() -> PortalHome.dialogWith("加载中") == null);
            View root = home.getWindow().getDecorView();
            assertNull(PortalHome.dialogWith("登录已失效"));
            assertNotNull(PortalHome.findText(root, "国土绿化"));
        }
    }
}
