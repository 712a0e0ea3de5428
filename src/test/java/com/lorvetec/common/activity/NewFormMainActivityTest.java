package com.lorvetec.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.lincao.portal.PortalHome;
import com.lorvetec.common.R;
import com.lorvetec.common.example.ContactActivity;
import com.lorvetec.common.example.NavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The hub's start after the permission prompt, and its demos that need no data: side bar, drawer,
 * dialogs, loading box, background task and the date panel of 测试.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class NewFormMainActivityTest {

    private static void tap(NewFormMainActivity hub, String button) {
        PortalHome.findText(hub.getWindow().getDecorView(), button).performClick();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message_progress_dialog)).getText().toString();
    }

    @Test
    public void grantingAtThePromptSeedsTheDemoData() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("storage");
        NewFormMainActivity hub = Robolectric.buildActivity(NewFormMainActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "流式表单/附件");
        assertFalse(folder.exists());

        ShadowActivity.PermissionsRequest prompt = shadowOf(hub).getLastRequestedPermission();
        assertEquals(1000, prompt.requestCode);
        shadowOf(app).grantPermissions(prompt.requestedPermissions);
        int[] granted = new int[prompt.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        hub.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);

        assertTrue(folder.isDirectory());
    }

    @Test
    public void comingBackFromTheAllFilesSettingsUngrantedDoesNotOpenThemAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowEnvironment.addExternalDir("storage");
        NewFormMainActivity hub = Robolectric.buildActivity(NewFormMainActivity.class).setup().get();
        Intent settings = shadowOf(hub).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        shadowOf(hub).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void contactsArePickedWithTheLetterSideBar() {
        NewFormMainActivity hub = FormsHub.start();
        tap(hub, "通讯录");
        ContactActivity contacts = FormsHub.open(hub, ContactActivity.class);
        RecyclerView list = contacts.findViewById(R.id.rv_recycler_view_test_activity);
        // the hub's "contacts" option list
        assertEquals(86, list.getAdapter().getItemCount());

        View sideBar = contacts.findViewById(R.id.side_bar_test_activity);
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the first name, "15478", is indexed under #
        assertEquals("#", ((TextView) hint.getContentView().findViewById(R.id.dialog_letter_hint_textview)).getText().toString());
        assertTrue(hint.isShowing());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(hint.isShowing());
    }

    @Test
    public void theDrawerOpensAndBackClosesIt() {
        NewFormMainActivity hub = FormsHub.start();
        tap(hub, "侧滑界面");
        NavigationDrawerActivity drawer = FormsHub.open(hub, NavigationDrawerActivity.class);
        DrawerLayout layout = drawer.findViewById(R.id.drawer_layout);

        PortalHome.findText(layout, "打开侧边栏").performClick();
        settle(layout);
        assertTrue(layout.isDrawerOpen(Gravity.START));
        drawer.onBackPressed();
        settle(layout);
        assertFalse(layout.isDrawerOpen(Gravity.START));
        assertFalse(drawer.isFinishing());
    }

    /**
     * Lets the drawer's slide run to its end.
     */
    private static void settle(DrawerLayout layout) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.computeScroll();
        }
    }

    @Test
    public void theDialogSaysWhichButtonWasPressed() {
        NewFormMainActivity hub = FormsHub.start();
        tap(hub, "对话框");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(PortalHome.findText(dialog.getWindow().getDecorView(), "Hello World!"));
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("点击确定", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theConfirmBoxCancels() {
        NewFormMainActivity hub = FormsHub.start();
        tap(hub, "确认框");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertEquals("点击取消", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theLoadingBoxClosesAfterFiveSeconds() {
        NewFormMainActivity hub = FormsHub.start();
        tap(hub, "加载框");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("加载中……", message(dialog));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBackgroundTaskShowsItsBoxUntilItEnds() throws InterruptedException {
        NewFormMainActivity hub = FormsHub.start();
        tap(hub, "异步任务");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("异步执行任务中行任务中", message(dialog));
        assertTrue(dialog.isShowing());
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTestPanelReportsThePickedRange() {
        NewFormMainActivity hub = FormsHub.start();
        tap(hub, "测试");
        Dialog panel = ShadowDialog.getLatestDialog();
        FormsHub.pickDays(panel, "10", "12");

        assertFalse(panel.isShowing());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
        assertEquals("result = true", logs.get(0).msg);
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("选择的日期范围 :["));
    }
}
