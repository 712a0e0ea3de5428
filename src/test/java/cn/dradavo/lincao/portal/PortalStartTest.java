package cn.dradavo.lincao.portal;

import static app.account.ui.LoginFlow.PASSWORD;
import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.ui.LoginFlow;
import app.account.ui.LoginFragment2;
import app.login.UserInfo;
import app.util.AppConfig;

import cn.dradavo.lincao.portal.activity.MainActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzoneloginmodule.R;

import crypto.StringCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Programs;
import start.StartServers;

/**
 * The portal boots MzApplication (login mode 2) and its launcher shows the two-factor login; with ./start portal's
 * stand-ins the start user's login reaches the home and its app list, and a restart restores the saved login.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalStartTest {

    @Test
    public void startOpensTheTwoFactorLogin() throws Exception {
        Programs.freshStart();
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

    @Test
    public void restartRestoresTheSavedLoginWithinTheAllowance() throws Exception {
        try (StartServers servers = PortalHome.startPortal()) {
            PortalHome.openHome();
            long day = 24L * 3600 * 1000;
            long allowance = AppConfig.getInstance().getInt2("MAX_OFFLINE_TIME", 7) * day;
            long now = System.currentTimeMillis();
            // Overdue, and with the clock set back before the last use: the restart stays on the login screen.
            for (String[] saved : new String[][] {{UserInfo.LOGIN_SUC_TIME, "" + (now - allowance - day)},
                    {UserInfo.LOGIN_LAST_TIME, "" + (now + 3600 * 1000)}}) {
                servers.logIn();
                AppConfig.getInstance().setString(saved[0], StringCodec.encode(saved[1]));
                LoginActivity login = restart();
                assertNull(shadowOf(login).getNextStartedActivity());
                assertFalse(login.isFinishing());
            }
            // Within the allowance and without network: the home with the cached app list.
            servers.logIn();
            AppConfig.getInstance().setString(UserInfo.LOGIN_SUC_TIME, StringCodec.encode("" + (now - allowance)));
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network).setActiveNetworkInfo(null);
            MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted(restart())).setup().get();
            PortalHome.waitFor(() -> PortalHome.dialogWith("加载中") == null);
            assertNotNull(PortalHome.findText(home.getWindow().getDecorView(), "国土绿化"));
        }
    }

    /** Starts the program again, as a new process would, on its launcher. */
    private static LoginActivity restart() throws ReflectiveOperationException {
        Programs.freshStart();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
