// Starts the portal's stand-in servers (app list, place search, update, and the map and layer-query
// servers on the app list's port) on the ports that res/values/servers_portal.xml names, with one
// user's apps, some places, released versions and the home map's layers, features and areas.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PortalServers implements AutoCloseable {
    /** Key of the place-search service (the one SearchActivity.SEARCH_TOKEN sends). */
    public static final String SEARCH_KEY = "YOUR_TILE_TOKEN";

    public final AppListServer appList;
    public final PlaceSearchServer search;
    public final UpdateServer update;
    public final MapServer map;
    public final LayerQueryServer layers;

    /** Starts the servers; the user (an SSO user id) is shown two groups of field apps. */
    public PortalServers(String user) throws IOException {
        this(user, new Accounts());
    }

    /** As above, checking tokens in the store that the SSO stand-in issues them to. */
    public PortalServers(String user, Accounts accounts) throws IOException {
        appList = new AppListServer(accounts);
        search = new PlaceSearchServer(SEARCH_KEY);
        update = new UpdateServer();
        map = new MapServer(appList, appList::userOf);
        layers = new LayerQueryServer(appList, appList::userOf);
        mapData(map, layers);
        AppListServer.App project = appList.addApp("林草项目管理", "cn.com.dradavo.gtlhxmltapp",
                "cn.com.dradavo.gtlhxmltapp.MainActivity", 30, 1);
        AppListServer.App check = appList.addApp("森林督查", "cn.dradavo.yjjc", "cn.dradavo.yjjc.MainActivity", 15, 2);
        appList.addApp("测试应用（自测）", "cn.dradavo.selftest", "", 7, 3);
        appList.addApp("林草执法", "com.nwif.lczfjd", "com.nwif.lczfjd.MainActivity", 10, 4);
        appList.addGroup(user, "国土绿化", 1, "cn.com.dradavo.gtlhxmltapp");
        appList.addGroup(user, "资源管理", 2, "cn.dradavo.yjjc", "cn.dradavo.selftest", "com.nwif.lczfjd");
        appList.grant(user, "cn.com.dradavo.gtlhxmltapp", "cn.dradavo.yjjc", "cn.dradavo.selftest");
        for (AppListServer.App app : new AppListServer.App[] {project, check}) {
            app.apkDownloadUrl = update.updateUrl();
            update.addApp(app.appCode, app.authCode);
            update.release(app.appCode, "2.0.0", apk(app.packageName, "2.0.0"), "新版本", false);
        }
        update.addApp("portal-app", "mapzone-portal");
        update.release("portal-app", "1.0.1", apk("cn.dradavo.lincao.portal", "1.0.1"), "修复问题", false);
        search.addPlace("天安门广场", "北京市东城区东长安街", "110101", 116.397755, 39.903179);
        search.addPlace("香山公园", "北京市海淀区买卖街40号", "110108", 116.188927, 39.992459);
        search.addPlace("西湖风景名胜区", "浙江省杭州市西湖区龙井路1号", "330106", 120.141375, 30.255399);
    }

    /** The home map's base map, layers (森林资源 with its stands), subjects, legends and areas (app portal-app). */
    private static void mapData(MapServer map, LayerQueryServer layers) throws IOException {
        map.addMap("portal-app", 11, 116.397755, 39.903179, "影像底图", "影像注记");
        com.google.gson.JsonObject base = map.addGroup("portal-app", "基础地理", false);
        map.addLayer(base, "101", "行政区划", "#3F8CFF");
        map.addLayer(base, "102", "道路", "#FF9800");
        map.addLayer(base, "103", "水系", "#2196F3");
        map.addLayer(base, "104", "居民点", "#9C27B0");
        com.google.gson.JsonObject forest = map.addGroup("portal-app", "林草资源", false);
        map.addLayer(forest, "201", "森林资源", "#2E7D32");
        map.addLayer(forest, "202", "草原资源", "#8BC34A");
        map.addService("portal-app", "201", "森林资源", layers.address, "SLZY_XB", "Polygon");
        layers.addTable("SLZY_XB", "XIAO_BAN", "小班号", "String", "DI_LEI", "地类", "String", "MIAN_JI", "面积(公顷)", "Double");
        layers.addLayer("201", "SLZY_XB");
        com.google.gson.JsonObject stand = new com.google.gson.JsonObject();
        stand.addProperty("XIAO_BAN", "0012");
        stand.addProperty("DI_LEI", "0111");
        stand.addProperty("DI_LEI_DESC", "乔木林地");
        stand.addProperty("MIAN_JI", 3.6);
        layers.addFeature("201", 116.394, 39.901, 116.401, 39.906, stand, "小班照片.jpg");
        com.google.gson.JsonObject next = new com.google.gson.JsonObject();
        next.addProperty("XIAO_BAN", "0013");
        next.addProperty("DI_LEI_DESC", "灌木林地");
        layers.addFeature("201", 116.402, 39.901, 116.408, 39.906, next);
        com.google.gson.JsonObject check = map.addGroup("portal-app", "森林督查专题", true);
        map.addLayer(check, "301", "图斑变化", "#E63946");
        map.addLayer(check, "302", "林地保护等级", "#457B9D");
        map.addLayer(map.addGroup("portal-app", "生态保护专题", true), "303", "自然保护地", "#1D3557");
        map.addLegend(301, "新增图斑", "rgb(230,57,70)");
        map.addLegend(301, "减少图斑", "rgb(69,123,157)");
        map.addLegend(302, "Ⅰ级保护林地", "data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        map.addArea("200000", null, "全国", 73.5, 18.1, 135.1, 53.6);
        map.addArea("110000", "200000", "北京市", 115.4, 39.4, 117.5, 41.1);
        map.addArea("110101", "110000", "东城区", 116.38, 39.86, 116.45, 39.97);
        map.addArea("110108", "110000", "海淀区", 116.05, 39.88, 116.38, 40.16);
        map.addArea("330000", "200000", "浙江省", 118.0, 27.0, 123.0, 31.2);
        map.addArea("330106", "330000", "西湖区", 120.0, 30.1, 120.2, 30.35);
    }

    /** A small package file: a zip holding a manifest that names the package and version. */
    public static byte[] apk(String packageName, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packageName + "\" android:versionName=\"" + version + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        appList.close();
        search.close();
        update.close();
    }
}
