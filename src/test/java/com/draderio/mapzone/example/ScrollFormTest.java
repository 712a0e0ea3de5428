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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.celledit2.HistoryEditText;
import app.panel2.ChoicePanelFragment;
import app.panel2.DateTimePanel;
import app.panel2.EditManager;

/**
 * The scroll form of the example's record: a tap on a cell opens the editor its field's format
 * picks, the chosen value is saved to the record and "next" opens the following cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ScrollFormTest {

    private ExampleScreen screen;
    private SurveyExampleActivity activity;

    @Before
    public void openForm() {
        screen = new ExampleScreen(R.id.btn_example_form);
        activity = screen.activity;
    }

    @Test
    public void aDictionaryCellSavesTheChosenCodeAndNextOpensTheFollowingCell() {
        screen.tap(screen.cell("DI_LEI"));
        View panel = activity.findViewById(android.R.id.widget_frame);
        screen.type(panel, "0112");
        screen.tap(panel, "0112-竹林地");
        assertEquals("0112-竹林地", screen.cell("DI_LEI").getText().toString());
        screen.tap(panel.findViewById(R.id.btn_next_dictionary_number_panel));

        assertEquals("0112", screen.saved("DI_LEI"));
        assertTrue(EditManager.getCurrent() instanceof ChoicePanelFragment);
        panel = activity.findViewById(android.R.id.widget_frame);
        screen.type(panel, "21");
        screen.tap(panel, "210-杉木");
        assertEquals("210", screen.saved("YOU_SHI_SZ"));
        assertEquals("0112-竹林地", screen.cell("DI_LEI").getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKeypadKeepsTheSaveRuleAndTheDecimalsAndTheDateAndTimePickersSave() {
        screen.tap(screen.cell("MIAN_JI"));
        View panel = activity.findViewById(android.R.id.widget_frame);
        TextView hint = panel.findViewById(R.id.tv_hint_base_panel_fragment);
        screen.type(panel, "0");
        assertEquals("面积须大于 0", hint.getText().toString());
        screen.tap(panel.findViewById(R.id.btn_number_next));
        assertEquals("12.35", screen.saved("MIAN_JI"));
        screen.tap(panel.findViewById(R.id.backspace));
        screen.type(panel, "4.567");
        assertTrue(hint.getText().toString().startsWith("输入内容已超出字段限制的小数位数(2)"));
        screen.tap(panel.findViewById(R.id.backspace));
        assertEquals("", hint.getText().toString());
        screen.tap(panel.findViewById(R.id.btn_number_next));
        assertEquals("4.56", screen.saved("MIAN_JI"));

        assertTrue(EditManager.getCurrent() instanceof DateTimePanel);
        DatePicker date = activity.findViewById(R.id.date_Picker_time_panel);
        date.updateDate(2026, 5, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-06-01", screen.saved("DIAO_CHA_RQ"));
        assertEquals("2026-06-01", screen.cell("DIAO_CHA_RQ").getText().toString());

        screen.tap(screen.cell("DIAO_CHA_SJ"));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_date_Picker_time_panel).getVisibility());
        TextView next = activity.findViewById(R.id.btn_next_time_panel);
        assertTrue(next.getHeight() - next.getPaddingTop() - next.getPaddingBottom() >= next.getLayout().getHeight());
        TimePicker time = activity.findViewById(R.id.time_Picker_time_panel);
        time.setHour(14);
        time.setMinute(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14:05", screen.saved("DIAO_CHA_SJ"));
    }

    @Test
    public void aMinusTypedBeforeTheFirstDigitStays() {
        screen.tap(screen.cell("MIAN_JI"));
        View panel = activity.findViewById(android.R.id.widget_frame);
        screen.tap(panel.findViewById(R.id.posi_nega));
        screen.type(panel, "3");
        assertEquals("-3", ((TextView) panel.findViewById(R.id.tv_input_view_number_panel)).getText().toString());
    }

    @Test
    public void aTreeSpeciesCompositionIsSavedOnlyWhenItSumsToTen() {
        screen.tap(screen.cell("SZ_ZC"));
        View panel = activity.findViewById(android.R.id.widget_frame);
        chooseSpecies(panel, 0, "1", "111-红松");
        screen.tap(panel.findViewById(R.id.num6));
        screen.tap(panel.findViewById(R.id.btn_save_base_panel_fragment));
        assertEquals("树种必须填写，且树种所占比例之和应该为10", ShadowToast.getTextOfLatestToast());
        assertEquals("", screen.saved("SZ_ZC"));

        chooseSpecies(panel, 1, "2", "210-杉木");
        screen.tap(panel.findViewById(R.id.num4));
        screen.tap(panel.findViewById(R.id.btn_save_base_panel_fragment));
        assertEquals("6_111,4_210", screen.saved("SZ_ZC"));
        assertEquals("6红松4杉木", screen.cell("SZ_ZC").getText().toString());
    }

    @Test
    public void theGpsPanelSavesTheFixOfTheLocationService() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("117.123456", screen.cell("GPS_X").getText().toString());
        screen.tap(screen.cell("GPS_X"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(117.5);
        fix.setLatitude(31.25);
        fix.setAltitude(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("117.5", ((TextView) activity.findViewById(R.id.long_curr)).getText().toString());

        screen.tap(activity.findViewById(R.id.btn_save_base_panel_fragment));
        assertEquals("117.5", screen.saved("GPS_X"));
        assertEquals("117.5", screen.cell("GPS_X").getText().toString());
    }

    @Test
    public void tooLongTextWaitsForConfirmationAndEarlierTextsComeBackFromHistory() {
        write("XIAO_BAN", "0001-0002");
        assertEquals("0001", screen.saved("XIAO_BAN"));
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screen.tap(warning.findViewById(R.id.dialog_sure));
        assertEquals("0001-0002", screen.saved("XIAO_BAN"));

        write("BEI_ZHU", "复查");
        write("BEI_ZHU", "补测");
        assertEquals("补测", screen.saved("BEI_ZHU"));
        HistoryEditText remark = (HistoryEditText) screen.cell("BEI_ZHU");
        assertTrue(remark.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, remark.getWidth() - 1, 1, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        GridView history = activity.findViewById(R.id.gv_history_records_fragment_history);
        assertEquals(2, history.getCount());
        history.performItemClick(history.getChildAt(1), 1, 1);
        assertEquals("复查", screen.saved("BEI_ZHU"));
        assertEquals("复查", remark.getText().toString());
    }

    /** Enters text in the text editor of a cell and confirms it. */
    private void write(String field, String text) {
        screen.tap(screen.cell(field));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.et_content_text_panel_layout)).setText(text);
        screen.tap(editor.findViewById(R.id.tv_submit_text_panel_layout));
    }

    /** Picks the species of a composition row in the species dialog, found by its code. */
    private void chooseSpecies(View panel, int row, String code, String species) {
        ListView rows = panel.findViewById(R.id.treecateg_lv);
        screen.tap(rows.getChildAt(row).findViewById(R.id.item_treecateg_dictionary));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screen.type(dialog, code);
        screen.tap(dialog, species);
        screen.tap(dialog.findViewById(R.id.dialog_dic_choice_sure));
    }
}
