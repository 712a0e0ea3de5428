package com.draderio.mapzone.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draderio.R;

import org.robolectric.Robolectric;

import java.time.Duration;

import app.db.DatabaseManager;
import app.grid.NamedCell;
import app.panel2.EditManager;
import cn.dradavo.lincao.portal.PortalHome;

/**
 * The survey example as a user drives it: one of its screens opened by its button, taps on views,
 * and what the record holds in the database.
 */
class ExampleScreen {

    final SurveyExampleActivity activity;

    ExampleScreen(int button) {
        EditManager.unregister(EditManager.getCurrent());
        activity = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
        tap(activity.findViewById(button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The record's value of a field as the database holds it. */
    String saved(String field) {
        return DatabaseManager.getInstance().getTable(SurveyExampleActivity.TABLE)
                .query("PK_UID = " + activity.getRecord().getPkValue(), null).getRow(0).getString(field);
    }

    /** Taps a view as a user would (Taps.tap), which must take the click. */
    void tap(View view) {
        assertTrue(Taps.tap(view));
    }

    /** Taps the view under root that shows the given text (or the row or list item that holds it). */
    void tap(View root, String text) {
        View view = PortalHome.findText(root, text);
        while (!view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Types on a keypad under root, one key a character. */
    void type(View root, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            tap(root, keys.substring(i, i + 1));
        }
    }

    /** The value cell of a field in the example's content. */
    TextView cell(String field) {
        return (TextView) PortalHome.find(activity.findViewById(R.id.fl_example_content),
                v -> v.getTag() instanceof NamedCell && ((NamedCell) v.getTag()).getSection().equals(field));
    }
}
