package com.calvira.dradavo.activity;

import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.R;
import com.calvira.dradavo.error.AutoRunSafeTask;
import com.calvira.dradavo.error.CrashDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.Programs;
import stubs.ObjectStoreServer;

/**
 * The utilities program (./start utilities): its title-bar screen, crash capture and the crash
 * dialog's upload to the object-store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class UtilitiesProgramTest {
    private ObjectStoreServer store;
    private UtilMainActivity main;

    @Before
    public void setUp() throws Exception {
        Programs.freshStart();
        store = new ObjectStoreServer(ObjectStoreServer.CRASH_LOG_KEY, ObjectStoreServer.CRASH_LOG_BUCKET);
        main = Robolectric.buildActivity(UtilMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        store.close();
    }

    /** A task run safely on the main screen fails: the crash is written and the dialog opens on it. */
    private Intent crash() {
        new AutoRunSafeTask(main) {
            @Override
            public void run_try(Context context) {
                throw new IllegalStateException("量测数据为空");
            }
        };
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void titleBarShowsTheTitleAndBackCloses() {
        assertEquals("示例", ((TextView) main.findViewById(R.id.tv_title_base_activity)).getText().toString());
        main.findViewById(R.id.tool_bar_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void crashIsWrittenAndOffersTheUploadDialog() throws Exception {
        Intent dialog = crash();
        assertEquals(CrashDialog.class.getName(), dialog.getComponent().getClassName());
        File log = new File(dialog.getStringExtra(CrashDialog.LOG_PATH), dialog.getStringExtra(CrashDialog.LOG_FILE_NAME));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: 量测数据为空"));
        assertTrue(dialog.getStringExtra(CrashDialog.HINT_MSG).startsWith("很抱歉"));
    }

    @Test
    public void crashDialogShowsTheLogAndUploadsItWithTheNote() throws Exception {
        Intent intent = crash();
        ActivityController<CrashDialog> controller = Robolectric.buildActivity(CrashDialog.class, intent).setup();
        CrashDialog dialog = controller.get();
        dialog.findViewById(R.id.linear_OpenLog).performClick();
        String log = ((TextView) dialog.findViewById(R.id.txtErrorContent)).getText().toString();
        assertTrue(log, log.contains("量测数据为空"));

        ((EditText) dialog.findViewById(R.id.edt_input_record)).setText("点了测树高后闪退");
        dialog.findViewById(R.id.cash_restart).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isFinishing());

        Map<String, byte[]> objects = store.objects(ObjectStoreServer.CRASH_LOG_BUCKET);
        assertEquals(objects.keySet().toString(), 2, objects.size());
        String prefix = "mapzone-portal/portal-app/bengkuilog/mapzone/\\d{4}-\\d{2}-\\d{2}/\\d{14}/";
        for (Map.Entry<String, byte[]> object : objects.entrySet()) {
            String content = new String(object.getValue(), StandardCharsets.UTF_8);
            if (object.getKey().endsWith("崩溃内容.txt")) {
                assertTrue(object.getKey(), object.getKey().matches(prefix + "崩溃内容\\.txt"));
                assertEquals("点了测树高后闪退", content);
            } else {
                assertTrue(object.getKey(), object.getKey().matches(prefix + intent.getStringExtra(CrashDialog.LOG_FILE_NAME)));
                assertEquals(log, content);
            }
        }
    }
}
