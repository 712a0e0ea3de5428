package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvira.dradavo.error.CrashDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingTaskTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> delivered = new ArrayList<>();

    private void run(TaskCallback callback) throws InterruptedException {
        new LoadingTask(activity, "加载中", callback).execute();
        for (int i = 0; i < 100 && delivered.isEmpty() && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesOnResultOnTheMainThread() throws Exception {
        run(new TaskCallback() {
            @Override
            public Object call() {
                return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
            }

            @Override
            public boolean onResult(Context context, Object result) {
                delivered.add(result);
                delivered.add(Looper.myLooper() == Looper.getMainLooper());
                return true;
            }
        });
        assertEquals("background", delivered.get(0));
        assertEquals(true, delivered.get(1));
    }

    @Test
    public void errorIsReportedAndSkipsOnResult() throws Exception {
        run(new TaskCallback() {
            @Override
            public Object call() throws Exception {
                throw new IllegalStateException("离线");
            }

            @Override
            public boolean onResult(Context context, Object result) {
                delivered.add(result);
                return true;
            }
        });
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashDialog.class.getName(), report.getComponent().getClassName());
        assertTrue(delivered.isEmpty());
    }
}
