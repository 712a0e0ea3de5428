/*
 * Declares an abstract base for expandable-list adapters that also handle menu item clicks. It
 * carries fixed margin and padding values and a dash tag string for child rows. MZListview's row
 * adapter extends it and supplies the group views.
 */
package com.draderio.mapzone.widget.listview;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.widget.BaseExpandableListAdapter;

public interface ListViewListener {
	@SuppressLint("NewApi")
	public abstract class ExpandableAdapter extends BaseExpandableListAdapter implements MenuItem.OnMenuItemClickListener {

		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_BOTTOM = 0;

		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_LEFT = 30;

		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_RIGHT = 20;

		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_TOP = 0;

		public static final int CHILD_ACTION_TEXTVIEW_PADDING_BOTTOM = 0;

		public static final int CHILD_ACTION_TEXTVIEW_PADDING_LEFT = 20;

		public static final int CHILD_ACTION_TEXTVIEW_PADDING_RIGHT = 20;

		public static final int CHILD_ACTION_TEXTVIEW_PADDING_TOP = 0;

		public static final int CHILD_LAYOUT_PADDING_BOTTOM = 10;

		public static final int CHILD_LAYOUT_PADDING_LEFT = 30;

		public static final int CHILD_LAYOUT_PADDING_RIGHT = 0;

		public static final int CHILD_LAYOUT_PADDING_TOP = 10;

		public static final String TAG_XIAN = "-";

	}
}
