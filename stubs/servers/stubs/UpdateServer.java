// Stand-in for the update server: holds the released versions (with their APK files) of the portal
// and of the field apps; answers grayscale update checks (mobile-app/app/grayscale/verifyAppUpdate),
// hands out download addresses (mobile-app/app/update, app/upgrade) and serves the files
// (mobile-app/app/download/<appId>/<version>.apk); for the app-info check (app_update_server) it answers
// mobile-app/app/appinfo/v1/<authCode>/<appId> (latest and latest forced version), updatelogs/v1/... (every
// release's change log) and apk/v1/<authCode>/<appId> (the latest APK).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer extends StubServer {
    /** The port of the address in res/values/servers_portal.xml (portal_update_server). */
    public static final int PORT = 18343;

    /** One released version of an app. */
    public static class Release {
        public final String version;
        public final byte[] apk;
        public final String info;
        public final boolean force;
        public final long published = System.currentTimeMillis();

        Release(String version, byte[] apk, String info, boolean force) {
            this.version = version;
            this.apk = apk;
            this.info = info;
            this.force = force;
        }
    }

    private final Map<String, Release> latestByApp = new HashMap<>();
    private final Map<String, String> authCodeByApp = new HashMap<>();
    private final Map<String, List<Release>> releasesByApp = new HashMap<>();
    private final Map<String, String[]> namesByApp = new HashMap<>();
    private int checks;

    public UpdateServer() throws IOException {
        this(PORT);
    }

    public UpdateServer(int port) throws IOException {
        super(port);
        route("/mobile-app/app/grayscale/verifyAppUpdate", this::verify);
        route("/mobile-app/app/update", this::address);
        route("/mobile-app/app/upgrade", this::address);
        route("/mobile-app/app/download/", this::download);
        route("/mobile-app/app/appinfo/v1/", this::appInfo);
        route("/mobile-app/app/updatelogs/v1/", this::updateLogs);
        route("/mobile-app/app/apk/v1/", this::apkFile);
    }

    /** Registers an app (its id and the authorisation code its requests must carry). */
    public void addApp(String appId, String authCode) {
        authCodeByApp.put(appId, authCode);
    }

    /** Names an app for the app-info answer: its display name and package. */
    public void describe(String appId, String name, String packageName) {
        namesByApp.put(appId, new String[] {name, packageName});
    }

    /** Publishes a version of the app; the newest published version is the one offered. */
    public void release(String appId, String version, byte[] apk, String info, boolean force) {
        Release release = new Release(version, apk, info, force);
        releasesByApp.computeIfAbsent(appId, k -> new ArrayList<>()).add(release);
        Release old = latestByApp.get(appId);
        if (old == null || compare(version, old.version) > 0) {
            latestByApp.put(appId, release);
        }
    }

    /** The newest published version of the app, or null. */
    public Release latest(String appId) {
        return latestByApp.get(appId);
    }

    /** Address of the download-address endpoint, for an app list's apkDownloadUrl. */
    public String updateUrl() {
        return "http://127.0.0.1:" + port() + "/mobile-app/app/update";
    }

    /** How many update checks were answered. */
    public int checks() {
        return checks;
    }

    private Object verify(Request request) {
        checks++;
        JsonObject query = JsonParser.parseString(request.text()).getAsJsonObject();
        String appId = string(query, "app_id");
        if (!authorised(appId, string(query, "auth_code"))) {
            return reply("1001", false, "应用未授权", null);
        }
        Release latest = latestByApp.get(appId);
        if (latest == null) {
            return reply("1020", true, "没有符合更新的版本", null);
        }
        if (compare(latest.version, string(query, "app_version")) <= 0) {
            return reply("1010", true, "当前已经是最新版本", null);
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("need_update", true);
        datas.addProperty("download_address", fileUrl(appId, latest));
        datas.addProperty("downversion", latest.version);
        datas.addProperty("update_info", latest.info);
        datas.addProperty("force_update", latest.force);
        return reply("1000", true, "有新版本", datas);
    }

    private Object address(Request request) {
        JsonObject query = request.body.length > 0
                ? JsonParser.parseString(request.text()).getAsJsonObject() : new JsonObject();
        String appId = query.has("app_id") ? string(query, "app_id")
                : query.has("appId") ? string(query, "appId") : request.param("app_id");
        String authCode = query.has("auth_code") ? string(query, "auth_code") : request.param("auth_code");
        Release latest = latestByApp.get(appId);
        if (!authorised(appId, authCode) || latest == null) {
            return reply("1001", false, "没有可下载的安装包", null);
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("download_address", fileUrl(appId, latest));
        datas.addProperty("downversion", latest.version);
        return reply("1000", true, "成功", datas);
    }

    private Object download(Request request) throws IOException {
        String[] parts = request.path.substring("/mobile-app/app/download/".length()).split("/");
        Release latest = parts.length == 2 ? latestByApp.get(parts[0]) : null;
        if (latest == null || !parts[1].equals(latest.version + ".apk")) {
            throw new IOException("no such file " + request.path);
        }
        return latest.apk;
    }

    /** appinfo/v1/<authCode>/<appId>: the latest version, the latest forced one, where the APK is. */
    private Object appInfo(Request request) {
        String[] parts = request.path.substring("/mobile-app/app/appinfo/v1/".length()).split("/");
        String appId = parts.length == 2 ? parts[1] : null;
        Release latest = latestByApp.get(appId);
        if (!authorised(appId, parts[0]) || latest == null) {
            return reply("1001", false, "指定目录不存在", null);
        }
        String forced = "";
        for (Release release : releasesByApp.get(appId)) {
            if (release.force && compare(release.version, forced) > 0) {
                forced = release.version;
            }
        }
        String[] names = namesByApp.getOrDefault(appId, new String[] {appId, appId});
        JsonObject datas = new JsonObject();
        datas.addProperty("latest_version", latest.version);
        datas.addProperty("latest_force_version", forced);
        datas.addProperty("download_url", "http://127.0.0.1:" + port() + "/mobile-app/app/apk/v1/" + parts[0] + "/" + appId);
        datas.addProperty("app_package", names[1]);
        datas.addProperty("authcode", parts[0]);
        datas.addProperty("deputy_id", appId);
        datas.addProperty("app_name", names[0]);
        return reply("1000", true, "成功", datas);
    }

    /** updatelogs/v1/<authCode>/<appId>: the change log of every release. */
    private Object updateLogs(Request request) {
        String[] parts = request.path.substring("/mobile-app/app/updatelogs/v1/".length()).split("/");
        String appId = parts.length == 2 ? parts[1] : null;
        if (!authorised(appId, parts[0])) {
            return reply("1001", false, "应用未授权", null);
        }
        JsonArray logs = new JsonArray();
        for (Release release : releasesByApp.getOrDefault(appId, new ArrayList<>())) {
            JsonObject log = new JsonObject();
            log.addProperty("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(release.published)));
            log.addProperty("version_code", release.version.replaceAll("\\D", ""));
            log.addProperty("version", release.version);
            log.addProperty("content", release.info);
            logs.add(log);
        }
        return reply("1000", true, "成功", logs);
    }

    /** apk/v1/<authCode>/<appId>: the latest APK. */
    private Object apkFile(Request request) throws IOException {
        String[] parts = request.path.substring("/mobile-app/app/apk/v1/".length()).split("/");
        Release latest = parts.length == 2 ? latestByApp.get(parts[1]) : null;
        if (latest == null || !authorised(parts[1], parts[0])) {
            throw new IOException("no such file " + request.path);
        }
        return latest.apk;
    }

    private boolean authorised(String appId, String authCode) {
        return appId != null && authCode != null && authCode.equals(authCodeByApp.get(appId));
    }

    private String fileUrl(String appId, Release release) {
        return "http://127.0.0.1:" + port() + "/mobile-app/app/download/" + appId + "/" + release.version + ".apk";
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static String reply(String code, boolean success, String msg, JsonElement datas) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("success", success);
        answer.addProperty("msg", msg);
        if (datas != null) {
            answer.add("datas", datas);
        }
        return answer.toString();
    }

    /** Compares dotted versions ("1.10.2" > "1.9"); a missing version is the oldest. */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
