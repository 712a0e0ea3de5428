/*
 * Wraps a view's context in the Material theme overlay taken from its attributes or default style,
 * then reapplies any theme set directly on the view, so that theme takes precedence over the
 * overlay.
 */
package app.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlays {
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

    private static int readThemeId(Context context, AttributeSet attributeSet) {
        TypedArray obtain = context.obtainStyledAttributes(attributeSet, themeAttrs);
        // android:theme wins over the app theme attribute; 0 means neither is set.
        int resourceId = obtain.getResourceId(0, 0);
        int resourceId2 = obtain.getResourceId(1, 0);
        obtain.recycle();
        if (resourceId != 0) {
            return resourceId;
        }
        return resourceId2;
    }

    private static int readOverlayId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        // 0 when neither the attributes nor the default style give an overlay.
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context wrapContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int readOverlayId = readOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
        // only wrap when an overlay is set and not already applied
        boolean alreadyApplied = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == readOverlayId;
        if (readOverlayId == 0 || alreadyApplied) {
            return context;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, readOverlayId);
        int readThemeId = readThemeId(context, attributeSet);
        if (readThemeId != 0) {
            // applyStyle with force set to true lets the view's theme override values that the
            // overlay set.
            wrapper.getTheme().applyStyle(readThemeId, true);
        }
        return wrapper;
    }
}
