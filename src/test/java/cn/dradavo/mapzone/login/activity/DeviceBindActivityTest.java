package cn.dradavo.mapzone.login.activity;

import static app.account.ui.LoginFlow.THIS_DEVICE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import app.account.ui.LoginFlow;
import app.account.ui.LoginProgram;
import cn.dradavo.mapzone.login.application.LoginApplication;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import start.StartServers;

/**
 * The device-binding info, opened after the start user's login as the README's start does: the account's unbind
 * counts, then the unbind screen, where unbinding one device binds this one and opens the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApplication.class)
public class DeviceBindActivityTest {

    @Rule
    public final LoginProgram program = new LoginProgram();

    @Test
    public void showsTheCountsAndUnbinds() throws Exception {
        String product = LoginFlow.product();
        program.servers.login.sso.bindDevice(StartServers.PHONE, product, "old-1", "旧手机一");
        program.servers.login.sso.bindDevice(StartServers.PHONE, product, "old-2", "旧手机二");
        program.servers.user.unbindsLeft = 2;
        assertTrue(program.servers.logIn().isSuccess());
        Activity info = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
        Settings.Secure.putString(info.getContentResolver(), Settings.Secure.ANDROID_ID, THIS_DEVICE);
        TextView used = info.findViewById(R.id.tv_used_count);
        waitFor("the counts", () -> used.getText().toString().equals("您本月已经执行解绑操作 1 次。"));
        assertEquals("每月可免费解绑 3 次。", ((TextView) info.findViewById(R.id.tv_unbind_count)).getText().toString());

        click(info.getWindow().getDecorView(), R.id.btn_choice_device);
        Intent intent = nextStarted(info);
        DeviceUnBindActivity unbind = Robolectric.buildActivity(DeviceUnBindActivity.class, intent).setup().get();
        LoginFlow.unbindFirst(unbind, 2);

        assertEquals(EditInforActivity.class.getName(), nextStarted(unbind).getComponent().getClassName());
        assertTrue(unbind.isFinishing());
        assertEquals(Arrays.asList("old-2", THIS_DEVICE), program.servers.login.sso.deviceCodes(StartServers.PHONE, product));
    }
}
