package cn.dradavo.lincao.portal.activity;

import static cn.dradavo.lincao.portal.PortalHome.clickText;
import static cn.dradavo.lincao.portal.PortalHome.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.LoginState;
import app.util.AppConfig;

import cn.dradavo.lincao.portal.PortalHome;
import cn.dradavo.lincao.portal.R;
import cn.dradavo.mapzone.login.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import start.StartServers;

/**
 * "我的" from the home after the start user's login (job 10): account and region as the SSO stand-in holds them,
 * About, logout back to the login, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    private StartServers servers;
    private ActivityController<MainActivity> home;
    private MineActivity mine;

    @Before
    public void setUp() throws Exception {
        servers = PortalHome.startPortal();
        home = PortalHome.openHome();
        clickText(home.get().getWindow().getDecorView(), "我的");
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), intent.getComponent().getClassName());
        home.pause().stop();
        mine = Robolectric.buildActivity(MineActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    @Test
    public void showsAccountAndRegionAndOpensAbout() {
        assertEquals(StartServers.PHONE, ((TextView) mine.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("北京市海淀区", ((TextView) mine.findViewById(R.id.tv_zq)).getText().toString());
        mine.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutGoesBackToTheLogin() {
        Fragment homeList = home.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        mine.findViewById(R.id.ll_exit_login).performClick();
        dialogWith("确定要退出当前登录的账号？").findViewById(R.id.dialog_sure).performClick();

        assertEquals("", LoginState.userInfo.getToken());
        assertTrue(AppConfig.getInstance().getBoolean("logout", false));
        assertTrue("the home still hears the logout", EventBus.getDefault().isRegistered(homeList));
        ShadowActivity.IntentForResult login = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(291, login.requestCode);
        assertFalse(login.intent.getBooleanExtra(LoginActivity.ISCLOSE, true));
    }

    @Test
    public void exitAsksFirstAndCancelStays() {
        mine.findViewById(R.id.ll_exit_app).performClick();
        Dialog ask = dialogWith("确定要退出程序？");
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(mine.isFinishing());
        assertNull(dialogWith("确定要退出程序？"));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitEndsTheProgram() {
        int[] status = {-1};
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            mine.findViewById(R.id.ll_exit_app).performClick();
            dialogWith("确定要退出程序？").findViewById(R.id.dialog_sure).performClick();
        } catch (SecurityException expected) {
            // the program asked to end the process
        } finally {
            System.setSecurityManager(keep);
        }
        assertEquals(1, status[0]);
    }
}
