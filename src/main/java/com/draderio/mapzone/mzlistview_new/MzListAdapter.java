/*
 * Builds list rows as horizontal LinearLayouts with one view per CellRange of a grid row, using
 * fixed or weighted widths and a divider gap before each cell. getView reuses a recycled row when
 * its cached view count matches the row's cell count and otherwise rebuilds it, then binds every
 * cell through the subclass's bindPrimaryView and bindSecondaryView. A cache per row view, keyed
 * by list position in viewCaches, lets getCachedView find the live view of a cell. Cell text comes
 * from the CellTextProvider, and a title row is filled using the first data row's cell count.
 */
package com.draderio.mapzone.mzlistview_new;

import app.callback.ViewClickHandler;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import grid.GridAdapter;

import swipemenu.SwipeMenuLayout;

import app.celledit.CellTextProvider;
import app.ui.text.TextStyle;
import app.ui.text.TextViewFactory;
import grid.CellRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MzListAdapter extends BaseAdapter implements ListDataSource.DataLoadListener
{
	protected TextStyle cellStyle;
	protected TextStyle titleStyle;
	protected CellTextProvider textProvider;
	protected GridAdapter dataSource;
	protected Context context;
	/**
	 * Maps a list position to the cache of the row view currently showing it; getView moves an
	 * entry when a row view is recycled to another position.
	 */
	protected SparseArray<ItemViewCache> viewCaches = new SparseArray<ItemViewCache
			>();
	protected int dividerWidth;
	protected int rowHeight;
	protected int backgroundColor;
	protected int cellBackgroundColor;
	protected int cellPadding;
	private boolean wrapWithScroll = false;

	/**
	 * Holds the cell views of one row view, keyed by column, and the list position that row view
	 * shows, which stays -1 until it is first bound. Two cells in the same column share a key, so
	 * the later one replaces the earlier.
	 */
	private class ItemViewCache
	{
		private HashMap<String, View> views = new HashMap<String, View
				>();
		private int position = -1;

		public ItemViewCache(){

		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void putView(CellRange item, View view) {
			String key = keyOf(item);
			views.put(key, view);
		}

		public View getView(CellRange item) {
			String key = keyOf(item);
			return views.get(key);
		}

		private String keyOf(CellRange item) {
			return Integer.toString(item.getColumn());
		}

		public int size2() {
			return views.size();
		}
	}

	public MzListAdapter(Context context, GridAdapter dataSource, CellTextProvider tp){
		this.context = context;
		setDataSource(dataSource);
		setTextProvider(tp);

		cellStyle = new TextStyle(16, 0xFF000000, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, false);
		titleStyle = new TextStyle(16, 0xFF000000, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, false);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		backgroundColor = 0xFFCCCCCC;
		// Pixel sizes derived from dp; e.g. density 1.5 gives a divider of 1, a row height of 72
		// and padding of 9.
		dividerWidth = (int) Math.floor(1 * density);
		rowHeight = (int) Math.floor(48 * density);
		cellBackgroundColor = Color.WHITE;
		cellPadding = (int) Math.floor(6 * density);
	}

	private List<CellRange> copyList(List<CellRange> list) {
		List<CellRange> cells = new ArrayList<CellRange>();

		for (CellRange cell : list) {
			cells.add(cell.clone());
		}

		return cells;
	}

	public abstract View createView(CellRange item);

	protected TextView createCell(int row, int column, TextStyle textStyle, ViewClickHandler clickListener) {
		TextView cell = TextViewFactory.createTextView(context, textStyle);
		// Only a non-white cell color is applied; with white, the cell keeps the background
		// TextViewFactory gave it.
		if (cellBackgroundColor != Color.WHITE) {
			cell.setBackgroundColor(cellBackgroundColor);
		}

		cell.setPadding(cellPadding, 0, cellPadding, 0);
		LinearLayout.LayoutParams layoutParams = createColumnLayoutParams(row, column);
		layoutParams.setMargins(dividerWidth, 0, 0, 0);
		cell.setMaxLines(1);
		cell.setText(getCellText(row, column));
		// The column index is stored as the tag, and the title click handler in MzListView reads
		// it back as an Integer.
		cell.setTag(column);

		if (clickListener != null) {
			cell.setOnClickListener(clickListener);
		}

		cell.setLayoutParams(layoutParams);
		return cell;
	}

	public abstract void bindPrimaryView(View view, CellRange item);

	public abstract void bindSecondaryView(View view, CellRange item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewCell = convertView;
		List<CellRange> cells;
		ItemViewCache viewCache;

		try {
			cells = dataSource.getRowCells(position);

			// A fresh row is built when nothing is recycled. A recycled row is rebuilt in place
			// only when its cached view count differs from this row's cell count, e.g. 4 cached
			// views for a 5-cell row.
			if (convertView == null) {
				viewCell = buildRow(null, cells, parent);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
				if (viewCache.size2() != cells.size()) {
					viewCell = buildRow((ViewGroup) convertView, cells, parent);
				} else {
					viewCell = convertView;
				}
			}
			viewCache = (ItemViewCache) viewCell.getTag();

			bindRow(viewCell, cells);
			// Drops the mapping for the position this cache last showed (none for a new cache,
			// whose position is -1) before recording the current position.
			int lastViewPosition = viewCache.getPosition();
			viewCaches.remove(lastViewPosition);
			viewCache.setPosition(position);
			viewCaches.put(position, viewCache);

			if (wrapWithScroll) {
				SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(context);
				swipeMenuLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
				swipeMenuLayout.setViews(viewCell, getExtraView());
				viewCell = swipeMenuLayout;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewCell;
	}

	public LinearLayout.LayoutParams createItemLayoutParams(CellRange item) {
		LinearLayout.LayoutParams layoutParams;
		int width = dataSource.measureWidth(item);
		int height = dataSource.measureHeight(item);

		// A negative measured width means a weight: e.g. -2 gives width 0 and weight 2, so the
		// cell shares the leftover space. Zero or a positive value is a fixed pixel width.
		if (width >= 0) {
			layoutParams = new LinearLayout.LayoutParams(width, height);
		} else {
			int lp = -width;
			layoutParams = new LinearLayout.LayoutParams(0, height);
			layoutParams.weight = lp;
		}

		layoutParams.setMargins(this.dividerWidth, 0, 0, 0);
		return layoutParams;
	}

	protected View getCachedView(CellRange item) {
		// The lookup uses the item's row, so it finds a view only when row numbers match list
		// positions and that row is currently bound.
		ItemViewCache viewCache = viewCaches.get(item.getRow());

		if (viewCache != null) {
			return viewCache.getView(item);
		} else {
			return null;
		}
	}

	public ViewGroup buildRow(ViewGroup convertView, List<CellRange> cellList, ViewGroup par) {
		if (convertView == null) {
			convertView = new LinearLayout(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			// Right padding of one divider width closes the row after the last cell, because each
			// cell has only a left margin.
			convertView.setPadding(0, 0, dividerWidth, 0);
		} else {
			convertView.removeAllViewsInLayout();
		}

		View view;
		CellRange item;
		convertView.setBackgroundColor(backgroundColor);
		ItemViewCache itemViewCache = new ItemViewCache();

		if (cellList != null && cellList.size() > 0) {
			for (int i = 0; i < cellList.size(); ++i) {
				item = cellList.get(i);
				view = createView(item);
				view.setTag(item);

				convertView.addView(view, createItemLayoutParams(item));
				itemViewCache.putView(item, view);
			}
		}

		convertView.setTag(itemViewCache);
		return convertView;
	}

	public LinearLayout.LayoutParams createColumnLayoutParams(int row, int column) {
		LinearLayout.LayoutParams layoutParams;
		int width = dataSource.getColumnWidth(column);

		if (width >= 0) {
			layoutParams = new LinearLayout.LayoutParams(width, -1);
		} else {
			int adapterColumn = -width;
			layoutParams = new LinearLayout.LayoutParams(0, -1);
			layoutParams.weight = adapterColumn;
		}

		layoutParams.setMargins(this.dividerWidth, 0, 0, 0);
		return layoutParams;
	}

	/**
	 * Clones the cells of row 0, so callers get their own copies; an empty data source gives an
	 * empty list.
	 */
	public List<CellRange> copyItems() {
		if (dataSource.getRowNum() <= 0){
			return new ArrayList<CellRange>();
		}
		return copyList(dataSource.getRowCells(0));
	}

	public View getExtraView() {
		return null;
	}

	@Override
	public int getCount() {
		return dataSource.getRowNum();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void bindRow(View row, List<CellRange> cells) {
		if (wrapWithScroll) {
			SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) row;
			swipeMenuLayout.refreshLayout();
			row = swipeMenuLayout.getContentView();
		}
		ItemViewCache itemViewCache;
		View view;
		itemViewCache = (ItemViewCache) row.getTag();

		// Views are found by column, so the row must hold a cached view for every column in these
		// cells.
		for (CellRange item : cells) {
			view = itemViewCache.getView(item);
			view.setTag(item);
			bindPrimaryView(view, item);
			bindSecondaryView(view, item);
		}
	}

	public GridAdapter getDataSource() {
		return dataSource;
	}

	protected String getCellText(CellRange item) {
		return textProvider.getText(item);
	}

	public CellTextProvider getTextProvider() {
		return textProvider;
	}

	public double getItemHeight() {
		return dataSource.getDefaultRowHeight();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getDividerWidth() {
		return this.dividerWidth;
	}

	public String getCellText(int row, int column) {
		return textProvider.getCellText(row, column);
	}

	/**
	 * Registers this adapter as the provider's load listener; onDataLoaded responds with
	 * notifyDataSetChanged.
	 */
	public void refresh() {
		textProvider.setDataListener(this);
	}

	public void setDataSource(GridAdapter dataSource) {
		this.dataSource = dataSource;
	}

	protected void saveValue(CellRange item, String value) {
		textProvider.updateValue(item, value);
	}

	public void setTextProvider(CellTextProvider textProvider) {
		this.textProvider = textProvider;
	}

	@Override
	public void onDataLoaded() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces the layout's children with cellCount text cells for the given row. Each cell has
	 * its column tag, a divider margin and the click handler, and the row color shows through the
	 * margins as dividers.
	 */
	public void fillLayout(LinearLayout layout, int row, int cellCount, ViewClickHandler clickListener) {
		layout.removeAllViews();
		TextView textView;

		layout.setBackgroundColor(backgroundColor);
		layout.setPadding(0, 0, dividerWidth, 0);
		for (int i = 0; i < cellCount; ++i) {
			textView = createCell(row, i, cellStyle, clickListener);
			layout.addView(textView);
		}
	}

	public void fillRow(LinearLayout layout, ViewClickHandler clickListener) {
		ViewGroup.LayoutParams params;

		params = layout.getLayoutParams();
		// The height is changed on the existing params, so the layout must already have them. The
		// cell count comes from row 0, so with no rows the title stays empty.
		params.height = this.rowHeight;

		List<CellRange> cellRanges = copyItems();
		int cellCount = cellRanges.size();
		fillLayout(layout, 0, cellCount, clickListener);
	}
}
