package com.draderio.mapzone.sort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.draderio.R;
import com.draderio.mapzone.example.SurveyExampleActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppConfig;
import sortfield.SortField;

/**
 * The example's 排序字段: four pickers over the layer's fields; done broadcasts only the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortListActivityTest {

    @Test
    public void doneBroadcastsTheChosenFields() {
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        SurveyExampleActivity example = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
        example.findViewById(R.id.btn_example_sort).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SortListActivity activity = Robolectric.buildActivity(SortListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup pickers = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.frame_sort_list).getView();
        assertEquals(8, pickers.getChildCount());
        Spinner second = (Spinner) pickers.getChildAt(3);
        // "空" and the thirteen fields of ZD_XB
        assertEquals(14, second.getCount());
        assertEquals("面积", second.getItemAtPosition(6).toString());
        second.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();

        activity.doClick(null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals(SortListActivity.ACTION_SORT_LIST, result.getAction());
        assertEquals(1, result.getIntExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, -1));
        ArrayList<?> chosen = (ArrayList<?>) result.getSerializableExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD);
        assertEquals(1, chosen.size());
        assertEquals("MIAN_JI", ((SortField) chosen.get(0)).getField());
    }
}
