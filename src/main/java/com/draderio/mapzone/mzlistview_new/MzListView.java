/*
 * A vertical panel that stacks a title row, a one-line separator and a swipe list filling the
 * remaining height, all driven by a CellListAdapter. As a grid listener it tracks the selected
 * cell, and when the keyboard range changes it scrolls that cell's view above the keyboard, either
 * through an outer ScrollView or by jumping list positions. The constructor runs initView before
 * initLayout because the list's divider and padding use the density, offset and wrap flag that
 * initView sets. The back key closes an open edit session first.
 */
package com.draderio.mapzone.mzlistview_new;

import app.callback.ViewClickHandler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.celledit.CellListAdapter;
import app.celledit.CellTag;
import app.panel2.BasePanelFragment;
import app.panel2.EditManager;
import app.panel2.EditSession;
import grid.CellEditCallback;
import grid.CellRange;
import grid.GridListener;
import swipemenu.SwipeListView;

import com.draderio.R;

public class MzListView extends LinearLayout implements GridListener
{
	private SwipeListView listView;
	private LinearLayout titleLayout;
	private View splitLine;
	private ScrollView scrollView;
	private CellListAdapter adapter;
	private CellRange selectedItem;

	private int offset;
	private int screenHeight;
	private float density;
	private boolean wrapContent;
	private boolean showTitle;
	private int titleSplitLineColor;

	/**
	 * Title cells carry their column index as tag; clicks are forwarded only once an edit callback
	 * has been set.
	 */
	private ViewClickHandler titleListener = new ViewClickHandler() {
		@Override
		public void onClick_try(View v) {
			if (listViewListener != null) {
				int column = (Integer) v.getTag();
				listViewListener.onCellBound(v, column);
			}
		}
	};

	private CellEditCallback listViewListener;

	public MzListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private SwipeListView createListView(Context context) {
		SwipeListView listView = new SwipeListView(context);

		// Rounding up keeps the divider at least 1 px even below density 1, e.g. 0.75 gives 1.
		int dividerHeight = (int) Math.ceil(1F * density);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.uni_panel_view_bg)));
		listView.setDividerHeight(dividerHeight);

		applyListStyle(listView, wrapContent);
		return listView;
	}

	private void initView(Context context) {
		setupWindow((Activity) context);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenHeight = dm.heightPixels;
		// A 10 dp gap, e.g. 20 px at density 2, is kept between the edited cell and the keyboard
		// and is added to the list's bottom padding.
		offset = (int) (10 * density);
		titleSplitLineColor = 0xFFDDDDDD;
		wrapContent = false;
		showTitle = true;

		// 按返回键时先关闭正在进行的编辑
		setOnKeyListener(new View.OnKeyListener() {
			@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of back is acted on, and it is consumed only when an edit
				// session exists; otherwise back passes on as usual.
				if (event.getAction() == android.view.KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                	EditSession eSession = EditManager.getCurrent();
                	if (eSession != null) {
                		eSession.close();
                		return  true;
					}
				}
				return false;
            }
		});
	}

	private void setupWindow(Activity activity) {
		setBackgroundColor(Color.WHITE);
		setOrientation(VERTICAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Taking focus before descendants lets this view receive the back key. Adjust-pan keeps
		// the window size fixed, which is why ensureVisible subtracts the keyboard height from the
		// full screen height.
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void initLayout(Context context) {
		LinearLayout.LayoutParams params;

		titleLayout = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(-1, -2);
		addView(titleLayout, params);

		splitLine = new View(context);
		splitLine.setBackgroundColor(titleSplitLineColor);
		params = new LinearLayout.LayoutParams(-1, (int) (1F * density));
		addView(splitLine, params);

		listView = createListView(context);
		// Zero height with weight 1 gives the list all the height left after the title and
		// separator.
		params = new LinearLayout.LayoutParams(-1, 0);
		params.weight = 1;
		addView(listView, params);
	}

	/**
	 * setTitleVisible reads the adapter, so refresh is meant to follow setAdapter.
	 */
	private void refreshTitle() {
		setTitleVisible(showTitle ? VISIBLE : GONE);
		if (!showTitle || (adapter == null)) {
			return;
		}
		adapter.fillRow(titleLayout, titleListener);
	}

	private void applyListStyle(SwipeListView list, boolean wwc) {
		if (wwc) {
			list.setWrapContent(true);
		} else {
			int lh = BasePanelFragment.getPanelHeight(((Activity) getContext()));
			// Without wrapping, bottom padding of offset plus panel height, with clipping off,
			// lets the last rows scroll clear of the panel while still drawing behind it.
			list.setPadding(0, 0, 0, offset + lh);
			list.setClipToPadding(false);
		}
	}

	private void setTitleVisible(int visibility) {
		titleLayout.setVisibility(visibility);
		splitLine.setVisibility(visibility);

		// The separator takes the adapter's divider width and row color, replacing its initial
		// one-line height and color.
		splitLine.getLayoutParams().height = adapter.getDividerWidth();
		splitLine.setBackgroundColor(adapter.getBackgroundColor());
	}

	@Override
	public void onRangeChanged(int keyboardHeight, int cursorHint) {
		View valueView = adapter.getCachedView(selectedItem);
		if (valueView != null) {
			ensureVisible((TextView) valueView, keyboardHeight);
		}
	}

	@Override
	public void bindCell(TextView valueView, CellRange item) {
		adapter.setSelectedCell((CellTag) item);
		selectedItem = item;
		adapter.bindSecondaryView(valueView, item);
	}

	@Override
	public void onRowRemoved(int width) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		setLayoutParams(params);
	}

	@Override
	public void onCellSelected(CellTag cell) {
	}

	@Override
	public void onCellDeselected(CellTag cell) {
		adapter.refreshText(cell);
	}

	public void ensureVisible(TextView valueView, int keyboardHeight) {
		if (valueView == null) {
			return;
		}

		int[] xy = new int[2];
		// Example: a 1920 px screen, an 800 px keyboard and an offset of 20 give a limit of 1100,
		// so a view whose bottom is at 1300 is scrolled by 200.
		int overHeight = screenHeight - keyboardHeight - offset;

		valueView.getLocationOnScreen(xy);
		// Adds the view's height to its top on screen to get its bottom edge.
		xy[1] += valueView.getBottom() - valueView.getTop();
		boolean needEnsureVisible = xy[1] > overHeight;

		if (needEnsureVisible) {
			if (scrollView != null) {
				scrollView.scrollBy(0, xy[1] - overHeight);
			} else {
				scrollToPosition(xy[1] - overHeight);
			}
		}
	}

	public void refresh() {
		refreshTitle();

		if (adapter != null) {
			adapter.refresh();
		}
	}

	public String getItemText(CellRange item) {
		return adapter.getCellText(item);
	}

	public void deleteItem(CellRange item) {
		adapter.refreshCell(item);
	}

	// 滚动
	public void scrollToPosition(double scrollHeight) {
		// Converts the pixel overshoot to whole rows, rounding up, counted from the first visible
		// row; e.g. 200 px with 96 px rows gives 3.
		int position = (int) Math.ceil(scrollHeight / adapter.getItemHeight()) + listView.getFirstVisiblePosition();
		listView.setSelectionFromTop(position, 0);
	}

	public void setAdapter(CellListAdapter adapter) {
		this.adapter = adapter;
		adapter.setListener(this);
		listView.setAdapter(adapter);
		// Passing the stored edit callback here too means setListViewListen works whether it is
		// called before or after setAdapter.
		this.adapter.setValidator(listViewListener);
	}

	public void setItemValue(CellRange item, String value) {
		adapter.saveValue(item, value);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public void setSplitLine(View splitLine) {
		this.splitLine = splitLine;
	}

	public void setTitleListen(ViewClickHandler titleListen) {
		this.titleListener = titleListen;
	}

	public void setListViewListen(CellEditCallback listViewListen) {
		listViewListener = listViewListen;
		if (adapter != null) {
			adapter.setValidator(listViewListen);
		}
	}

	public void setTitleSplitLineColor(int titleSplitLineColor) {
		this.titleSplitLineColor = titleSplitLineColor;
	}

	public MzListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
		initLayout(context);
	}

	private void setCustomScrollView(boolean wrapContent) {
		applyListStyle(listView, wrapContent);
	}
}
