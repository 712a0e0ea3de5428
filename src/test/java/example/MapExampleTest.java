package example;

import static cn.dradavo.lincao.portal.PortalHome.allText;
import static cn.dradavo.lincao.portal.PortalHome.clickText;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import app.util.AppConfig;

import cn.dradavo.lincao.portal.R;

import com.dradavo.maplibrary.view.MapControlView;
import com.dradavo.maplibrary.view.MapControlViewTest;
import com.dradavo.maplibrary.web.MapPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.PortalServers;

/**
 * The map library's own jobs that the portal hides, from the example host: picking an
 * administrative area highlights it (job 5), and the map centre is named with its area (job 9).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MapPage.class)
public class MapExampleTest {
    private static final String BEIJING = "{\"type\":\"Polygon\",\"coordinates\":[[[115.4,39.4],[117.5,39.4],"
            + "[117.5,41.1],[115.4,41.1],[115.4,39.4]]]}";

    private PortalServers servers;
    private MapControlView map;
    private MapPage page;

    @Before
    public void setUp() throws Exception {
        servers = new PortalServers("demo");
        servers.appList.signIn(MapExample.TOKEN, "demo");
        map = Robolectric.buildActivity(MapExample.class).setup().get().findViewById(R.id.mcv_map);
        page = MapPage.of(map.mapView);
    }

    @After
    public void tearDown() {
        servers.close();
        // the plain Application's run made AppConfig without a context (AsyncLog's set-up); the next start makes its own
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** Opens the area list and waits for this row. */
    private View areas(String row) throws Exception {
        MapControlViewTest.pause();
        map.findViewById(R.id.ll_area_prompt_layout).performClick();
        View list = map.areaPopupWindow.getContentView();
        waitFor(() -> allText(list).contains(row));
        return list;
    }

    @Test
    public void pickedAreaIsNamedAndHighlighted() throws Exception {
        View list = areas("北京市");
        assertEquals("全国", text(com.dradavo.maplibrary.R.id.dt_area_prompt_text));
        clickText(list, "  北京市");

        List<String> calls = page.until("setzqHeightLayer");
        assertEquals(List.of("clearZqLayer()", "setzqHeightLayer('" + BEIJING + "')"), calls.subList(calls.size() - 2, calls.size()));
        assertEquals("北京市", text(com.dradavo.maplibrary.R.id.dt_area_prompt_text));
        assertEquals("110000", map.getMapViewParam().getCurrentAreaCode());
    }

    @Test
    public void backRowReturnsToTheAreaAbove() throws Exception {
        clickText(areas("北京市"), "  北京市");
        page.until("setzqHeightLayer");
        View list = areas("海淀区");
        clickText(list, "返回上一级");
        page.until("setzqHeightLayer");
        assertEquals("全国", text(com.dradavo.maplibrary.R.id.dt_area_prompt_text));
        assertEquals("200000", map.getMapViewParam().getCurrentAreaCode());
    }

    @Test
    public void mapCentreIsNamedWithItsArea() throws Exception {
        page.android().setCenter("[116.397755,39.903179]");
        waitFor(() -> text(R.id.tv_location_desc).length() > 0);
        assertEquals("经度：116.397 纬度：39.903 东城区", text(R.id.tv_location_desc));
    }

    @Test
    public void centreOutsideEveryAreaIsSaid() throws Exception {
        page.android().setCenter("[10.5,10.5]");
        waitFor(() -> text(R.id.tv_location_desc).length() > 0);
        assertEquals("未获取到政区", text(R.id.tv_location_desc));
    }
}
