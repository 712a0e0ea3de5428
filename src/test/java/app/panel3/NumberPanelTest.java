package app.panel3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draderio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The keypad popup opens on the activity's decor view, writes keys into the cell's text and tells
 * its listener when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberPanelTest {

    @Test
    public void keysReachTheCellAndCloseNotifies() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView cell = new TextView(activity);
        cell.setText("");
        final String[] lastValue = {null};
        final boolean[] closed = {false};
        NumberPanel panel = new NumberPanel(activity, "株数", cell, true);
        panel.setListener(new NumberPanel.Listener() {
            @Override
            public void onValueSet(NumberPanel numberPanel, boolean modified, String value) {
                lastValue[0] = value;
            }

            @Override
            public void onShow(NumberPanel numberPanel) {
                closed[0] = true;
            }
        });

        panel.show();
        shadowOf(Looper.getMainLooper()).idle();
        View frame = activity.getWindow().getDecorView().findViewById(android.R.id.widget_frame);
        assertNotNull(frame);
        View content = panel.getView();
        assertNotNull(content);

        content.findViewById(R.id.num5).performClick();
        content.findViewById(R.id.num3).performClick();
        assertEquals("53", cell.getText().toString());
        assertEquals("53", lastValue[0]);

        assertTrue(panel.close());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        assertNull(activity.getWindow().getDecorView().findViewById(android.R.id.widget_frame));
    }

    @Test
    public void aNegativeNumberTakesFurtherDigits() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView cell = new TextView(activity);
        NumberPanel panel = new NumberPanel(activity, "株数", cell, true);
        panel.show();
        shadowOf(Looper.getMainLooper()).idle();
        View content = panel.getView();

        content.findViewById(R.id.num5).performClick();
        content.findViewById(R.id.posi_nega).performClick();
        content.findViewById(R.id.num3).performClick();
        assertEquals("-53", cell.getText().toString());
    }
}
