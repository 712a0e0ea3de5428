/*
 * Wraps an Android PopupWindow: callers hand it a view through setContent or inflateContent, may
 * override its size, then call show, which applies background, focus and touch flags before
 * placing it on screen. The touch interceptor set in the constructor decides whether taps outside
 * the popup reach the window's own outside-touch handling. setContent resets the size, so explicit
 * sizes must be set after it.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected PopupWindow popupWindow;
    protected Context context;
    protected View contentView;
    protected Drawable background = null;
    private boolean outsideTouchable = true;
    private boolean fullScreen = false;

    public BasePopup(Context context, boolean outsideTouchable) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        this.outsideTouchable = outsideTouchable;
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = v.getWidth();
                int y = v.getHeight();
                float touchX = event.getX();
                float touchY = event.getY();
                // A touch outside the popup view's bounds, e.g. (-5, 40) on a 300x200 view;
                // returning true consumes it, so the window's outside-touch dismissal does not run
                // when outsideTouchable is false.
                if (touchX < 0 || touchX > x || touchY < 0 || touchY > y) {
                    return !BasePopup.this.outsideTouchable;
                }
                return false;
            }
        });

        // The window is neither resized nor panned when the soft keyboard appears.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    protected void applyDefaults() {
        if (contentView == null) {
            // show calls this first, so showing before any content is set fails here.
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else {
            // Without a supplied background an empty BitmapDrawable is used, so the window always
            // gets a drawable.
            if (background == null)
                popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
            else
                popupWindow.setBackgroundDrawable(background);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

    }

    public void inflateContent(int layoutId) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(layoutId, null);

        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        setContent(view);
    }

    public void setContent(View view) {
        contentView = view;
        // Mode 0 is UNSPECIFIED, so the view is measured at its natural size, readable afterwards
        // through getMeasuredWidth and getMeasuredHeight.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        popupWindow.setContentView(contentView);
        // Overwrites any size given earlier through setPopupWidth or setPopupHeight.
        if (fullScreen) {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(View parent, int gravity, int offX, int offY) {
        applyDefaults();
        popupWindow.showAtLocation(parent, gravity, offX, offY);
    }

    public View getContentView() {
        return contentView;
    }

    public void setPopupHeight(int height) {
        popupWindow.setHeight(height);
    }

    public void setPopupWidth(int width) {
        popupWindow.setWidth(width);
    }

}
