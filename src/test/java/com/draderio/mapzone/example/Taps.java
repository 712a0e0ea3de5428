package com.draderio.mapzone.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import core.BitUtil;

/**
 * A user's taps on the grids' screens, and waiting for their background loads.
 */
public class Taps {

    private static final Map<View, Long> TAPPED = new WeakHashMap<>();

    /** A tap; another tap on one view waits out the taps' debounce time. */
    public static void tap(View view) throws InterruptedException {
        Long last = TAPPED.get(view);
        if (last != null) {
            Thread.sleep(Math.max(0, last + BitUtil.CLICK_WAIT_TIME + 20 - System.currentTimeMillis()));
        }
        view.performClick();
        TAPPED.put(view, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (background loads post their results to it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Types a number into the open number panel and confirms it. */
    public static void typeNumber(String value) throws InterruptedException {
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) findEditText(panel.getWindow().getDecorView())).setText(value);
        tap(panel.findViewById(com.lorvetec.common.R.id.tv_confirm_button_base_panel));
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
