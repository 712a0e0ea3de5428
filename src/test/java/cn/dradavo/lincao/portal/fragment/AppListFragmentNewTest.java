package cn.dradavo.lincao.portal.fragment;

import static cn.dradavo.lincao.portal.PortalHome.clickText;
import static cn.dradavo.lincao.portal.PortalHome.dialogWith;
import static cn.dradavo.lincao.portal.PortalHome.findText;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.util.AppConfig;

import cn.dradavo.lincao.portal.PortalHome;
import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.activity.MainActivity;

import crypto.StringCodec;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServers;

/**
 * The home's app list (job 5), launching field apps (6), the test launcher (7) and the
 * offline-validity reminder (8), on the app-list and update stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListFragmentNewTest {
    private PortalServers servers;

    @Before
    public void setUp() throws Exception {
        servers = PortalHome.startLoggedIn();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    private MainActivity openHome() throws Exception {
        return PortalHome.openHome().get();
    }

    @Test
    public void homeShowsTheUsersGroupsAndApps() throws Exception {
        MainActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "国土绿化"));
        assertNotNull(findText(root, "我的"));

        clickText(root, "资源管理");
        waitFor(() -> findText(root, "森林督查") != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_detail).getVisibility());
        assertNotNull(findText(root, "林草执法"));
        assertTrue(AppConfig.getInstance().getStringOrEmpty(PortalHome.USER + "-appInfo").contains("森林督查"));
    }

    @Test
    public void tapStartsTheInstalledAppWithItsPortalData() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "cn.com.dradavo.gtlhxmltapp";
        installed.versionCode = 3000;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        clickText(root, "国土绿化");
        clickText(root, "林草项目管理");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.com.dradavo.gtlhxmltapp.MainActivity", started.getComponent().getClassName());
        Uri data = started.getData();
        assertEquals("portalapp", data.getScheme());
        JSONObject param = new JSONObject(data.getQueryParameter("param"));
        assertEquals(PortalHome.TOKEN, param.getString("token"));
        long login = Long.parseLong(StringCodec.decode(AppConfig.getInstance().getStringOr("LOGIN_SUC_TIME_2", "")));
        assertEquals(login + 30 * 24L * 3600 * 1000, param.getLong("expiration_time"));
        assertEquals(PortalHome.USER, param.getJSONObject("sub_module_info").getJSONObject("userInfo").getString("id"));
    }

    @Test
    public void theMonitoringAppStartsWhenTheSamplingAppIsNotListed() throws Exception {
        servers.appList.addApp("林业监测", "com.rts.lyjyl", "com.rts.lyjyl.MainActivity", 30, 5);
        servers.appList.addGroup(PortalHome.USER, "监测评价", 3, "com.rts.lyjyl");
        servers.appList.grant(PortalHome.USER, "com.rts.lyjyl");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.rts.lyjyl";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        clickText(root, "监测评价");
        clickText(root, "林业监测");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.rts.lyjyl.MainActivity", started.getComponent().getClassName());
        assertFalse(new JSONObject(started.getData().getQueryParameter("param")).has("cy_info"));
    }

    /** Adds the device's package installer; installs from unknown sources allowed or not. */
    private static void packageInstaller(MainActivity activity, boolean allowed) throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(allowed);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, apks);
    }

    /** Taps 森林督查 (not installed) and agrees to download it. */
    private static void downloadForestCheck(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        clickText(root, "资源管理");
        clickText(root, "森林督查");
        dialogWith("是否下载并安装森林督查").findViewById(R.id.dialog_sure).performClick();
    }

    @Test
    public void missingAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity activity = openHome();
        packageInstaller(activity, true);
        downloadForestCheck(activity);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("cn.dradavo.lincao.portal.fileprovider", install.getData().getAuthority());
        File apk = new File(activity.getFilesDir(), "森林督查.apk");
        assertArrayEquals(servers.update.latest("app-2").apk, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void testLauncherSavesPackageAndActivity() throws Exception {
        MainActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        clickText(root, "资源管理");
        clickText(root, "测试应用（自测）");
        Dialog dialog = dialogWith("打开应用测试");
        ((EditText) dialog.findViewById(R.id.open_app_package)).setText("cn.example.field");
        ((EditText) dialog.findViewById(R.id.open_app_activity)).setText("cn.example.field.Start");
        dialog.findViewById(R.id.btn_open_app).performClick();

        assertEquals("cn.example.field", AppConfig.getInstance().getStringOrEmpty("open_app_package"));
        assertEquals("cn.example.field.Start", AppConfig.getInstance().getStringOrEmpty("open_app_activity"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.example.field.Start", started.getComponent().getClassName());
        assertTrue(started.getDataString().startsWith("portalapp://target?param="));
    }

    @Test
    public void offlineReminderShowsTheDaysLeftOnceADay() throws Exception {
        long tenDaysAgo = System.currentTimeMillis() - 10 * 24L * 3600 * 1000 - 60000;
        AppConfig.getInstance().setString("LOGIN_SUC_TIME_2", StringCodec.encode(tenDaysAgo + ""));
        MainActivity activity = openHome();
        // the longest allowance of the user's apps is 30 days
        waitFor(() -> dialogWith("登录有效期还剩余20天") != null);
        dialogWith("登录有效期还剩余20天").dismiss();

        activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppListFragmentNew).findFirst().map(f -> (AppListFragmentNew) f)
                .get().loadAppList();
        waitFor(() -> dialogWith("加载中") == null);
        assertNull(dialogWith("登录有效期还剩余"));
    }

    // Error paths the list rests on

    @Test
    public void cachedListIsShownWhenTheServerIsDown() throws Exception {
        openHome();
        servers.close();
        MainActivity activity = openHome();
        assertNotNull(findText(activity.getWindow().getDecorView(), "资源管理"));
    }

    @Test
    public void cachedListIsShownOffline() throws Exception {
        openHome();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = openHome();
        assertNotNull(findText(activity.getWindow().getDecorView(), "国土绿化"));
    }

    @Test
    public void unknownTokenShowsTheServersMessage() throws Exception {
        servers.appList.signIn(PortalHome.TOKEN, null);
        openHome();
        assertNotNull(dialogWith("登录已失效"));
    }

    @Test
    public void appWithoutRightIsNotStarted() throws Exception {
        MainActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        clickText(root, "资源管理");
        clickText(root, "林草执法");
        assertEquals("当前用户没有林草执法的使用权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tooOldAppIsOfferedForDownload() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "cn.dradavo.yjjc";
        old.versionCode = 11000;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        MainActivity activity = openHome();
        View root = activity.getWindow().getDecorView();
        clickText(root, "资源管理");
        clickText(root, "森林督查");
        assertNotNull(dialogWith("当前安装版本过旧，是否下载并安装森林督查"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installWaitsForTheUnknownSourcesPermission() throws Exception {
        MainActivity activity = openHome();
        packageInstaller(activity, false);
        downloadForestCheck(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        packageInstaller(activity, true);
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedDownloadIsReported() throws Exception {
        servers.update.addApp("app-2", "another-code");
        MainActivity activity = openHome();
        downloadForestCheck(activity);
        waitFor(() -> dialogWith("获取下载地址失败") != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
