package com.draderio.mapzone.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draderio.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.db.DatabaseManager;
import app.grid.NamedCell;
import app.panel2.EditManager;
import core.BitUtil;

/**
 * The survey example as a user drives it: one of its screens opened by its button, taps on views,
 * and what the record holds in the database.
 */
class ExampleScreen {

    final SurveyExampleActivity activity;
    private final Map<View, Long> tapped = new HashMap<>();

    ExampleScreen(int button) {
        EditManager.unregister(EditManager.getCurrent());
        activity = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
        tap(activity.findViewById(button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The record's value of a field as the database holds it. */
    String saved(String field) {
        return DatabaseManager.getTitle().getTable(SurveyExampleActivity.TABLE)
                .query("PK_UID = " + activity.getRecord().getPkValue(), null).getRow(0).getString(field);
    }

    /** Taps a view as a user would: a view tapped less than the click guard ago waits it out. */
    void tap(View view) {
        Long last = tapped.get(view);
        long wait = last == null ? 0 : last + BitUtil.CLICK_WAIT_TIME + 1 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(view.performClick());
        tapped.put(view, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view under root that shows the given text (or the row or list item that holds it). */
    void tap(View root, String text) {
        View view = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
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
        return (TextView) find(activity.findViewById(R.id.fl_example_content),
                v -> v.getTag() instanceof NamedCell && ((NamedCell) v.getTag()).getSection().equals(field));
    }

    interface Match {
        boolean test(View view);
    }

    static View find(View view, Match match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
