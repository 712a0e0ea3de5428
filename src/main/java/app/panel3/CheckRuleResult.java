/*
 * Shows this fragment as a panel laid over the host activity's window, anchored at the bottom.
 * show() hides the soft keyboard, removes any earlier overlay frame with the widget_frame id from
 * the decor view, and adds a new FrameLayout. That frame is as wide as the display, 41% of its
 * height, and has a bottom margin equal to the navigation bar height. A fragment transaction then
 * places this fragment into the frame. The width, height and gravity fields are recomputed before
 * each layout and reset to zero by close(), which also removes the frame and the fragment.
 * Subclasses fill the inflated view in initPanel and learn of dismissal through onClose.
 */
package app.panel3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.draderio.R;

import app.base.BaseFragment;

import java.lang.reflect.Method;

public class CheckRuleResult extends BaseFragment {
    private static final String TAG = "Uni_BaseFragment";
    /**
     * Context for creating the frame and reaching system services; activity holds the same object
     * when it is an Activity and stays null otherwise.
     */
    private Context context;
    private Activity activity;
    protected View contentView;
    /**
     * Zero means "not computed yet"; computeSizes fills these three before every layout and
     * close() resets them to zero.
     */
    private int width = 0;
    private int height = 0;
    private int gravity = 0;
    /**
     * The overlay frame currently in the decor view, or null when no panel is shown; updateLayout
     * and close() treat null as "nothing to do".
     */
    public FrameLayout frameContainer;

    /**
     * Leaves context and activity null, so show() and the sizing methods need an instance built
     * with the Context constructor.
     */
    public CheckRuleResult() {
    }

    public CheckRuleResult(Context context) {
        this.context = context;
        if (context != null && (context instanceof Activity)) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Looks only at direct children of the decor view and removes FrameLayouts carrying the
     * widget_frame id left there by an earlier show().
     */
    private void removeExistingFrame() {
        // The cast assumes the window's decor view is a FrameLayout; addFrame and close() rely on
        // the same assumption.
        FrameLayout viewGroup = (FrameLayout) this.activity.getWindow().getDecorView();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if ((childAt instanceof FrameLayout) && childAt.getId() == android.R.id.widget_frame) {
                viewGroup.removeViewAt(i);
            }
        }
    }

    protected boolean isLandscape() {
        return this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * A stored zero counts as unset, so gravity falls back to BOTTOM and that value is saved for
     * later calls.
     */
    public int getGravity() {
        if (this.gravity == 0) {
            this.gravity = Gravity.BOTTOM;
        }
        return this.gravity;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void show() {
        showFrame();
    }

    /**
     * Takes the width from the display's reported size and the height from getDefaultHeight, so
     * after a rotation the next call picks up the new display dimensions.
     */
    protected void computeSizes() {
        int width = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        int defaultHeight = getDefaultHeight();
        setWidth(width);
        setHeight(defaultHeight);
        setGravity(Gravity.BOTTOM);
    }

    public int getPanelHeight() {
        return this.height;
    }

    public int getPanelWidth() {
        return this.width;
    }

    /**
     * Height is 41% of the reported display height, truncated; for example 1920 px gives 787.2,
     * which becomes 787.
     */
    protected int getDefaultHeight() {
        return (int) (((double) this.activity.getWindowManager().getDefaultDisplay().getHeight()) * 0.41d);
    }

    private void showFrame() {
        // The frame must exist before the replace transaction, because the fragment manager
        // resolves widget_frame in the activity's views; commit() runs later, so the view attaches
        // asynchronously.
        addFrame();
        ((FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction().replace(android.R.id.widget_frame, this).commit();
    }

    /**
     * Order matters: the keyboard is hidden and the old frame dropped first, and the new frame
     * gets its id before being added, so the transaction can find exactly this frame.
     */
    private void addFrame() {
        hideKeyboard(this.activity);
        removeExistingFrame();
        FrameLayout viewGroup = (FrameLayout) this.activity.getWindow().getDecorView();
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(android.R.id.widget_frame);
        // Fills the size fields that getPanelWidth, getPanelHeight and getGravity read just below.
        computeSizes();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getPanelWidth(), getPanelHeight());
        layoutParams.gravity = getGravity();
        // keep the panel above the navigation bar
        layoutParams.setMargins(0, 0, 0, getNavigationBarHeight());

        // Added as the decor view's last child, so it draws above the activity's content.
        viewGroup.addView(frameLayout, layoutParams);

        this.frameContainer = frameLayout;
    }

    /**
     * Uses reflection to call getRealMetrics, then subtracts the height the Display reports from
     * the full physical height; for example 2340 minus 2208 gives 132. Any exception is printed
     * and 0 is returned.
     */
    public int getNavigationBarHeight() {
        WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int usableHeight = 0;
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            usableHeight = displayMetrics.heightPixels- windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usableHeight;
    }

    public void hideKeyboard(Activity paramActivity) {
        if (paramActivity == null)
            return;
        // peekDecorView returns null before the window has a decor view, and the token is null
        // while the view is detached; either case skips the call.
        View view = paramActivity.getWindow().peekDecorView();
        if (view != null) {
            IBinder localIBinder = view.getWindowToken();
            if (localIBinder != null)
                ((InputMethodManager) paramActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(localIBinder, 0);
        }
    }

    /**
     * Does nothing when no panel is shown; otherwise it recomputes the sizes and writes them into
     * the frame's existing layout params.
     */
    protected void updateLayout() {
        if (this.frameContainer == null) {
            return;
        }
        computeSizes();
        setLayoutParam(1, getPanelWidth());
        setLayoutParam(2, getPanelHeight());
        setLayoutParam(3, getGravity());
    }

    // type: 1 = width, 2 = height, 3 = gravity
    protected void setLayoutParam(int type, int value) {
        // Changes the frame's current LayoutParams object in place; a type other than 1, 2 or 3 is
        // ignored, and frameContainer must be non-null.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.frameContainer.getLayoutParams();
        if (type == 1) {
            layoutParams.width = value;
        } else if (type == 2) {
            layoutParams.height = value;
        } else if (type == 3) {
            layoutParams.gravity = value;
        }
    }

    /**
     * Returns false when no panel was shown or when the host activity is finishing.
     */
    public boolean close() {
        if (this.frameContainer == null) {
            return false;
        }
        if (this.frameContainer != null) {
            FrameLayout viewGroup = (FrameLayout) this.activity.getWindow().getDecorView();
            viewGroup.removeView(this.frameContainer);
            // The fields are cleared before onClose runs, so a later updateLayout sees no panel.
            this.frameContainer = null;
            this.width = 0;
            this.height = 0;
            this.gravity = 0;
            // An exception from onClose is printed, so fragment removal still goes ahead.
            try {
                onClose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the activity is finishing, the frame has already been removed but no remove
        // transaction is committed.
        if (getFragmentManager() != null) {
            if (getActivity().isFinishing()) {
                return false;
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the common panel layout, disables its value field so it cannot be typed into,
        // then lets initPanel add the subclass's content.
        contentView = inflater.inflate(R.layout.uni_base_fragment, container, false);

        EditText ets4CannotTouch = (EditText) this.contentView.findViewById(R.id.new_word_value);
        ets4CannotTouch.setEnabled(false);
        initPanel(this.contentView);
        return contentView;
    }

    protected void initPanel(View contentView) {
    }

    /**
     * Called by close() once the panel's frame is removed.
     */
    public void onClose() throws Exception {
    }

    /**
     * Hook for subclasses whose value changed.
     */
    public void onValueChanged() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "newConfig : " + newConfig.orientation);
        // Resizes the existing frame for the new orientation's display size.
        updateLayout();
    }
}
