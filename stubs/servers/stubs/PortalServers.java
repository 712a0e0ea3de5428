// Starts the portal's stand-in servers (app list, place search, update) on the ports that
// res/values/servers_portal.xml names, with one user's apps, some places and released versions.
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

    /** Starts the servers; the user (an SSO user id) is shown two groups of field apps. */
    public PortalServers(String user) throws IOException {
        this(user, new Accounts());
    }

    /** As above, checking tokens in the store that the SSO stand-in issues them to. */
    public PortalServers(String user, Accounts accounts) throws IOException {
        appList = new AppListServer(accounts);
        search = new PlaceSearchServer(SEARCH_KEY);
        update = new UpdateServer();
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
