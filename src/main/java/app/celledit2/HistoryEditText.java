/*
 * Edit box for a grid cell that can show a history icon on its right and treats a release on that
 * icon as a separate tap. The padding, touch width and icon are static: they are computed once
 * from the first instance's display density and shared by all instances. setShowHistory must be
 * called before bindHistory, which stores the history key and listener and shows the icon if
 * HistoryManager has history for the key. updateHistoryIcon later adds or removes the icon as
 * history changes.
 */
package app.celledit2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.draderio.R;

import app.callback.ViewClickHandler;
import app.grid.Cell.YNState;
import app.popup.HistoryManager;

public class HistoryEditText extends EditText {
	private static Drawable historyIcon;
	/**
	 * -1 means the shared sizes have not been computed yet.
	 */
	private static int leftPadding = -1;
	private static int rightPadding = -1;
	private static int iconTouchWidth = -1;
	private View.OnClickListener historyClickListener;

	private YNState cellState = YNState.CellYNStateA;
	private boolean showHistory = false;
	private String historyKey;
	private boolean historyShown = false;

	public HistoryEditText(Context context) {
		super(context);

		// padding[left, top, right, bottom]
		if (leftPadding == -1) {
			// Uses 6 dp side padding and a 24 dp touch zone; at density 2 that is 12 px and 48 px.
			float scale = this.getResources().getDisplayMetrics().density;
			leftPadding = (int) (6 * scale);
			rightPadding = (int) (6 * scale);
			iconTouchWidth = (int) (24 * scale);

			getDrawableRight();
		}
		setPadding(leftPadding, 0, rightPadding, 0);
	}

	private Drawable getDrawableRight() {
		if (HistoryEditText.historyIcon == null) {
			// One icon is created lazily and shared: 12 dp square, with 8 dp padding, drawn 7 dp
			// down. At density 2 it is 24 px square, drawn 16 px in and 14 px down.
			float scale = this.getResources().getDisplayMetrics().density;
			int padding = (int) (8 * scale);
			Bitmap historyIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_history_icon);
			IconDrawable historyIcon = new IconDrawable(historyIconBmp, 0, 14 * scale / 2, padding);
			int bubbleSize = (int) (12 * scale);
			historyIcon.setBounds(0, 0, bubbleSize, bubbleSize);
			HistoryEditText.historyIcon = historyIcon;
		}
		return HistoryEditText.historyIcon;
	}


	public void bindHistory(String historyKey, final ViewClickHandler listener) {
		if (showHistory == true && !TextUtils.isEmpty(historyKey)) {
			this.historyKey = historyKey;
			this.historyClickListener = listener;

			this.showHistoryIcon();
		}
	}

	public void updateHistoryIcon() {
		if (showHistory == false) {
			return;
		}
		if (HistoryManager.getInstance().hasHistory(this.historyKey)) {
			// historyShown stops the same drawable from being set again on every call.
			if (historyShown == false) {
				historyShown = true;
				this.setCompoundDrawables(null, null, this.getDrawableRight(), null);
			}
		} else {
			if (historyShown == true) {
				historyShown = false;
				this.setCompoundDrawables(null, null, null, null);
			}
		}
	}
	
	/**
	 * 显示历史记录图标
	 */
	public void showHistoryIcon() {
		if (showHistory == false) {
			return;
		}
		// This method only ever adds the icon; removal happens in updateHistoryIcon.
		if (historyShown == false && HistoryManager.getInstance().hasHistory(this.historyKey)) {
			historyShown = true;
			this.setCompoundDrawables(null, null, this.getDrawableRight(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release inside the right-hand touch zone while the icon is showing counts as a history
		// tap. For example, with width 300 and a 48 px zone, x must be above 252.
		if (showHistory == true
				&& this.getCompoundDrawables()[2] != null
				&& event.getX() > this.getWidth() - iconTouchWidth
				&& event.getAction() == MotionEvent.ACTION_UP) {
			// A cancel copy is passed to the base class so the press it was tracking ends without
			// firing the normal click; the copy is recycled right after.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			historyClickListener.onClick(this);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		super.setOnClickListener(onClickListener);
	}

	public void setShowHistory(boolean showHistory) {
		this.showHistory = showHistory;
	}

	public void setState(YNState state) {
		this.cellState = state;
	}
}
