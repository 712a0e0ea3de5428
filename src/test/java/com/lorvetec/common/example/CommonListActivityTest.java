package com.lorvetec.common.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.lincao.portal.PortalHome;
import com.lorvetec.common.R;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec.common.activity.FormsHub;
import com.lorvetec.common.activity.NewFormMainActivity;
import com.lorvetec.common.view.MzFilterBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;

import form.model.FilterItem;

/**
 * The hub's 普通列表: the work-plan list with its filter bar and its pull-up and pull-down loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class CommonListActivityTest {

    private CommonListActivity openList() {
        NewFormMainActivity hub = FormsHub.start();
        hub.findViewById(R.id.btn_common_list_main_activity).performClick();
        return FormsHub.open(hub, CommonListActivity.class);
    }

    private static String chip(ViewGroup filters, int index) {
        return ((TextView) filters.getChildAt(index).findViewById(R.id.tv_title_filter_view)).getText().toString();
    }

    @Test
    public void theFilterBarTakesDictionaryToggleAndDateFiltersAndResets() {
        CommonListActivity list = openList();
        MzFilterBar bar = list.findViewById(R.id.fb_filter_bar_base_list_activity);
        ViewGroup filters = list.findViewById(R.id.ll_filter_top_layout_filter_view);
        assertEquals(3, filters.getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_search_top_layout_filter_view).getVisibility());

        // 部门 from the hub's "dept" list
        filters.getChildAt(0).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView options = panel.findViewById(R.id.lv_list_view_multiple_choice_panel);
        FormsHub.layout(options);
        assertEquals(5, options.getAdapter().getItemCount());
        ((View) PortalHome.findText(options, "财务部").getParent()).performClick();
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();
        assertEquals("财务部", chip(filters, 0));
        // reopened, the panel shows the choice
        FormsHub.waitClickGuard();
        filters.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_button_base_panel).performClick();
        assertEquals("财务部", chip(filters, 0));

        // 状态 toggles between the two values of "state"
        filters.getChildAt(1).performClick();
        assertEquals("审核", chip(filters, 1));
        FormsHub.waitClickGuard();
        filters.getChildAt(1).performClick();
        assertEquals("未审核", chip(filters, 1));

        // 日期 takes a range picked on the calendar
        filters.getChildAt(2).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        FormsHub.pickDays(dates, "10", "12");
        List<FilterItem> items = bar.getInputFilterItems();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(items.get(2).getStartDate()) + "\n" + day.format(items.get(2).getEndDate()), chip(filters, 2));
        assertEquals(2, (items.get(2).getEndDate().getTime() - items.get(2).getStartDate().getTime()) / 86400000L);

        assertEquals("2", items.get(0).getOptions().get(0).getLabel());
        assertEquals("2", items.get(1).getOptions().get(0).getLabel());

        list.findViewById(R.id.btn_all_data_filter_bar).performClick();
        assertEquals("部门", chip(filters, 0));
        assertEquals("状态", chip(filters, 1));
        assertEquals("日期", chip(filters, 2));
        assertTrue(items.get(0).getOptions().isEmpty());
        assertFalse(filters.getChildAt(1).isSelected());
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownReloads() {
        CommonListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.ls_list_view_base_list_activity);
        View bounce = list.findViewById(R.id.bl_bounce_layout_base_list_activity);
        assertEquals(20, rows.getAdapter().getItemCount());

        drag(bounce, -600);
        assertEquals(40, rows.getAdapter().getItemCount());
        // loading has finished, so the list loads again
        drag(bounce, -600);
        assertEquals(60, rows.getAdapter().getItemCount());
        // too short a pull loads nothing
        drag(bounce, -20);
        assertEquals(60, rows.getAdapter().getItemCount());

        list.setListType(CommonListActivity.LIST_TYPE_FOOT_AND_FOOT_PULL);
        drag(bounce, 600);
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    /**
     * A finger moving by dy over the list, which has reached its end.
     */
    private static void drag(View bounce, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 3000;
        bounce.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, y, 0));
        bounce.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y + Math.signum(dy) * 10, 0));
        bounce.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y + dy, 0));
        bounce.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, y + dy, 0));
    }
}
