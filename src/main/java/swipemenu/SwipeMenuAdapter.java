/*
 * Base adapter that wraps each row's content, made by the subclass, in a SwipeMenuLayout with a
 * horizontal menu of text buttons built from getMenuItems. The adapter registers itself as each
 * row's swipe listener and keeps one state per position in itemStates. Drags mark a row as moving,
 * and smooth open or close calls mark it as animating. The animation's final frame settles the row
 * and calls onOpened or onClosed. Button clicks go to the listener set with setMenuClickListener.
 */
package swipemenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SwipeMenuAdapter extends BaseAdapter implements
		SwipeMenuLayout.SwipeStateListener {
	public final static int ITEM_STATE_CLOSE = 0;
	public final static int ITEM_STATE_MOVE = 1;
	public final static int ITEM_STATE_OPEN = 2;
	public final static int ITEM_STATE_SMOOTH_CLOSE = 3;
	public final static int ITEM_STATE_SMOOTH_OPEN = 4;

	/**
	 * Tag on each menu button that links its item with the menu layout holding it.
	 */
	protected static class ItemHolder {
		public SwipeMenuItem item;
		public View view;

		public ItemHolder(SwipeMenuItem item, View view) {
			this.item = item;
			this.view = view;
		}
	}

	/**
	 * Keyed by row position; a position gets an entry when its row first reports a move.
	 */
	private HashMap<Integer, Integer> itemStates = new HashMap<Integer, Integer>();
	protected Context context;

	public SwipeMenuAdapter(Context context) {
		this.context = context;
	}

	protected abstract View createContentView(int position, View contentView,
			ViewGroup parent);

	protected View createMenuItem(Context context, SwipeMenuItem menuItem,
			LinearLayout parent) {
		// 24 dp of side padding, e.g. 48 px at density 2.
		final int padding = (int) (24 * context.getResources()
				.getDisplayMetrics().density);

		TextView view = new TextView(context);
		view.setText(menuItem.getText());
		view.setGravity(Gravity.CENTER);
		view.setTextColor(menuItem.getTextColor());
		view.setBackgroundColor(menuItem.getBackgroundColor());
		view.setTextSize(16);
		view.setPadding(padding, 0, padding, 0);
		view.setTag(new ItemHolder(menuItem, parent));
		// The listener is read here, so one set later does not reach buttons that were already
		// built.
		view.setOnClickListener(clickListener);
		return view;
	}

	protected View createMenuView(Context context) {
		LinearLayout menuLayout = new LinearLayout(context);
		// The same params are reused for every button, each wrapping its width and filling the
		// menu's height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		menuLayout.setLayoutParams(params);

		ArrayList<SwipeMenuItem> menuItems = getMenuItems();
		// A null item list yields an empty menu.
		if (menuItems != null) {
			for (SwipeMenuItem menuItem : menuItems) {
				menuLayout.addView(createMenuItem(context, menuItem,
						menuLayout), params);
			}
		}
		return menuLayout;
	}

	protected abstract ArrayList<SwipeMenuItem> getMenuItems();

	public long getItemId(int position) {
		return position;
	}

	public SwipeMenuLayout getView(int position, View convertView,
			ViewGroup parent) {
		SwipeMenuLayout layout = null;
		View contentView;
		View menuView;

		try {
			if (convertView == null) {
				layout = new SwipeMenuLayout(context);
				layout.setSlideListen(this);
				layout.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				// A new row gets new content, a fresh menu and this adapter as its listener.
				contentView = createContentView(position, null, layout);
				menuView = createMenuView(context);
				layout.setViews(contentView, menuView);
			} else {
				layout = (SwipeMenuLayout) convertView;
				contentView = layout.getContentView();
				View newContentView = createContentView(position, contentView,
						layout);

				// If the subclass returns a view other than the recycled one, a whole new row is
				// built around it instead of reusing the old layout.
				if (newContentView != contentView) {
					layout = new SwipeMenuLayout(context);
					layout.setSlideListen(this);
					layout.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					menuView = createMenuView(context);
					layout.setViews(newContentView, menuView);
				}
			}

			// Set on both paths so that swipe callbacks and the menu's tag carry the current
			// position, which click handlers can read through ItemHolder.view.
			layout.setPosition(position);
			layout.getMenuView().setTag(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return layout;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		try {
			// Only the values change, so every tracked position is marked closed while the keys
			// stay.
			for (Integer position : itemStates.keySet()) {
				itemStates.put(position, ITEM_STATE_CLOSE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hooks for subclasses; empty by default.
	 */
	protected void onClosed(int position) {
	}

	protected void onOpened(int position) {
	}

	public void onSmoothClose(int position, SwipeMenuLayout sender) {
		itemStates.put(position, ITEM_STATE_SMOOTH_CLOSE);
	}

	public void onSmoothOpen(int position, SwipeMenuLayout sender) {
		itemStates.put(position, ITEM_STATE_SMOOTH_OPEN);
	}

	public void onStateUpdate(int position, SwipeMenuLayout sender) {
		// The first update for an unknown position starts from closed.
		Integer itemState = itemStates.get(position);

		if (itemState == null) {
			itemStates.put(position, ITEM_STATE_CLOSE);
			itemState = ITEM_STATE_CLOSE;
		}

		switch (itemState) {
		// A drag from rest, whether closed or open, marks the row as moving; while it is moving,
		// further updates change nothing until a smooth open or close is requested.
		case ITEM_STATE_CLOSE:
			itemStates.put(position, ITEM_STATE_MOVE);
			break;
		case ITEM_STATE_OPEN:
			itemStates.put(position, ITEM_STATE_MOVE);
			break;
		case ITEM_STATE_SMOOTH_CLOSE:
			// Every animated frame calls this, and only when the close scroller reports finished
			// does the row settle and onClosed fire.
			if (sender.isCloseFinished()) {
				itemStates.put(position, ITEM_STATE_CLOSE);
				onClosed(position);
			}
			break;
		case ITEM_STATE_SMOOTH_OPEN:
			if (sender.isOpenFinished()) {
				itemStates.put(position, ITEM_STATE_OPEN);
				onOpened(position);
			}
			break;
		}
	}

	private View.OnClickListener clickListener;

	/**
	 * Told when a menu button is tapped; the button's tag is its ItemHolder, whose view (the row's
	 * menu) is tagged with the row position.
	 */
	public void setMenuClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
