package com.dradavo.update;

import static cn.dradavo.lincao.portal.PortalHome.dialogWith;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.util.AppConfig;
import app.upgrade.UpdateConstants;

import com.dradavo.update.application.UpdateApplication;
import com.dradavo.update.grauscaleupdate.DialogActivity;
import com.dradavo.update.grauscaleupdate.UpdateLocationService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Programs;
import stubs.UpdateProgramServer;
import stubs.UpdateServer;

/**
 * The update program (./start update) on the update stand-in: its entry screen, the check screen
 * with its location step, the download prompt with the install, and the app-info prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdateApplication.class)
public class UpdateProgramTest {
    private static final String APK = "application/vnd.android.package-archive";
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        Programs.freshStart();
        app = RuntimeEnvironment.getApplication();
        server = UpdateProgramServer.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The device's package installer, which takes the install intent.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataType(APK);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The entry screen, then its check screen, which starts a check at once. */
    private UpdateCheckActivity openCheck() {
        UpdateMainActivity main = Robolectric.buildActivity(UpdateMainActivity.class).setup().get();
        main.findViewById(R.id.tv_update_page_activity).performClick();
        return Robolectric.buildActivity(UpdateCheckActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs the locating service the check started, until it reports. */
    private void locate(Location fix) {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateLocationService.class, service).create().startCommand(0, 1);
        if (fix != null) {
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    }

    private Intent started(String activity) throws InterruptedException {
        return started(opened -> opened.getComponent() != null && activity.equals(opened.getComponent().getClassName()));
    }

    /** Waits until the program opens the screen wanted, passing over the other screens it opened. */
    private Intent started(Predicate<Intent> wanted) throws InterruptedException {
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).peekNextStartedActivity()) != null && !wanted.test(next)) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void entryRegistersTheProductAndOpensTheCheck() {
        UpdateMainActivity main = Robolectric.buildActivity(UpdateMainActivity.class).setup().get();
        assertEquals("更新模块", text(main, com.calvira.R.id.tv_title_base_activity));
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        main.findViewById(R.id.tv_update_page_activity).performClick();
        assertEquals(UpdateCheckActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkWithoutALocationShowsTheNewVersionAndItsNotes() throws Exception {
        UpdateCheckActivity check = openCheck();
        assertEquals("林草门户", text(check, R.id.tv_app_infor_update_activity));
        assertEquals("v1.0.0", text(check, R.id.ac_app_now_version));
        locate(null);
        waitFor(() -> "检查完毕".equals(text(check, R.id.ac_app_check_text)));
        assertEquals("v1.0.1", text(check, R.id.ac_app_new_version));
        assertEquals("修复下载中断\n\n新增更新日志", text(check, R.id.ac_app_update_content).trim());
    }

    @Test
    public void locationFixIsKeptAndSentWithTheCheck() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openCheck();
        Location outside = new Location(LocationManager.GPS_PROVIDER);
        outside.setLongitude(2.35);
        outside.setLatitude(48.86);
        outside.setAccuracy(10);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(outside);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3975);
        fix.setLatitude(39.9087);
        fix.setAccuracy(25);
        fix.setTime(System.currentTimeMillis());
        locate(fix);
        assertEquals("116.3975:39.9087", AppConfig.getInstance().getStringOrEmpty(UpdateConstants.UPDATE_LOCATION));
        ArrayList<Location> sent = started(DialogActivity.class.getName()).getParcelableArrayListExtra("Location");
        assertEquals(116.3975, sent.get(0).getLongitude(), 1e-9);
        assertEquals(39.9087, sent.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void promptDownloadsAndInstallsAfterAllowingUnknownSources() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        openCheck();
        locate(null);
        Intent prompt = started(DialogActivity.class.getName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        assertEquals("应用：林草门户", text(dialog, R.id.dialog_app_name));
        assertEquals("版本：1.0.1", text(dialog, R.id.dialog_app_version));
        assertEquals("修复下载中断\n\n新增更新日志", text(dialog, R.id.dialog_update_content).trim());

        dialog.findViewById(R.id.dialog_sure).performClick();
        Intent settings = started(opened -> Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(opened.getAction()));
        assertEquals("完成后自动安装:100%", text(dialog, R.id.download_num));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(dialog).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals("cn.dradavo.lincao.portal.fileprovider", install.getData().getAuthority());
        assertEquals("/files/林草门户v1.0.1.apk", install.getData().getPath());
        assertArrayEquals(server.latest(UpdateProgramServer.APP).apk,
                Files.readAllBytes(new File(app.getFilesDir(), "林草门户v1.0.1.apk").toPath()));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void appInfoPromptShowsTheLatestLogAndInstallsTheApk() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateMainActivity main = Robolectric.buildActivity(UpdateMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(dialogWith("发现新版本"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        waitFor(() -> dialogWith("新增更新日志") != null);
        Dialog prompt = dialogWith("发现新版本");
        assertEquals("应用    更新示例", ((TextView) prompt.findViewById(R.id.dialog_app_name)).getText().toString());
        assertEquals("版本    v1.0.1", ((TextView) prompt.findViewById(R.id.dialog_app_version)).getText().toString());

        prompt.findViewById(R.id.dialog_sure).performClick();
        // the entry screen's storage request was started before: wait for the installer
        waitFor(() -> APK.equals(shadowOf(main).peekNextStartedActivity().getType()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("/Download/更新示例_v1.0.1.apk"));
        assertArrayEquals(server.latest(UpdateProgramServer.APP).apk,
                Files.readAllBytes(new File(AppConfig.getInstance().getDownloadDir(), "更新示例_v1.0.1.apk").toPath()));
    }

    @Test
    public void appInfoCheckOfflineRunsAgainWhenTheNetworkComesBack() {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo up = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildActivity(UpdateMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertNull(dialogWith("发现新版本"));

        shadowOf(network).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> dialogWith("新增更新日志") != null);
        assertEquals("版本    v1.0.1", ((TextView) dialogWith("发现新版本").findViewById(R.id.dialog_app_version)).getText().toString());
    }
}
