/*
 * A ListView whose rows are SwipeMenuLayout views, where swiping a row left reveals its menu. Each
 * touch starts as a tap and becomes a swipe or a scroll once it moves past a slop;
 * onInterceptTouchEvent and onTouchEvent share the down point, the mode and the active row to do
 * this. Swipe events are forwarded to the active row's handleTouch, and touching another row
 * closes the open menu. This handling is on only after setAdapter receives a SwipeMenuAdapter that
 * has menu items.
 */
package swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class SwipeListView extends ListView {
	private final static int TOUCH_TAP = 0;
	private final static int TOUCH_SWIPE = 1;
	private final static int TOUCH_SCROLL = 2;

	/**
	 * These fields are static, so the slops are shared by every instance and reset each time one
	 * is constructed.
	 */
	private static int verticalSlop = 5;
	private static int horizontalSlop = 3;

	private SwipeMenuLayout activeMenu = null;
	private int activePosition = -1;
	private float downX;
	private float downY;
	private boolean swipeEnabled = false;
	private int touchMode;
	private boolean wrapContent = false;

	public SwipeListView(Context context) {
		this(context, null, 0);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateSlop();
	}

	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		try {
			if (!swipeEnabled)
				return super.onInterceptTouchEvent(ev);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Kept to tell whether the new touch lands on the row whose menu is already open.
				final int oldPos = activePosition;
				downX = ev.getX();
				downY = ev.getY();

				touchMode = TOUCH_TAP;
				activePosition = pointToPosition((int) ev.getX(),
						(int) ev.getY());

				// Position isn't a valid list item
				if (activePosition == AdapterView.INVALID_POSITION) {
					touchMode = TOUCH_SCROLL;
					return super.onInterceptTouchEvent(ev);
				}

				// Click on active menu
				if (activePosition == oldPos && activeMenu != null
						&& activeMenu.isOpen()) {
					touchMode = TOUCH_SWIPE;
					activeMenu.handleTouch(ev);
					// A touch left of the open menu is taken by the list so it can drag or close
					// the menu; a touch on the menu itself is left for its buttons.
					if (ev.getX() < activeMenu.getMenuLeft())
						return true;
					else
						return super.onInterceptTouchEvent(ev);
				}

				// Close old menu
				if (activeMenu != null && activeMenu.isOpen()) {
					activeMenu.closeMenu();
					activeMenu = null;
				}

				// Request relative menu
				final View childView = getChildAt(activePosition
						- getFirstVisiblePosition());
				if (childView != null	&& childView instanceof SwipeMenuLayout) {
					activeMenu = (SwipeMenuLayout) childView;
				}

				if (activeMenu != null)
					activeMenu.handleTouch(ev);

				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TOUCH_TAP) {
					final float absYOff = Math.abs(ev.getY() - downY);
					final float absXOff = Math.abs(ev.getX() - downX);

					// Only a clearly horizontal move is intercepted; vertical movement stays with
					// the list so it can scroll.
					if (absXOff > horizontalSlop && absXOff > absYOff) {
						touchMode = TOUCH_SWIPE;
						return true;
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onInterceptTouchEvent(ev);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			if (wrapContent) {
				// A very large AT_MOST height that still fits in a measure spec lets the list
				// measure to the full height of all its rows.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean onTouchEvent(final MotionEvent ev) {
		try {
			if (!swipeEnabled)
				return super.onTouchEvent(ev);

			switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (touchMode == TOUCH_SWIPE) {
					if (activeMenu != null) {
						activeMenu.handleTouch(ev);
						if (!activeMenu.isOpen()) {
							// Once the menu ends closed, the row is forgotten so that the next
							// touch starts fresh.
							activePosition = AdapterView.INVALID_POSITION;
							activeMenu = null;
						}
					}
					// Passing the release as a cancel stops the swipe's end from also becoming a
					// row click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TOUCH_SWIPE) {
					if (activeMenu != null) {
						activeMenu.handleTouch(ev);
					}
					return true;
				} else if (touchMode == TOUCH_TAP) {
					final float absYOff = Math.abs(ev.getY() - downY);
					final float absXOff = Math.abs(ev.getX() - downX);
					// Vertical movement past the slop hands the rest of the gesture to the list
					// for scrolling; horizontal movement past the slop makes it a swipe.
					if (absYOff > verticalSlop && absYOff > absXOff) {
						touchMode = TOUCH_SCROLL;
					} else if (absXOff > horizontalSlop && absXOff > absYOff) {
						touchMode = TOUCH_SWIPE;
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onTouchEvent(ev);
	}

	private void updateSlop() {
		float density = this.getResources().getDisplayMetrics().density;
		// Both slops are three dp truncated to whole pixels, e.g. density 2.75 gives 8.
		verticalSlop = (int) (density * 3);
		horizontalSlop = (int) (density * 3);
	}

	public void setAdapter(ListAdapter adapter) {
		try {
			// Only a SwipeMenuAdapter changes the swipe switch; any other adapter leaves the
			// previous setting in place.
			if (adapter instanceof SwipeMenuAdapter) {
				ArrayList<SwipeMenuItem> menuItems = ((SwipeMenuAdapter) adapter).getMenuItems();
				if (menuItems != null && menuItems.size()>0) {
					swipeEnabled = true;
				} else {
					swipeEnabled = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.setAdapter(adapter);
	}

	public void setWrapContent(boolean wrap) {
		this.wrapContent = wrap;
	}
}
