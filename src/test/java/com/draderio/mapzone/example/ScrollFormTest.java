package com.draderio.mapzone.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draderio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.celledit2.HistoryEditText;
import app.db.DatabaseManager;
import app.grid.NamedCell;
import app.panel2.ChoicePanelFragment;
import app.panel2.DateTimePanel;
import app.panel2.EditManager;
import core.BitUtil;

/**
 * The scroll form of the example's record: a tap on a cell opens the editor its field's format
 * picks, the chosen value is saved to the record and "next" opens the following cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ScrollFormTest {

    private SurveyExampleActivity activity;
    private View lastTapped;

    @Before
    public void openForm() {
        EditManager.unregister(EditManager.getCurrent());
        activity = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
        activity.findViewById(R.id.btn_example_form).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void aDictionaryCellSavesTheChosenCodeAndNextOpensTheFollowingCell() {
        tap(cell("DI_LEI"));
        View panel = activity.findViewById(android.R.id.widget_frame);
        type(panel, "0112");
        tap(panel, "0112-竹林地");
        assertEquals("0112-竹林地", cell("DI_LEI").getText().toString());
        tap(panel.findViewById(R.id.btn_next_dictionary_number_panel));

        assertEquals("0112", saved("DI_LEI"));
        assertTrue(EditManager.getCurrent() instanceof ChoicePanelFragment);
        panel = activity.findViewById(android.R.id.widget_frame);
        type(panel, "21");
        tap(panel, "210-杉木");
        assertEquals("210", saved("YOU_SHI_SZ"));
        assertEquals("0112-竹林地", cell("DI_LEI").getText().toString());
    }

    @Test
    public void theKeypadAndTheDateAndTimePickersSaveTheirValues() {
        tap(cell("MIAN_JI"));
        View panel = activity.findViewById(android.R.id.widget_frame);
        type(panel, "4.567");
        TextView hint = panel.findViewById(R.id.tv_hint_base_panel_fragment);
        assertTrue(hint.getText().toString().startsWith("输入内容已超出字段限制的小数位数(2)"));
        tap(panel.findViewById(R.id.backspace));
        assertEquals("", hint.getText().toString());
        tap(panel.findViewById(R.id.btn_number_next));
        assertEquals("4.56", saved("MIAN_JI"));

        assertTrue(EditManager.getCurrent() instanceof DateTimePanel);
        DatePicker date = activity.findViewById(R.id.date_Picker_time_panel);
        date.updateDate(2026, 5, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-06-01", saved("DIAO_CHA_RQ"));
        assertEquals("2026-06-01", cell("DIAO_CHA_RQ").getText().toString());

        tap(cell("DIAO_CHA_SJ"));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_date_Picker_time_panel).getVisibility());
        TimePicker time = activity.findViewById(R.id.time_Picker_time_panel);
        time.setHour(14);
        time.setMinute(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14:05", saved("DIAO_CHA_SJ"));
    }

    @Test
    public void aTreeSpeciesCompositionIsSavedOnlyWhenItSumsToTen() {
        tap(cell("SZ_ZC"));
        View panel = activity.findViewById(android.R.id.widget_frame);
        chooseSpecies(panel, 0, "1", "111-红松");
        tap(panel.findViewById(R.id.num6));
        tap(panel.findViewById(R.id.btn_save_base_panel_fragment));
        assertEquals("树种必须填写，且树种所占比例之和应该为10", ShadowToast.getTextOfLatestToast());
        assertEquals("", saved("SZ_ZC"));

        chooseSpecies(panel, 1, "2", "210-杉木");
        tap(panel.findViewById(R.id.num4));
        tap(panel.findViewById(R.id.btn_save_base_panel_fragment));
        assertEquals("6_111,4_210", saved("SZ_ZC"));
        assertEquals("6红松4杉木", cell("SZ_ZC").getText().toString());
    }

    @Test
    public void theGpsPanelSavesTheFixOfTheLocationService() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("117.123456", cell("GPS_X").getText().toString());
        tap(cell("GPS_X"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(117.5);
        fix.setLatitude(31.25);
        fix.setAltitude(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("117.5", ((TextView) activity.findViewById(R.id.long_curr)).getText().toString());

        tap(activity.findViewById(R.id.btn_save_base_panel_fragment));
        assertEquals("117.5", saved("GPS_X"));
        assertEquals("117.5", cell("GPS_X").getText().toString());
    }

    @Test
    public void tooLongTextWaitsForConfirmationAndEarlierTextsComeBackFromHistory() {
        write("XIAO_BAN", "0001-0002");
        assertEquals("0001", saved("XIAO_BAN"));
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(warning.findViewById(R.id.dialog_sure));
        assertEquals("0001-0002", saved("XIAO_BAN"));

        write("BEI_ZHU", "复查");
        write("BEI_ZHU", "补测");
        assertEquals("补测", saved("BEI_ZHU"));
        HistoryEditText remark = (HistoryEditText) cell("BEI_ZHU");
        assertTrue(remark.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, remark.getWidth() - 1, 1, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        GridView history = activity.findViewById(R.id.gv_history_records_fragment_history);
        assertEquals(2, history.getCount());
        history.performItemClick(history.getChildAt(1), 1, 1);
        assertEquals("复查", saved("BEI_ZHU"));
        assertEquals("复查", remark.getText().toString());
    }

    /** Enters text in the text editor of a cell and confirms it. */
    private void write(String field, String text) {
        tap(cell(field));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.et_content_text_panel_layout)).setText(text);
        tap(editor.findViewById(R.id.tv_submit_text_panel_layout));
    }

    /** Picks the species of a composition row in the species dialog, found by its code. */
    private void chooseSpecies(View panel, int row, String code, String species) {
        ListView rows = panel.findViewById(R.id.treecateg_lv);
        tap(rows.getChildAt(row).findViewById(R.id.item_treecateg_dictionary));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, code);
        tap(dialog, species);
        tap(dialog.findViewById(R.id.dialog_dic_choice_sure));
    }

    private String saved(String field) {
        return DatabaseManager.getTitle().getTable(SurveyExampleActivity.TABLE)
                .query("PK_UID = " + activity.getRecord().getPkValue(), null).getRow(0).getString(field);
    }

    /** Taps a view as a user would: a view tapped just before waits out its click guard. */
    private void tap(View view) {
        if (view == lastTapped) {
            try {
                Thread.sleep(BitUtil.CLICK_WAIT_TIME);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastTapped = view;
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view under root that shows the given text (or the row that holds it). */
    private void tap(View root, String text) {
        View view = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Types on the panel's keypad, one key a character. */
    private void type(View panel, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            tap(panel, keys.substring(i, i + 1));
        }
    }

    private TextView cell(String field) {
        return (TextView) find(activity.findViewById(R.id.fl_example_content),
                v -> v.getTag() instanceof NamedCell && ((NamedCell) v.getTag()).getSection().equals(field));
    }

    private interface Match {
        boolean test(View view);
    }

    private static View find(View view, Match match) {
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
