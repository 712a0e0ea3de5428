package cn.dradavo.lincao.portal.application;

import static app.account.ui.LoginFlow.click;
import static app.account.ui.LoginFlow.nextStarted;
import static app.account.ui.LoginFlow.openLogin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.dradavo.mapzone.login.activity.WebViewMainActivity;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Programs;

/**
 * Job 4: the agreement and privacy links of the login screen go through MzApplication's AccountCallback and show
 * the bundled pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MzApplicationTest {

    @Test
    public void protocolLinksShowTheBundledPages() throws Exception {
        Programs.freshStart();
        View login = openLogin();
        Activity activity = (Activity) login.getContext();
        for (String[] link : new String[][] {{"user_protocol.html", "用户协议"}, {"yinsizhengce.html", "隐私协议"}}) {
            click(login, link[1].equals("用户协议") ? R.id.tv_user_xieyi : R.id.tv_yinsi_xieyi);
            Intent intent = nextStarted(activity);
            assertEquals(WebViewMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(link[1], intent.getStringExtra("title"));
            WebViewMainActivity page = Robolectric.buildActivity(WebViewMainActivity.class, intent).setup().get();
            WebView webView = page.findViewById(R.id.webview);
            assertEquals("file:///android_asset/web/" + link[0], shadowOf(webView).getLastLoadedUrl());
            activity.getAssets().open("web/" + link[0]).close();
        }
    }
}
