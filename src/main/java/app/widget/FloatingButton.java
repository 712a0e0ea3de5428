/*
 * Shows an inflated button in an application-level window and lets the user drag it around. A
 * touch that travels past a small slop moves the window by the finger's travel, and the release
 * after a drag is consumed, so only a tap without a drag reaches the click handler. init computes
 * a density-scaled size, margin, slop and a start position near the bottom-right corner. The view
 * is not added to the window manager here, and updatePosition needs it to be attached already.
 */
package app.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.callback.ViewClickHandler;

import com.lorvetec.common.R;

public class FloatingButton implements View.OnTouchListener {

    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float downX, downY, deltaX, deltaY;
    private int defaultX, defaultY, touchSlop, margin;
    private boolean moved, enabled = true;

    public FloatingButton(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(R.layout.view_float_button_layout, null);
        view.setOnTouchListener(this);
        init(activity);
    }

    private void init(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        Window window = activity.getWindow();
        window.findViewById(android.R.id.content);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // dp values converted to pixels, e.g. density 3 gives a 180px button, a 48px margin and a
        // 12px slop.
        int buttonSize = (int) (60 * metrics.density);
        margin = (int) (16 * metrics.density);
        touchSlop = (int) (4 * metrics.density);
        // Places the top-left corner so the button's far edges sit one margin from the screen's
        // right and bottom, e.g. width 1080 gives 1080-180-48=852.
        defaultX = metrics.widthPixels - buttonSize - margin;
        defaultY = metrics.heightPixels - buttonSize - margin;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal, so key input and touches outside the button still go
        // to the activity's window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = defaultX;
        // Starts 28dp higher than defaultY.
        layoutParams.y = defaultY - (int) (28 * metrics.density);
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.format = PixelFormat.TRANSPARENT;
    }

    private void updatePosition() {
        // The deltas are truncated to int on each move, so fractional travel is dropped.
        layoutParams.x += (int) deltaX;
        layoutParams.y += (int) deltaY;
        windowManager.updateViewLayout(view, layoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = event.getRawX() - downX;
                deltaY = event.getRawY() - downY;
                // The window moves only once travel exceeds touchSlop on either axis, so small
                // jitter still counts as a tap. downX/downY then advance to the current point,
                // which makes the next delta relative to this move.
                if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    downX += deltaX;
                    downY += deltaY;
                    updatePosition();
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Consume the release after a drag so it does not count as a click.
                if (moved) {
                    moved = false;
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning false lets the view's own handling run, so a click fires when no drag
        // happened.
        return false;
    }

    public void setClickHandler(ViewClickHandler handler) {
        view.setOnClickListener(handler);
    }
}
