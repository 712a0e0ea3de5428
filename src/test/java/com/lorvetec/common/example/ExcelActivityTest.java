package com.lorvetec.common.example;

import static com.draderio.mapzone.example.Taps.tap;
import static com.draderio.mapzone.example.Taps.typeNumber;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec.common.activity.NewFormMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.grid2.BaseGridAdapter;
import app.util.AppConfig;

/**
 * The forms hub's 表格: the tally list grid (type 1, jian_chi_dc) with its toolbar's range, add, remove and input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class ExcelActivityTest {

    private static String text(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void tallyListGridCountsTheChosenRangeAndSpecies() throws Exception {
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        AppConfig.initInstance(RuntimeEnvironment.getApplication());
        NewFormMainActivity hub = Robolectric.buildActivity(NewFormMainActivity.class).setup().get();
        tap(hub.findViewById(R.id.btn_excel_main_activity));
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals("jian_chi_dc", intent.getStringExtra("excel_id"));
        ActivityController<ExcelActivity> controller = Robolectric.buildActivity(ExcelActivity.class, intent).setup();
        ExcelActivity excel = controller.get();

        // no rows and no range yet: the range and species are asked for first
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_value_max_jj_js_setting)).setText("8");
        RecyclerView species = dialog.findViewById(R.id.rv_show_dictionary_jcsettin_dialog_layout);
        tap(species.getChildAt(0));
        tap(species.getChildAt(1));
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // 径阶 4, 6, 8 down; 云杉 and 落叶松 across; a tap adds one stem
        RecyclerView body = excel.findViewById(R.id.rc_body_excel_view_content_layout);
        waitFor(() -> body.findViewHolderForAdapterPosition(8) != null);
        assertEquals(9, body.getAdapter().getItemCount());
        RecyclerView head = (RecyclerView) ((ViewGroup) excel.findViewById(R.id.fl_head_excel_view_content_layout)).getChildAt(0);
        waitFor(() -> head.findViewHolderForAdapterPosition(2) != null);
        assertEquals("径阶", text(head, 0));
        assertEquals("落叶松", text(head, 2));
        assertEquals("6", text(body, 3));
        tap(body.findViewHolderForAdapterPosition(4).itemView);
        tap(body.findViewHolderForAdapterPosition(4).itemView);
        assertEquals("2", text(body, 4));

        tap(excel.getMenuView("减株"));
        tap(body.findViewHolderForAdapterPosition(4).itemView);
        assertEquals("1", text(body, 4));

        tap(excel.getMenuView("输入"));
        tap(body.findViewHolderForAdapterPosition(8).itemView);
        typeNumber("7");
        assertEquals("7", text(body, 8));

        // coming back to the screen rebuilds it with the same columns
        RecyclerView.Adapter<?> shown = body.getAdapter();
        controller.pause().resume();
        waitFor(() -> body.getAdapter() != shown);
        assertEquals(3, ((BaseGridAdapter) body.getAdapter()).getColumnCount());
    }
}
