package footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Footer shown under a bounce layout while it is pulled up to load more.
 */
public abstract class BaseFooter extends FrameLayout {

    /**
     * Whether the footer follows the drag offset.
     */
    protected boolean translateOnDrag = true;

    public BaseFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract boolean isLoading();

    public abstract int getFooterHeight();

    public abstract boolean startLoading();

    /**
     * The load has finished: the footer goes back to pull-to-load.
     */
    public abstract void finishLoading();

    public abstract void updateFooterState(float y);

    public abstract void setParent(ViewGroup parent);
}
