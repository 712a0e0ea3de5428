package com.dradavo.maplibrary.view;

import static cn.dradavo.lincao.portal.PortalHome.allText;
import static cn.dradavo.lincao.portal.PortalHome.clickText;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.lincao.portal.PortalHome;
import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.activity.MainActivity;

import com.dradavo.maplibrary.service.LocationService;
import com.dradavo.maplibrary.web.MapPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.form2.FormManager;

import popup.PointQueryWindow;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.PortalServers;

/**
 * The home's map from the portal's start (a logged-in user opens the home): the page (played by
 * MapPage) loads and initialises from the map-server stand-in (job 1), zoom (2), locate me (3), the
 * live marker with heading (4), the layer panel (6), subjects (7), the legend (8), the load-error
 * panel (10), web content's camera and microphone requests (11) and the point query on the
 * layer-query stand-in (a tap at zoom 14 or more; the feature's photos under their file type).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPage.class)
public class MapControlViewTest {
    private PortalServers servers;
    private MainActivity home;
    private MapControlView map;
    private MapPage page;

    @Before
    public void setUp() throws Exception {
        // The last fix, the compass and the in-app broadcasts outlive a test's Application.
        for (String[] singleton : new String[][] {{"com.dradavo.maplibrary.service.LocationService", "currentLocation"},
                {"com.dradavo.maplibrary.lib.Compass", "compass"}, {"broadcast.AppContext", "instance"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // the point query's result forms, cached per table
        ReflectionHelpers.setField(FormManager.getInstance(), "forms", new HashMap<>());
        servers = PortalHome.startLoggedIn();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    private void openHome() throws Exception {
        home = PortalHome.openHome().get();
        map = home.findViewById(R.id.mcv_map);
        page = MapPage.of(map.mapView);
    }

    /** Opens the home; its map page loads and answers the start's calls. Returns those calls. */
    private List<String> openMap() throws Exception {
        openHome();
        page.android().loadFinished();
        List<String> start = page.until("getZoom()");
        page.android().getShowLayers("[1,2]");
        page.android().setZoom("13");
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /** The map's buttons take one tap in half a second (of the clock on the wall). */
    public static void pause() throws InterruptedException {
        Thread.sleep(500);
    }

    private String level() {
        return ((TextView) map.findViewById(R.id.map_level)).getText().toString();
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void mapShowsTheAppsOnlineLayersAtItsZoom() throws Exception {
        List<String> start = openMap();
        WebResourceResponse served = page.getWebViewClient().shouldInterceptRequest(map.mapView,
                request(page.getLastLoadedUrl()));
        assertTrue(new String(served.getData().readAllBytes(), StandardCharsets.UTF_8).contains("var mobile"));

        assertEquals(List.of("load http://127.0.0.1/mobileWebMap.html", "hideZoomLevel()"), start.subList(0, 2));
        JSONObject config = new JSONObject(start.get(2).substring("initMap(".length(), start.get(2).length() - 3));
        assertEquals(11, config.getInt("zoom"));
        assertEquals("影像注记", config.getJSONArray("services").getJSONObject(1).getString("layerName"));
        assertEquals(List.of("setActive(1)", "getShowLayers()", "setZoom('13')", "getZoom()"), start.subList(3, 7));
        assertEquals("13", level());
    }

    @Test
    public void zoomButtonsAskThePageAndShowItsLevel() throws Exception {
        openMap();
        View zoomOut = map.findViewById(R.id.ib_main_map_down);
        int[] zoomOutAt = new int[2];
        int[] barAt = new int[2];
        zoomOut.getLocationInWindow(zoomOutAt);
        home.findViewById(R.id.linear_bottom).getLocationInWindow(barAt);
        assertTrue(zoomOutAt[1] + zoomOut.getHeight() <= barAt[1]);
        map.findViewById(R.id.ib_main_map_up).performClick();
        assertEquals(List.of("mapZoomUp()", "getZoom()"), page.until("getZoom()"));
        page.android().setZoom("14");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14", level());
        assertEquals(14, map.getMapViewParam().getZoomSize());
    }

    /** Grants the location permission, starts the service that the map asked for and sends a GPS fix. */
    private void gpsFix(double lon, double lat) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, started).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locateMePutsTheFixOnTheMap() throws Exception {
        openMap();
        gpsFix(116.3912345, 39.9012345);
        // the home puts the first fix on the map by itself
        page.until("setZoom('13')");
        map.findViewById(R.id.ib_main_location).performClick();
        List<String> calls = page.until("getZoom()");
        assertEquals("clearPointLayer()", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("setPointLayer('[116.3912345,39.9012345]',13,'"));
    }

    @Test
    public void locateMeWithoutFixSaysSoAtTheTop() throws Exception {
        openMap();
        page.calls();
        map.findViewById(R.id.ib_main_location).performClick();
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("抱歉未获取到位置信息，请检查定位权限是否开启！",
                ((TextView) toast.findViewById(com.dradavo.maplibrary.R.id.view_toast_content)).getText().toString());
        assertTrue(page.calls().isEmpty());
    }

    @Test
    public void liveMarkerFollowsTheFixAndTheCompass() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        openMap();
        gpsFix(120.15, 30.25);
        assertTrue(page.until("setLocationPoint").contains("setLocationPoint('[120.15,30.25]',0.0,'')"));

        // the device turns to face east: a rotation of -90° about the vertical axis
        float half = (float) Math.sin(Math.toRadians(-45));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[] {0, 0, half}).build());
        assertTrue(page.until("setLocationPoint").contains("setLocationPoint('[120.15,30.25]',90.0,'')"));
    }

    @Test
    public void layerPanelShowsAndHidesLayersAndItsSwitchAll() throws Exception {
        openMap();
        map.findViewById(R.id.ll_main_layer).performClick();
        View panel = map.layerPopupWindow.getContentView();
        waitFor(() -> allText(panel).contains("居民点"));
        assertTrue(allText(panel).contains("林草资源"));

        clickText(panel, "居民点");
        assertEquals(List.of("showLayer('104')", "getShowLayers()"), page.until("getShowLayers()"));
        page.android().getShowLayers("[1,2,104]");
        shadowOf(Looper.getMainLooper()).idle();

        View all = panel.findViewById(com.dradavo.maplibrary.R.id.view_layer_window_switch);
        all.performClick();
        assertEquals(List.of("getShowLayers()", "hideLayer('104')"), page.until("hideLayer"));
        all.performClick();
        assertEquals(List.of("showLayer('104')"), page.until("showLayer"));
    }

    /** Opens the subject panel and shows the subject of the group. */
    private void showSubject(String group, String subject) throws Exception {
        pause();
        map.findViewById(R.id.ll_main_topic).performClick();
        View panel = map.subjectPopupWindow.getContentView();
        waitFor(() -> allText(panel).contains(group));
        clickText(panel, group);
        clickText(panel, subject);
    }

    @Test
    public void subjectPanelShowsOneSubjectAndTheSwitchTogglesIt() throws Exception {
        openMap();
        showSubject("森林督查专题(2)", "图斑变化");
        assertEquals(List.of("showLayer('301')", "getShowLayers()"), page.until("getShowLayers()"));
        showSubject("生态保护专题(1)", "自然保护地");
        assertEquals(List.of("hideLayer('301')", "showLayer('303')", "getShowLayers()"), page.until("getShowLayers()"));

        View subjectSwitch = map.findViewById(R.id.sc_main_switch);
        subjectSwitch.performClick();
        assertEquals(List.of("showLayer('303')"), page.until("showLayer"));
        subjectSwitch.performClick();
        assertEquals(List.of("hideLayer('303')"), page.until("hideLayer"));
    }

    @Test
    public void legendShowsTheSubjectsColours() throws Exception {
        openMap();
        showSubject("森林督查专题(2)", "图斑变化");
        pause();
        map.findViewById(R.id.ll_main_legend).performClick();
        View legend = map.legendPopupWindow.getContentView();
        waitFor(() -> allText(legend).contains("新增图斑"));
        assertTrue(allText(legend).startsWith("图斑变化\n"));
        View row = PortalHome.findText(legend, "减少图斑");
        View swatch = ((View) row.getParent()).findViewById(com.dradavo.maplibrary.R.id.item_legend_indicator);
        assertEquals(0xFF457B9D, ((ColorDrawable) swatch.getBackground()).getColor());
    }

    /** Opens the map, shows the layer 森林资源 from the layer panel and has the page report the zoom. */
    private void showForestAt(String zoom) throws Exception {
        openMap();
        map.findViewById(R.id.ll_main_layer).performClick();
        View panel = map.layerPopupWindow.getContentView();
        waitFor(() -> allText(panel).contains("森林资源"));
        clickText(panel, "森林资源");
        page.android().setZoom(zoom);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The point-query result window the map shows, or null. */
    private static PointQueryWindow resultWindow() {
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return latest instanceof PointQueryWindow && latest.isShowing() ? (PointQueryWindow) latest : null;
    }

    @Test
    public void tapOnAShownLayerShowsTheFeaturesAttributesUnderItsFieldNames() throws Exception {
        showForestAt("14");
        page.tap(116.3978, 39.9032);
        waitFor(() -> resultWindow() != null);
        String shown = allText(resultWindow().getContentView());
        // the stand's dictionary code 0111 shows as its description (DI_LEI_DESC)
        for (String row : new String[] {"小班号\n0012\n", "地类\n乔木林地\n", "面积(公顷)\n3.6\n"}) {
            assertTrue(shown, shown.contains(row));
        }
        assertEquals(List.of("201", "201"), servers.layers.asked);
    }

    @Test
    public void aDescriptionWithoutItsCodeShowsUnderTheFieldsName() throws Exception {
        showForestAt("14");
        page.tap(116.405, 39.9035); // the stand 0013 holds DI_LEI_DESC but no DI_LEI
        waitFor(() -> resultWindow() != null);
        String shown = allText(resultWindow().getContentView());
        assertTrue(shown, shown.contains("小班号\n0013\n") && shown.contains("地类\n灌木林地\n"));
    }

    @Test
    public void resultWindowShowsTheFeaturesPhotosUnderTheirFileType() throws Exception {
        showForestAt("14");
        page.tap(116.3978, 39.9032);
        waitFor(() -> resultWindow() != null);
        View content = resultWindow().getContentView();
        RecyclerView form = content.findViewById(com.lorvetec.common.R.id.ls_recycler_view_form_view);
        form.scrollBy(0, 1000); // down to the form's end
        // the thumbnail the stand-in serves, in place of the grid's resource images
        waitFor(() -> {
            ImageView photo = content.findViewById(com.lorvetec.common.R.id.im_thumbnail_picture_photo_grid_layout);
            return photo != null && photo.getDrawable() instanceof BitmapDrawable
                    && shadowOf(photo.getDrawable()).getCreatedFromResId() == -1;
        });
        assertTrue(allText(content), allText(content).contains("照片\n\n(1)\n"));

        page.tap(116.405, 39.9035);
        waitFor(() -> allText(content).contains("小班号\n0013\n"));
        assertEquals(3, form.getAdapter().getItemCount());
        assertFalse(allText(content).contains("照片"));
    }

    @Test
    public void tapBelowZoom14SendsNothingAndATapBesideTheStandsShowsNoWindow() throws Exception {
        showForestAt("13");
        page.tap(116.3978, 39.9032);
        assertNull(PortalHome.dialogWith("点查中"));

        page.android().setZoom("14");
        shadowOf(Looper.getMainLooper()).idle();
        page.tap(116.3, 39.95);
        waitFor(() -> !servers.layers.asked.isEmpty() && PortalHome.dialogWith("点查中") == null);
        assertEquals(List.of("201"), servers.layers.asked);
        assertNull(resultWindow());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void loadErrorShowsThePanelAndATapRetries() throws Exception {
        openHome();
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        };
        page.getWebViewClient().onReceivedError(map.mapView, request(page.getLastLoadedUrl()), offline);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = map.findViewById(R.id.cl_error_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        page.calls();
        page.android().loadFinished();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.calls().isEmpty());

        panel.performClick();
        assertEquals(List.of("load http://127.0.0.1/mobileWebMap.html"), page.calls());
        page.android().loadFinished();
        assertTrue(page.until("getZoom()").get(1).startsWith("initMap("));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** A camera and microphone request from the page's content; it records the answer. */
    private static class MediaRequest extends PermissionRequest {
        String answer;

        public Uri getOrigin() {
            return Uri.parse("http://127.0.0.1/");
        }

        public String[] getResources() {
            return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        public void grant(String[] resources) {
            answer = "granted " + String.join(",", resources);
        }

        public void deny() {
            answer = "denied";
        }
    }

    /** The page asks for the camera and microphone; the user answers the permission dialog. */
    private MediaRequest askCameraAndMicrophone(int answer) throws Exception {
        openMap();
        MediaRequest request = new MediaRequest();
        page.getWebChromeClient().onPermissionRequest(request);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), List.of(asked.requestedPermissions));
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(home).grantPermissions(asked.requestedPermissions);
        }
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer, answer});
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void webContentGetsTheCameraAndMicrophoneTheUserAllows() throws Exception {
        assertEquals("granted " + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "," + PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                askCameraAndMicrophone(PackageManager.PERMISSION_GRANTED).answer);
    }

    @Test
    public void webContentIsDeniedWhatTheUserRefuses() throws Exception {
        assertEquals("denied", askCameraAndMicrophone(PackageManager.PERMISSION_DENIED).answer);
    }
}
