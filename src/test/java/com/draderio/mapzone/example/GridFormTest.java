package com.draderio.mapzone.example;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.draderio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The grid form of the example's record: each field's cell shows the record's value, and a tap
 * opens the cell-editor popup its format picks, whose choice is saved to the record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class GridFormTest {

    @Test
    public void aDictionaryPopupSavesTheChosenCode() {
        ExampleScreen screen = new ExampleScreen(R.id.btn_example_grid);
        assertEquals("117.123456", screen.cell("GPS_X").getText().toString());
        assertEquals("111-红松", screen.cell("YOU_SHI_SZ").getText().toString());

        screen.tap(screen.cell("YOU_SHI_SZ"));
        screen.tap(screen.activity.findViewById(android.R.id.widget_frame), "210-杉木");
        assertEquals("210", screen.saved("YOU_SHI_SZ"));
        assertEquals("210-杉木", screen.cell("YOU_SHI_SZ").getText().toString());
    }

    @Test
    public void aDictionaryPopupFindsAChildCodeByTyping() {
        ExampleScreen screen = new ExampleScreen(R.id.btn_example_grid);
        screen.tap(screen.cell("DI_LEI"));
        View panel = screen.activity.findViewById(android.R.id.widget_frame);
        screen.tap(panel.findViewById(R.id.ll_btn_common));
        // 0111-乔木林地 less its last digit, then 2
        screen.tap(panel.findViewById(R.id.backspace));
        screen.type(panel.findViewById(R.id.ll_dictionary_filter_keyboard), "2");
        screen.tap(panel.findViewById(R.id.listview_dic), "0112-竹林地");
        assertEquals("0112", screen.saved("DI_LEI"));
        assertEquals("0112-竹林地", screen.cell("DI_LEI").getText().toString());
    }

    @Test
    public void theDecimalKeypadOpensAndSavesTheTypedValue() {
        ExampleScreen screen = new ExampleScreen(R.id.btn_example_grid);
        screen.tap(screen.cell("MIAN_JI"));
        screen.tap(screen.activity.findViewById(android.R.id.widget_frame).findViewById(R.id.num7));
        assertEquals("7", screen.saved("MIAN_JI"));
        assertEquals("7", screen.cell("MIAN_JI").getText().toString());
    }
}
