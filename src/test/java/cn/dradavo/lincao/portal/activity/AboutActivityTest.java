package cn.dradavo.lincao.portal.activity;

import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.dradavo.lincao.portal.PortalHome;
import cn.dradavo.lincao.portal.R;

import com.dradavo.update.grauscaleupdate.DialogActivity;
import com.dradavo.update.grauscaleupdate.UpdateLocationService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServers;
import stubs.UpdateServer;

/**
 * About (job 11): name, the update check on the update stand-in, the red dot and the filing link.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private PortalServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new PortalServers(PortalHome.USER);
        PortalHome.logIn();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void tearDown() {
        servers.close();
    }

    /** Clicks "check update" and runs the locating service until it gives up on a fix. */
    private void checkUpdate(AboutActivity about) {
        about.findViewById(R.id.tv_update_version).performClick();
        Intent locate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), locate.getComponent().getClassName());
        Robolectric.buildService(UpdateLocationService.class, locate).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    }

    @Test
    public void newVersionShowsTheRedDotAndTheDownloadPrompt() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("林草门户", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        View redDot = about.findViewById(R.id.view_red);
        waitFor(() -> redDot.getVisibility() == View.VISIBLE);

        checkUpdate(about);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("1.0.1", prompt.getStringExtra("newVersion"));
    }

    @Test
    public void latestVersionSaysSo() throws Exception {
        servers.update.close();
        try (UpdateServer update = new UpdateServer()) {
            update.addApp("portal-app", "mapzone-portal");
            update.release("portal-app", "1.0.0", PortalServers.apk("cn.dradavo.lincao.portal", "1.0.0"), "", false);
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            checkUpdate(about);
            waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, about.findViewById(R.id.view_red).getVisibility());
            assertEquals(2, update.checks());
        }
    }

    @Test
    public void beianLinkOpensTheBrowser() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView beian = about.findViewById(R.id.tv_beian_value);
        Spanned text = (Spanned) beian.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(beian);
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://beian.miit.gov.cn/", browse.getDataString());
    }
}
