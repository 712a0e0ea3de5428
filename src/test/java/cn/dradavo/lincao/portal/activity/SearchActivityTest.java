package cn.dradavo.lincao.portal.activity;

import static cn.dradavo.lincao.portal.PortalHome.clickText;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.download.LocationSearchFragment;

import cn.dradavo.lincao.portal.PortalHome;
import cn.dradavo.lincao.portal.R;

import com.dradavo.maplibrary.view.MapControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServers;

/**
 * Place search from the home (job 9): a place found on the search stand-in, or typed coordinates,
 * goes back to the home's map as a MapLocationEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private PortalServers servers;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        servers = PortalHome.startLoggedIn();
        home = PortalHome.openHome();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    /** Taps the home's search box and opens the page it starts, with the home in the background. */
    private SearchActivity openSearch() {
        home.get().findViewById(R.id.ll_search).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        home.pause().stop();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private String lastMapScript() {
        MapControlView map = home.get().findViewById(R.id.mcv_map);
        return shadowOf(map.mapView).getLastEvaluatedJavascript();
    }

    @Test
    public void foundPlaceIsShownOnTheHomeMap() throws Exception {
        SearchActivity search = openSearch();
        LocationSearchFragment page = (LocationSearchFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.fl_search_content);
        ((EditText) search.findViewById(R.id.tv_search)).setText("天安门");
        search.findViewById(R.id.tv_start_search).performClick();
        waitFor(() -> page.getResultCount() == 1);

        clickText(search.getWindow().getDecorView(), "天安门广场");
        assertTrue(search.isFinishing());
        waitFor(() -> lastMapScript() != null && lastMapScript().contains("setPointLayer"));
        assertTrue(lastMapScript(), lastMapScript().contains("116.397755"));
    }

    @Test
    public void typedCoordinatesAreShownOnTheHomeMap() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.tv_tab_input).performClick();
        PortalHome.waitFor(() -> search.findViewById(R.id.tv_lon) != null);
        ((EditText) search.findViewById(R.id.tv_lon)).setText("120.5");
        ((EditText) search.findViewById(R.id.tv_lat)).setText("30.25");
        search.findViewById(R.id.tv_status_confirm).performClick();

        assertTrue(search.isFinishing());
        waitFor(() -> lastMapScript() != null && lastMapScript().contains("setPointLayer"));
        assertTrue(lastMapScript(), lastMapScript().contains("120.5"));
    }

    // Error paths

    @Test
    public void searchServerDownIsReported() throws Exception {
        SearchActivity search = openSearch();
        servers.search.close();
        ((EditText) search.findViewById(R.id.tv_search)).setText("香山");
        search.findViewById(R.id.tv_start_search).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("搜索失败"));
    }

    @Test
    public void nothingFoundIsReported() throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.tv_search)).setText("不存在的地名");
        search.findViewById(R.id.tv_start_search).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCoordinatesAreRefused() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.tv_tab_input).performClick();
        PortalHome.waitFor(() -> search.findViewById(R.id.tv_status_confirm) != null);
        ((EditText) search.findViewById(R.id.tv_lon)).setText("");
        search.findViewById(R.id.tv_status_confirm).performClick();
        assertEquals("坐标值不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!search.isFinishing());
    }
}
