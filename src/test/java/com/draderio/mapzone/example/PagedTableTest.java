package com.draderio.mapzone.example;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draderio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.db.DatabaseManager;
import cn.dradavo.lincao.portal.PortalHome;

/**
 * The example's tables: the layer paged one record a page (home, previous, next, end), and the
 * record's tree measurements, where "add record" adds a saved row to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class PagedTableTest {

    private ExampleScreen screen;
    private ViewGroup pages;

    @Test
    public void pagesMoveThroughTheLayerAndAddRecordAddsARow() {
        screen = new ExampleScreen(R.id.btn_example_table);
        ViewGroup tables = (ViewGroup) ((ViewGroup) screen.activity.findViewById(R.id.fl_example_content)).getChildAt(0);
        pages = (ViewGroup) tables.getChildAt(0);
        assertEquals("小班号", ((TextView) PortalHome.find(pages.findViewById(R.id.heading_row),
                v -> v instanceof TextView)).getText().toString());
        assertPage("0001", "1/2");
        page(R.id.listview_next_page_button, "0002", "2/2");
        page(R.id.listview_next_page_button, "0002", "2/2");
        page(R.id.listview_home_page_button, "0001", "1/2");
        page(R.id.listview_end_page_button, "0002", "2/2");
        page(R.id.listview_previous_page_button, "0001", "1/2");

        ViewGroup trees = (ViewGroup) tables.getChildAt(1);
        assertEquals(View.GONE, trees.findViewById(R.id.footer_row).getVisibility());
        assertEquals(2, list(trees).getExpandableListAdapter().getGroupCount());
        screen.tap(trees.findViewById(R.id.add_record_btn));
        assertEquals(3, list(trees).getExpandableListAdapter().getGroupCount());
        assertEquals(3, DatabaseManager.getInstance().getTable(SurveyExampleActivity.TALLY_TABLE)
                .countByFilter("XB_GUID = '" + screen.activity.getRecord().getString("MZGUID") + "'"));
    }

    private void page(int button, String smallClass, String page) {
        screen.tap(pages.findViewById(button));
        assertPage(smallClass, page);
    }

    /** The page shows one row, of the given small class, and the page count. */
    private void assertPage(String smallClass, String page) {
        ExpandableListView list = list(pages);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        TextView first = (TextView) PortalHome.find(list.getExpandableListAdapter()
                .getGroupView(0, false, null, list), v -> v instanceof TextView);
        assertEquals(smallClass, first.getText().toString());
        assertEquals(page, ((TextView) pages.findViewById(R.id.listview_current_total_page)).getText().toString());
    }

    private static ExpandableListView list(ViewGroup table) {
        return (ExpandableListView) ((ViewGroup) table.findViewById(R.id.expandable_list_view)).getChildAt(0);
    }
}
