package viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * View lookup for the generated-style binding classes.
 */
public class AppContext {

    /**
     * Finds the view with the id among the root's descendants (not the root itself).
     *
     * @return the view, or null when the layout lacks it
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T field(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
