package cn.dradavo.mapzone.login.activity;

import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.dialogText;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.openAccount;
import static app.account.ui.LoginFlow.openLogin;
import static app.account.ui.LoginFlow.slide;
import static app.account.ui.LoginFlow.type;
import static app.account.ui.LoginFlow.waitFor;
import static app.account.ui.LoginFlow.waitForTasks;
import static app.account.ui.LoginFlow.wechatGrants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.dradavo.lincao.portal.PortalHome;
import app.account.ui.LoginFlow;
import app.account.ui.LoginProgram;
import cn.dradavo.mapzone.MainActivity;
import cn.dradavo.mapzone.login.application.LoginApplication;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


/**
 * The profile ("我的" on the login program's screen, after a login): rename, avatar (gallery, crop, upload),
 * change password, WeChat binding and cancelling the account. Gallery and crop are the device's: the test hands
 * back their results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApplication.class)
public class EditInforActivityTest {

    @Rule
    public final LoginProgram program = new LoginProgram();
    private EditInforActivity account;

    @Before
    public void openTheAccount() throws Exception {
        LoginFlow.installWechat();
        View login = openLogin(MainActivity.class);
        assertTrue(program.servers.logIn().isSuccess());
        click(login, R.id.btn_mine);
        account = openAccount((Activity) login.getContext());
    }

    @Test
    public void renameAvatarAndPassword() throws Exception {
        click(account.findViewById(android.R.id.content), R.id.ll_modify_name);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) PortalHome.find(rename.getWindow().getDecorView(), v -> v instanceof EditText);
        name.setText("");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("张小三");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView shown = account.findViewById(R.id.tv_name);
        waitFor("the new name", () -> shown.getText().toString().equals("张小三"));
        assertEquals("张小三", program.servers.user.name);

        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(account.findViewById(android.R.id.content), R.id.ll_modify_head_view);
        ShadowActivity screen = shadowOf(account);
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        File picked = jpeg(new File(account.getCacheDir(), "picked.jpg"));
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        jpeg(new File(account.getExternalFilesDir(""), "temp2.jpg"));
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        waitForTasks();
        assertTrue(program.servers.user.headAddr.startsWith("data:image/jpeg;base64,"));

        click(account.findViewById(android.R.id.content), R.id.ll_modify_psw);
        assertEquals(ModifyPasswordActivity.class.getName(), nextStarted(account).getComponent().getClassName());
    }

    @Test
    public void bindsWechat() {
        click(account.findViewById(android.R.id.content), R.id.ll_bingding_state);
        Intent intent = nextStarted(account);
        WXBindActivity bind = Robolectric.buildActivity(WXBindActivity.class, intent).setup().get();
        View form = bind.findViewById(android.R.id.content);
        click(form, R.id.btn_get_code);
        slide(program.servers.login.captcha, 0);
        waitFor("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.edt_code, program.servers.login.sso.lastSms(PHONE));
        click(form, R.id.btn_binding);
        wechatGrants(program.servers.login.sso.wechatCode("wx-account-zhang"));
        waitForTasks();
        wechatGrants(program.servers.login.sso.wechatCode("wx-account-zhang"));
        waitFor("the login", bind::isFinishing);
        assertEquals("wx-account-zhang", program.servers.user.weChatAccount);
    }

    @Test
    public void cancellingRemovesTheAccount() {
        click(account.findViewById(android.R.id.content), R.id.tv_cancel_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the message", () -> dialogText().contains("账号已注销，程序即将关闭。"));
        assertNull(program.servers.login.sso.user(PHONE));
    }

    /** A small photo, as the gallery or the cropper leaves it. */
    private static File jpeg(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
