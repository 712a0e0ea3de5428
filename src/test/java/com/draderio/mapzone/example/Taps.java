package com.draderio.mapzone.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.WeakHashMap;

import cn.dradavo.lincao.portal.PortalHome;
import core.BitUtil;

/**
 * A user's taps on the grids' screens.
 */
public class Taps {

    private static final Map<View, Long> TAPPED = new WeakHashMap<>();

    /**
     * A tap, as performClick answers it; another tap on one view waits out the click guard, timed
     * from after the click, as the guard stamps its time inside it.
     */
    public static boolean tap(View view) {
        Long last = TAPPED.get(view);
        if (last != null) {
            try {
                Thread.sleep(Math.max(0, last + BitUtil.CLICK_WAIT_TIME + 20 - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        boolean clicked = view.performClick();
        TAPPED.put(view, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        return clicked;
    }

    /** Types a number into the open number panel and confirms it. */
    public static void typeNumber(String value) {
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) PortalHome.find(panel.getWindow().getDecorView(), v -> v instanceof EditText)).setText(value);
        tap(panel.findViewById(com.lorvetec.common.R.id.tv_confirm_button_base_panel));
    }
}
