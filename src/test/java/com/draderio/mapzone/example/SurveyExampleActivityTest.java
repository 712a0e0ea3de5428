package com.draderio.mapzone.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.draderio.mapzone.example.Taps.tap;
import static com.draderio.mapzone.example.Taps.typeNumber;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draderio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.counter.SeriesConfig;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.RowSet;
import app.report.table.RecordDialogFragment;
import app.util.AppConfig;

/**
 * The library example's tally (检尺), its setup and the record grid, over the shipped survey database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h800dp")
public class SurveyExampleActivityTest {

    private static final String XB1 = "6f1d2c3a-0b4e-4d5f-8a9b-1c2d3e4f5a61";

    private SurveyExampleActivity activity;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        activity = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
    }

    private void click(int id) throws InterruptedException {
        tap(activity.findViewById(id));
    }

    /** the tally grid's cell: row of the list, column of the grid */
    private TextView cell(int row, int column) {
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.lv_children_list_list_activity)).getChildAt(2);
        return (TextView) ((ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition())).getChildAt(column);
    }

    /** the tally's title row, holding its header */
    private ViewGroup title() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_children_list_list_activity)).getChildAt(0);
    }

    /** the tally's header line (0 species, 1 tally kinds, 2 totals) */
    private ViewGroup header(int line) {
        return (ViewGroup) ((ViewGroup) title().getChildAt(0)).getChildAt(line);
    }

    private static String text(ViewGroup line, int index) {
        return ((TextView) line.getChildAt(index)).getText().toString();
    }

    private static DataRow tallyRow(String where) {
        RowSet rows = DatabaseManager.getInstance().getTable("ZD_MMJC").query(where, null);
        assertEquals(1, rows.getRowCount());
        return rows.getRow(0);
    }

    @Test
    public void tallyCountsTapsIntoTheRecordsTallyTable() throws Exception {
        new SeriesConfig(4, 8, 2, "111,210").save("ZD_MMJC");
        click(R.id.btn_example_tally);
        waitFor(() -> header(2).getChildCount() == 5 && "12".equals(text(header(2), 1)));
        // 径阶 4..8 × (红松, 杉木) × (活立木, 枯立木), the record's rows counted in
        assertEquals("红松", text(header(0), 1));
        assertEquals("杉木", text(header(0), 2));
        assertEquals("活立木", text(header(1), 1));
        assertEquals("枯立木", text(header(1), 2));
        assertEquals("5", text(header(2), 3));
        assertEquals("6", cell(1, 0).getText().toString());
        assertEquals("12", cell(1, 1).getText().toString());

        // two taps on 4 / 红松 / 枯立木: one new row of the record, counted 2, with plus sound and vibration
        tap(cell(0, 2));
        tap(cell(0, 2));
        assertEquals("2", cell(0, 2).getText().toString());
        assertEquals("2", text(header(2), 2));
        DataRow added = tallyRow("JING_JIE = 4");
        assertEquals(XB1, added.getString("XB_GUID"));
        assertEquals("111", added.getString("SHU_ZHONG"));
        assertEquals("2", added.getString("JC_LX"));
        assertEquals(2, added.getInt("ZHU_SHU"));
        assertEquals(40, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        RecordDialogFragment tally = (RecordDialogFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_example_content);
        SoundPool sounds = ReflectionHelpers.getField(tally, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.plus));

        // 减株 takes one away from the stored row
        click(R.id.btn_example_tally_sub);
        tap(cell(1, 1));
        assertEquals("11", cell(1, 1).getText().toString());
        assertEquals("11", text(header(2), 1));
        assertEquals(11, tallyRow("PK_UID = 1").getInt("ZHU_SHU"));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.minus));

        // 输入 types a count on the keypad: 8 / 杉木 / 枯立木
        click(R.id.btn_example_tally_input);
        tap(cell(2, 4));
        tap(activity.findViewById(R.id.num2));
        tap(activity.findViewById(R.id.num0));
        tap(activity.findViewById(R.id.edit_sure));
        assertEquals("20", cell(2, 4).getText().toString());
        assertEquals("20", text(header(2), 4));
        assertEquals(20, tallyRow("JING_JIE = 8 AND JC_LX = '2'").getInt("ZHU_SHU"));

        // after those changes elsewhere, 加株 on the first row shows there at once: 4 / 红松 / 活立木
        click(R.id.btn_example_tally_add);
        tap(cell(0, 1));
        assertEquals("1", cell(0, 1).getText().toString());
        assertEquals("12", text(header(2), 1));
    }

    @Test
    public void tallyShowsTheCountsOfTheRowsItCanPlace() throws Exception {
        // the setting leaves out 红松 (the record's first row); new 杉木 rows stored ahead of 4 / 枯立木: off the steps,
        // of no 检尺类型
        new SeriesConfig(4, 8, 2, "210").save("ZD_MMJC");
        for (String[] values : new String[][] {{"7", "1"}, {"6", ""}, {"4", "2"}}) {
            DataRow tree = new DataRow("ZD_MMJC");
            tree.setValue("XB_GUID", XB1);
            tree.setValue("SHU_ZHONG", "210");
            tree.setValue("JING_JIE", values[0]);
            tree.setValue("ZHU_SHU", "3");
            tree.setValue("JC_LX", values[1]);
            tree.save();
        }
        click(R.id.btn_example_tally);
        waitFor(() -> header(2).getChildCount() == 3 && "3".equals(text(header(2), 2)));
        assertEquals("5", text(header(2), 1));
        assertEquals("5", cell(2, 1).getText().toString());
        assertEquals("3", cell(0, 2).getText().toString());

        // 红松 added in 设置: its stored count shows too
        click(R.id.btn_example_tally_setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tapSpecies(dialog, "红松");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> header(2).getChildCount() == 5 && "12".equals(text(header(2), 3)));
        assertEquals("红松", text(header(0), 2));
        assertEquals("12", cell(1, 3).getText().toString());
        assertEquals("5", text(header(2), 1));
        assertEquals("3", text(header(2), 2));
        assertEquals("3", cell(0, 2).getText().toString());
    }

    @Test
    public void tallySetupSavesTheRangeAndSpeciesAndRefreshesTheTally() throws Exception {
        // with no setting saved, the tally opens its setup first
        click(R.id.btn_example_tally);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请选择检尺树种", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(com.lorvetec.common.R.id.et_value_max_jj_js_setting)).setText("8");
        tapSpecies(dialog, "红松");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());

        SeriesConfig saved = SeriesConfig.load("ZD_MMJC");
        assertEquals(4, saved.getStart());
        assertEquals(8, saved.getEnd());
        assertEquals(2, saved.getStep());
        assertEquals("111", saved.getLabels());
        waitFor(() -> header(2).getChildCount() == 3 && "12".equals(text(header(2), 1)));
        assertEquals("红松", text(header(0), 1));
        assertEquals(1, title().getChildCount());
        assertEquals("8", cell(2, 0).getText().toString());
    }

    /** a tap on a species of the tally setup's list */
    private static void tapSpecies(AlertDialog dialog, String name) throws InterruptedException {
        RecyclerView species = dialog.findViewById(com.lorvetec.common.R.id.rv_show_dictionary_jcsettin_dialog_layout);
        for (int i = 0; i < species.getChildCount(); i++) {
            if (name.equals(((TextView) species.getChildAt(i)).getText().toString())) {
                tap(species.getChildAt(i));
            }
        }
    }

    @Test
    public void recordGridEditsTheRecordsRowsInOrder() throws Exception {
        click(R.id.btn_example_record_grid);
        SurveyExcelActivity grid = Robolectric.buildActivity(SurveyExcelActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView body = grid.findViewById(com.lorvetec.common.R.id.rc_body_excel_view_content_layout);
        waitFor(() -> body.getAdapter() != null && body.findViewHolderForAdapterPosition(12) != null);
        // a group of 径阶 and 株数 per species of the dictionary; the record's rows in order
        RecyclerView head = (RecyclerView) ((ViewGroup) grid.findViewById(
                com.lorvetec.common.R.id.fl_head_excel_view_content_layout)).getChildAt(0);
        assertEquals(15, head.getAdapter().getItemCount());
        assertEquals(10, body.getAdapter().getItemCount() / 50);
        assertEquals("6", gridText(body, 0, 2));
        assertEquals("12", gridText(body, 0, 3));
        assertEquals("8", gridText(body, 0, 6));
        assertEquals("", gridText(body, 1, 2));

        // the next row of 红松 takes a typed 径阶 and 株数: one new row of the record
        type(body, 1, 2, "10");
        type(body, 1, 3, "3");
        assertEquals("10", gridText(body, 1, 2));
        DataRow added = tallyRow("JING_JIE = 10");
        assertEquals(XB1, added.getString("XB_GUID"));
        assertEquals("111", added.getString("SHU_ZHONG"));
        assertEquals(3, added.getInt("ZHU_SHU"));

        // rows are filled in order
        tap(body.findViewHolderForAdapterPosition(3 * 10 + 2).itemView);
        assertEquals("请按顺序填写调查记录。", ShadowToast.getTextOfLatestToast());
    }

    private static String gridText(RecyclerView body, int row, int column) {
        return ((TextView) body.findViewHolderForAdapterPosition(row * 10 + column).itemView).getText().toString();
    }

    /** a tap on a record grid's cell and a number typed into its panel */
    private static void type(RecyclerView body, int row, int column, String value) throws InterruptedException {
        tap(body.findViewHolderForAdapterPosition(row * 10 + column).itemView);
        typeNumber(value);
    }
}
