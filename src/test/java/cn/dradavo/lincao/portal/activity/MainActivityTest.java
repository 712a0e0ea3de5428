package cn.dradavo.lincao.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.dradavo.lincao.portal.PortalHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServers;

/**
 * Leaving the home (job 12): the first back press only warns, a second one soon after exits.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PortalServers servers;

    @Before
    public void setUp() throws Exception {
        servers = PortalHome.startLoggedIn();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    @Test
    public void doubleBackPressExits() throws Exception {
        MainActivity home = PortalHome.openHome().get();
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
