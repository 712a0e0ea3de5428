// Stand-in for the pull-to-refresh list library (not served by the registries here): the members the table calls.
package com.draderio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list that reports a pull (see PullToRefreshBase).
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context);
    }
}
