package com.lorvetec.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.lincao.portal.PortalHome;
import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.BaseCellView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The forms program as a user starts it (its permissions granted, the hub shown), and the screens
 * its buttons open; tests run it with {@code @Config(application = CommonApplication.class)}.
 */
public final class FormsHub {

    private FormsHub() {
    }

    public static NewFormMainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(NewFormMainActivity.class).setup().get();
    }

    /**
     * Starts the activity that {@code from} asked for last, which must be of the given type.
     */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Runs the main looper and what background tasks post to it, then lays the screen out.
     */
    public static void layout(Activity activity) {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        layout(activity.getWindow().getDecorView());
    }

    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /**
     * The form cell with the given title.
     */
    public static BaseCellView cell(View root, String title) {
        if (root instanceof BaseCellView) {
            TextView titleView = root.findViewById(R.id.tv_title_cell_view);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return (BaseCellView) root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BaseCellView found = cell(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String value(View cell) {
        return ((TextView) cell.findViewById(R.id.tv_value_cell_view)).getText().toString();
    }

    /** Taps a cell's content and answers the panel that it opens. */
    public static Dialog openPanel(View cell) {
        cell.findViewById(R.id.ll_content_cell_view_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps two days of the shown month on a date panel's calendar and confirms.
     */
    public static void pickDays(Dialog panel, String first, String last) {
        View calendar = panel.findViewById(R.id.rv_calendar_list_date_select_panel);
        layout(calendar);
        ((View) PortalHome.findText(calendar, first).getParent()).performClick();
        layout(calendar);
        ((View) PortalHome.findText(calendar, last).getParent()).performClick();
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();
    }

    /**
     * A view is tapped again only after the click guard's half second.
     */
    public static void waitClickGuard() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
