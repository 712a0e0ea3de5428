package cn.dradavo.lincao.portal.wxapi;

import static app.account.ui.LoginFlow.PHONE;
import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.openLogin;
import static app.account.ui.LoginFlow.slide;
import static app.account.ui.LoginFlow.type;
import static app.account.ui.LoginFlow.waitFor;
import static app.account.ui.LoginFlow.wechatGrants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.account.ui.LoginFlow;
import app.account.ui.LoginProgram;
import cn.dradavo.mapzone.MainActivity;
import cn.dradavo.mapzone.login.activity.EditInforActivity;
import cn.dradavo.mapzone.login.application.LoginApplication;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * WeChat login from the login program's start: a bound WeChat account logs in; one bound to no user leads to the
 * binding screen, where the phone (SMS code after the captcha) is bound with WeChat's code, and the next WeChat code
 * logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApplication.class)
public class WXEntryActivityTest {

    private static final String WECHAT = "wx-account-zhang";

    @Rule
    public final LoginProgram program = new LoginProgram();

    @Test
    public void boundWechatLogsIn() {
        program.servers.user.weChatAccount = WECHAT;
        LoginFlow.installWechat();
        View login = openLogin(MainActivity.class);
        click(login, R.id.fl_check);
        click(login, R.id.iv_weiXin);
        wechatGrants(program.servers.login.sso.wechatCode(WECHAT));

        EditInforActivity account = LoginFlow.openAccount((Activity) login.getContext());
        assertEquals("张三", ((TextView) account.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void unboundWechatBindsThePhoneThenLogsIn() {
        LoginFlow.installWechat();
        View login = openLogin(MainActivity.class);
        Activity activity = (Activity) login.getContext();
        click(login, R.id.fl_check);
        click(login, R.id.iv_weiXin);
        assertNotEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        wechatGrants(program.servers.login.sso.wechatCode(WECHAT));
        View binding = activity.findViewById(R.id.wx_binding_fragment);
        waitFor("the binding screen", () -> binding.getVisibility() == View.VISIBLE);

        type(binding, R.id.edt_phone, PHONE);
        click(binding, R.id.btn_get_code);
        slide(program.servers.login.captcha, 0);
        waitFor("the SMS", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(binding, R.id.edt_code, program.servers.login.sso.lastSms(PHONE));
        click(binding, R.id.btn_binding);
        wechatGrants(program.servers.login.sso.wechatCode(WECHAT));
        LoginFlow.waitForTasks();
        assertEquals(WECHAT, program.servers.user.weChatAccount);
        wechatGrants(program.servers.login.sso.wechatCode(WECHAT));

        EditInforActivity account = LoginFlow.openAccount(activity);
        assertEquals("已绑定", ((TextView) account.findViewById(R.id.tv_binding_state)).getText().toString());
    }
}
