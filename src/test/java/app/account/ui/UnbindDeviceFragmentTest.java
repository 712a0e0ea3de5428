package app.account.ui;

import static app.account.ui.LoginFlow.PASSWORD;
import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.THIS_DEVICE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.openLogin;
import static app.account.ui.LoginFlow.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.AppConfig;
import cn.dradavo.lincao.portal.activity.MainActivity;
import cn.dradavo.mapzone.login.activity.DeviceUnBindActivity;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.LoginServers;

/**
 * Job 3: the account already has its two devices bound; the device check answers -3, the unbind screen lists
 * them, the user unbinds one and the login goes on to the home with this device bound.
 */
@RunWith(RobolectricTestRunner.class)
public class UnbindDeviceFragmentTest {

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
    public void deviceLimitUnbindsOneAndGoesOn() throws Exception {
        String key = servers.sso.addUser(PHONE, "王五", PASSWORD).issueTotpKey();
        View login = openLogin();
        String product = login.getContext().getString(R.string.mapzone_id);
        servers.sso.bindDevice(PHONE, product, "old-1", "旧手机一");
        servers.sso.bindDevice(PHONE, product, "old-2", "旧手机二");
        AppConfig.getInstance().setString(PHONE + "_SSO_F2AKEY", key);
        type(login, R.id.edt_psw_phone, PHONE);
        type(login, R.id.edt_password, PASSWORD);
        click(login, R.id.fl_check);
        click(login, R.id.btn_login);
        Intent intent = nextStarted((Activity) login.getContext());
        assertEquals(DeviceUnBindActivity.class.getName(), intent.getComponent().getClassName());

        DeviceUnBindActivity activity = Robolectric.buildActivity(DeviceUnBindActivity.class, intent).setup().get();
        LoginFlow.unbindFirst(activity, 2);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(Arrays.asList("old-2", THIS_DEVICE), servers.sso.deviceCodes(PHONE, product));
        assertEquals(2, servers.sso.user(PHONE).unbindsLeft);
    }
}
