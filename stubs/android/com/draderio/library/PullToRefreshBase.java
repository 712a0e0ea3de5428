// Stand-in for the pull-to-refresh list library (not served by the registries here): the members the table calls.
package com.draderio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a scrolling view; dragging it down from its top by a quarter of this view's height and
 * letting go calls the refresh listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private OnRefreshListener<T> refreshListener;
    private float downY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // a pull starts only where the list can't scroll further up
            downY = refreshableView.canScrollVertically(-1) ? -1 : event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (downY >= 0 && event.getY() - downY > getHeight() / 4f && refreshListener != null) {
                refreshListener.onRefresh(this);
            }
            downY = -1;
        }
        return super.dispatchTouchEvent(event);
    }
}
