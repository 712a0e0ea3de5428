package cn.dradavo.lincao.portal.fragment;

import static cn.dradavo.lincao.portal.PortalHome.clickText;
import static cn.dradavo.lincao.portal.PortalHome.findText;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;

import cn.dradavo.lincao.portal.PortalHome;
import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PortalServers;

/**
 * The home's app list (job 5) from the app-list stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListFragmentNewTest {
    private PortalServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new PortalServers(PortalHome.USER);
        servers.appList.signIn(PortalHome.TOKEN, PortalHome.USER);
        PortalHome.logIn();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        servers.close();
    }

    @Test
    public void homeShowsTheUsersGroupsAndApps() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = activity.findViewById(R.id.recycleView);
        waitFor(() -> groups.getAdapter().getItemCount() == 3);
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "国土绿化"));
        assertNotNull(findText(root, "我的"));

        clickText(root, "资源管理");
        waitFor(() -> findText(root, "森林督查") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_detail).getVisibility());
        assertTrue(AppConfig.getInstance().getString2(PortalHome.USER + "-appInfo").contains("森林督查"));
    }
}
