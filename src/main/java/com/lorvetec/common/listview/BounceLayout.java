package com.lorvetec.common.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import bounce.BounceCallback;
import bounce.BounceHelper;
import bounce.ForwardingHelper;
import footer.BaseFooter;
import header.PullDownHeader;

/**
 * Lets its scrolling child be pulled past its top (refresh header) or bottom (load-more footer)
 * and springs back on release.
 */
public class BounceLayout extends FrameLayout {

    private ForwardingHelper forwardingHelper;
    private BounceHelper bounceHelper;
    private View bounceView;
    private BounceCallback callback;
    private PullDownHeader header;
    private BaseFooter footer;
    private float lastX;
    private float lastY;
    private float offset;

    public BounceLayout(Context context) {
        super(context);
    }

    public BounceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventForwardingHelper(ForwardingHelper helper) {
        this.forwardingHelper = helper;
    }

    public void attachBounceView(BounceHelper helper, View view) {
        this.bounceHelper = helper;
        this.bounceView = view;
    }

    public void setBounceCallBack(BounceCallback callback) {
        this.callback = callback;
    }

    /**
     * A null header removes the current one.
     */
    public void setHeader(PullDownHeader header, FrameLayout parent) {
        if (this.header != null && this.header.getParent() instanceof FrameLayout) {
            ((FrameLayout) this.header.getParent()).removeView(this.header);
        }
        this.header = header;
        if (header != null && parent != null) {
            header.setParent(parent);
        }
    }

    /**
     * A null footer removes the current one.
     */
    public void setFooter(BaseFooter footer, FrameLayout parent) {
        if (this.footer != null && this.footer.getParent() instanceof FrameLayout) {
            ((FrameLayout) this.footer.getParent()).removeView(this.footer);
        }
        this.footer = footer;
        if (footer != null && parent != null) {
            footer.setParent(parent);
        }
    }

    /**
     * The refresh or load has finished: the header and footer can be pulled again.
     */
    public void setLoadingCompleted() {
        if (header != null) {
            header.finishRefresh();
        }
        if (footer != null) {
            footer.finishLoading();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (bounceView == null || bounceHelper == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                if (forwardingHelper != null && !forwardingHelper.shouldForward(ev.getX(), ev.getY(), dx, dy)) {
                    return false;
                }
                boolean pull = (dy > 0 && header != null && bounceHelper.canPullDown(bounceView))
                        || (dy < 0 && footer != null && bounceHelper.canPullUp(bounceView));
                if (pull) {
                    lastY = ev.getY();
                }
                return pull;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the pull feels resistant.
                offset += (event.getY() - lastY) / 2;
                lastY = event.getY();
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset > 0 && header != null && header.startRefresh() && callback != null) {
                    callback.startRefresh();
                } else if (offset < 0 && footer != null && footer.startLoading() && callback != null) {
                    callback.startLoadingMore();
                }
                offset = 0;
                moveTo(0);
                return true;
        }
        return true;
    }

    private void moveTo(float y) {
        if (bounceView != null) {
            bounceView.setTranslationY(y);
        }
        if (header != null && y >= 0) {
            header.updateHeaderState(y);
        }
        if (footer != null && y <= 0) {
            footer.updateFooterState(y);
        }
    }
}
