package com.lorvetec.common.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.dradavo.lincao.portal.PortalHome;
import com.lorvetec.common.R;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec.common.activity.FormsHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import swipemenu.SwipeListView;
import swipemenu.SwipeMenuLayout;

/**
 * The swipe-menu example, started as the README's start does: a row swiped left shows its menu,
 * and a tap on a menu button tells which button of which row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class SwipeMenuActivityTest {

    @Test
    public void aSwipedRowShowsItsMenuAndATapNamesButtonAndRow() {
        SwipeMenuActivity activity = Robolectric.buildActivity(SwipeMenuActivity.class).setup().get();
        FormsHub.layout(activity);
        SwipeListView list = (SwipeListView) ((ViewGroup) activity.findViewById(R.id.fl_list_swipe_menu_activity)).getChildAt(0);
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(2);
        assertFalse(row.isOpen());

        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 950, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, y, 0));
        assertTrue(row.isOpen());

        PortalHome.findText(row, "删除").performClick();
        assertEquals("删除：记录 3", ShadowToast.getTextOfLatestToast());
    }
}
