package bounce;

import android.view.View;

/**
 * Tells whether the bounced view has reached its top or bottom edge, so the drag can pull it.
 */
public class BounceHelper {

    public boolean canPullDown(View view) {
        return !view.canScrollVertically(-1);
    }

    public boolean canPullUp(View view) {
        return !view.canScrollVertically(1);
    }
}
