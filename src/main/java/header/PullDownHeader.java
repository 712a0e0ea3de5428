package header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Header shown above a bounce layout while it is pulled down to refresh.
 */
public class PullDownHeader extends FrameLayout {

    private final int headerHeight;
    private final TextView tipText;
    private boolean refreshing;
    private float dragOffset;

    public PullDownHeader(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#eeeeee"));
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText("下拉刷新");
        addView(tipText, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void updateHeaderState(float y) {
        dragOffset = y;
        setTranslationY(y);
        if (!refreshing) {
            tipText.setText(y >= headerHeight ? "释放刷新" : "下拉刷新");
        }
    }

    public boolean startRefresh() {
        if (refreshing || dragOffset >= headerHeight) {
            refreshing = true;
            tipText.setText("正在刷新…");
            return true;
        }
        return false;
    }

    public void finishRefresh() {
        refreshing = false;
        tipText.setText("下拉刷新");
    }

    public void setParent(ViewGroup parent) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        // Hidden above the parent's top edge by its own height.
        lp.topMargin = -headerHeight;
        parent.addView(this, lp);
    }
}
