// Stand-in for the app-list server (POST .../ops-service/v1/mobile/getAppList): holds each user's
// app groups, the apps and their rights, and answers by the user that the mapzoneToken belongs to (in the shared
// Accounts store).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppListServer extends StubServer {
    /** The port of the address in res/values/servers_portal.xml (portal_app_server). */
    public static final int PORT = 18341;

    /** One field app as the list shows it. */
    public static class App {
        public String appName, packageName, runArgs, subModelInfo = "", apkDownloadUrl = "", logo = "";
        public String appCode, authCode;
        public int maxOfflineTime, sort;
    }

    private static class Group {
        final String name;
        final int sort;
        final List<String> packages = new ArrayList<>();

        Group(String name, int sort) {
            this.name = name;
            this.sort = sort;
        }
    }

    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<String, List<Group>> groupsByUser = new HashMap<>();
    private final Map<String, Set<String>> grantsByUser = new HashMap<>();
    private final Accounts accounts;

    public AppListServer(Accounts accounts) throws IOException {
        super(PORT);
        this.accounts = accounts;
        route("/qglcapp/", request -> request.path.endsWith("/ops-service/v1/mobile/getAppList")
                ? appList(request.header("mapzoneToken"), request.param("mapzoneToken")) : failure("404", "no such path"));
    }

    public App addApp(String appName, String packageName, String runArgs, int maxOfflineTime, int sort) {
        App app = new App();
        app.appName = appName;
        app.packageName = packageName;
        app.runArgs = runArgs;
        app.maxOfflineTime = maxOfflineTime;
        app.sort = sort;
        app.appCode = "app-" + (apps.size() + 1);
        app.authCode = "auth-" + Integer.toHexString(packageName.hashCode());
        apps.put(packageName, app);
        return app;
    }

    /** Shows a group of apps (by package) to the user. */
    public void addGroup(String user, String groupName, int sort, String... packages) {
        Group group = new Group(groupName, sort);
        group.packages.addAll(List.of(packages));
        groupsByUser.computeIfAbsent(user, u -> new ArrayList<>()).add(group);
    }

    /** Gives the user the right to use these apps. */
    public void grant(String user, String... packages) {
        grantsByUser.computeIfAbsent(user, u -> new HashSet<>()).addAll(List.of(packages));
    }

    /** A token the SSO issued to the user. */
    public void signIn(String token, String user) {
        accounts.signIn(token, user);
    }

    /** The user a token belongs to, or null. */
    public String userOf(String token) {
        return accounts.userIdOf(token);
    }

    private String appList(String headerToken, String formToken) {
        String token = headerToken != null ? headerToken : formToken;
        String user = accounts.userIdOf(token);
        if (user == null) {
            return failure("401", "登录已失效");
        }
        Set<String> grants = grantsByUser.getOrDefault(user, Set.of());
        JsonArray datas = new JsonArray();
        for (Group group : groupsByUser.getOrDefault(user, List.of())) {
            JsonArray list = new JsonArray();
            for (String pkg : group.packages) {
                App app = apps.get(pkg);
                if (app == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("appName", app.appName);
                item.addProperty("packageName", app.packageName);
                item.addProperty("subModelInfo", app.subModelInfo);
                item.addProperty("apkDownloadUrl", app.apkDownloadUrl);
                item.addProperty("maxOfflineTime", app.maxOfflineTime);
                item.addProperty("runArgs", app.runArgs);
                item.addProperty("permission", grants.contains(pkg));
                item.addProperty("logo", app.logo);
                item.addProperty("appCode", app.appCode);
                item.addProperty("authCode", app.authCode);
                item.addProperty("sort", app.sort);
                list.add(item);
            }
            JsonObject g = new JsonObject();
            g.addProperty("groupName", group.name);
            g.addProperty("sort", group.sort);
            g.add("appList", list);
            datas.add(g);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("code", "200");
        answer.addProperty("msg", "成功");
        answer.add("datas", datas);
        return answer.toString();
    }

    private static String failure(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.addProperty("errorMsg", msg);
        return answer.toString();
    }
}
