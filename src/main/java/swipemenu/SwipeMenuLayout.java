/*
 * A row that holds a content view filling its width and a menu laid out just past its right edge,
 * and slides both left by an offset clamped between zero and the menu width. handleTouch turns
 * drags into offsets and, on release, opens or closes the menu. openMenu and closeMenu each
 * animate with their own Scroller, stepped by computeScroll. Each offset change and each animation
 * start is reported to the SwipeStateListener with the row's position. setViews must run before
 * measuring, layout or touches, because it creates the scrollers and adds the views.
 */
package swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SwipeMenuLayout extends LinearLayout {
	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;

	private int downX;
	private View contentView = null;
	private View menuView = null;
	private Scroller closeScroller;
	private Scroller openScroller;
	private int position;
	private int scrollStartX;

	private int state = STATE_CLOSE;
	private SwipeStateListener swipeListener;

	private void addViews() {
		// The content matches the row's size; the menu wraps its width and matches the height.
		LayoutParams contentViewParams = new LayoutParams(-1, -1);
		contentView.setLayoutParams(contentViewParams);
		addView(contentView);
		if (menuView != null) {
			LayoutParams menuViewParams = new LayoutParams(-2, -1);
			menuView.setLayoutParams(menuViewParams);
			addView(menuView);
		}
	}

	public void closeMenu() {
		if (swipeListener != null) {
			swipeListener.onSmoothClose(position, this);
		}
		state = STATE_CLOSE;
		// The current offset as a positive number: content left at -150 gives 150, the scroller
		// runs from 0 to 150, and computeScroll places the content at 150 minus that, reaching 0
		// after 350 ms.
		scrollStartX = -contentView.getLeft();
		closeScroller.startScroll(0, 0, scrollStartX, 0, 350);
		postInvalidate();
	}

	public void computeScroll() {
		// The state picks which scroller drives the frame, and postInvalidate keeps frames coming
		// until that scroller stops.
		if (state == STATE_OPEN) {
			if (openScroller.computeScrollOffset()) {
				moveContent(openScroller.getCurrX());
				postInvalidate();
			}
		} else if (closeScroller.computeScrollOffset()) {
			moveContent(scrollStartX - closeScroller.getCurrX());
			postInvalidate();
		}
	}

	public View getContentView() {
		return contentView;
	}

	public float getMenuLeft() {
		return menuView.getLeft();
	}

	public View getMenuView() {
		return menuView;
	}

	public int getMenuWidth() {
		return menuView.getWidth();
	}

	/**
	 * The row reports its content view's tag as its own.
	 */
	public Object getTag() {
		return contentView.getTag();
	}

	private void layoutViews() {
		if (contentView != null) {
			contentView.layout(0, 0, getMeasuredWidth(),
					contentView.getMeasuredHeight());
		}
		if (menuView != null) {
			// The menu starts just beyond the visible width, hidden until the content shifts; both
			// views use the content's measured height.
			menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth()
					+ menuView.getMeasuredWidth(), contentView
					.getMeasuredHeight());
		}
	}

	public boolean handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			// Positive when the finger moves left; when the menu is open, its width is added so
			// the drag starts from the open position, e.g. a 200 px menu and a 50 px move right
			// gives 150.
			int deltaX = (int) (downX - event.getX());
			if (state == STATE_OPEN) {
				deltaX += menuView.getWidth();
			}
			moveContent(deltaX);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Decide to close or open the menu
			if (downX - event.getX() > menuView.getWidth() / 2) {
				openMenu();
			} else {
				closeMenu();
				// Returns false only when the gesture ends by closing the menu.
				return false;
			}
			break;
		}
		}

		return true;
	}

	private void moveContent(int deltaX) {
		if (swipeListener != null) {
			// The listener hears each move, including animated frames, before clamping.
			swipeListener.onStateUpdate(position, this);
		}
		// Clamped so the content never slides right of its rest position or further left than the
		// menu width.
		if (deltaX > menuView.getWidth()) {
			deltaX = menuView.getWidth();
		}
		if (deltaX < 0) {
			deltaX = 0;
		}
		contentView.layout(-deltaX, contentView.getTop(), contentView
				.getWidth()
				- deltaX, getMeasuredHeight());
		menuView.layout(contentView.getWidth() - deltaX, menuView.getTop(),
				contentView.getWidth() + menuView.getWidth() - deltaX,
				menuView.getBottom());
	}

	public void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutViews();
	}

	public void openMenu() {
		state = STATE_OPEN;
		if (swipeListener != null) {
			swipeListener.onSmoothOpen(position, this);
		}
		// Starts at the current offset and moves a full menu width, e.g. from 60 to 260 for a 200
		// px menu, with moveContent clamping the end to 200.
		openScroller.startScroll(-contentView.getLeft(), 0, getMenuWidth(),
				0, 350);
		postInvalidate();
	}

	public void refreshLayout() {
		if (state == STATE_OPEN) {
			// Snaps closed without animation and without telling the listener.
			state = STATE_CLOSE;
			layoutViews();
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (menuView != null) {
			// The menu's width is measured unconstrained and its height is forced to the row's
			// height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, 0),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
							MeasureSpec.EXACTLY));
		}
	}

	public SwipeMenuLayout(Context context) {
		this(context, null, 0);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.WHITE);
	}

	public boolean isCloseFinished() {
		return closeScroller.isFinished();
	}

	public boolean isOpen() {
		return state == STATE_OPEN;
	}

	public boolean isOpenFinished() {
		return openScroller.isFinished();
	}

	public void setPosition(final int pos) {
		position = pos;
	}

	public void setSlideListen(final SwipeStateListener listener) {
		swipeListener = listener;
	}

	public void setViews(View conView, View mView) {
		contentView = conView;
		menuView = mView;
		closeScroller = new Scroller(getContext());
		openScroller = new Scroller(getContext());
		addViews();
	}

	/**
	 * Callbacks receive the row's position: smooth close and smooth open when an animation starts,
	 * and a state update on each offset change.
	 */
	public static interface SwipeStateListener {
		void onSmoothClose(int position, SwipeMenuLayout sender);

		void onSmoothOpen(int position, SwipeMenuLayout sender);

		void onStateUpdate(int position, SwipeMenuLayout sender);
	}
}
