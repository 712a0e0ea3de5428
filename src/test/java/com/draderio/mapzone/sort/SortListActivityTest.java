package com.draderio.mapzone.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.draderio.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sortfield.SortField;
import sortfield.SortFieldFragment;

/**
 * The sort screen shows the field pickers and broadcasts only the chosen fields.
 */
@RunWith(RobolectricTestRunner.class)
public class SortListActivityTest {

    @Test
    public void doneBroadcastsTheChosenFields() {
        ArrayList<SortField> all = new ArrayList<>();
        all.add(new SortField("树种", "SZ"));
        all.add(new SortField("胸径", "XJ"));
        ArrayList<SortField> used = new ArrayList<>();
        used.add(new SortField("胸径", "XJ"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortListActivity.class);
        intent.putExtra(SortListActivity.INTENT_KEY_ALL_ORDER_FIELD, all);
        intent.putExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD, used);
        intent.putExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, 7);

        SortListActivity activity = Robolectric.buildActivity(SortListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_sort_list) instanceof SortFieldFragment);

        activity.doClick(null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals(SortListActivity.ACTION_SORT_LIST, result.getAction());
        assertEquals(7, result.getIntExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, -1));
        ArrayList<?> chosen = (ArrayList<?>) result.getSerializableExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD);
        assertEquals(1, chosen.size());
        assertEquals("XJ", ((SortField) chosen.get(0)).getField());
    }
}
