/*
 * Wraps one FormLayout in a scroll container with a gray rounded background whose border width
 * comes from the form, padding equal to that border, and outer margins scaled from the minimum
 * touch size. The constructor runs initView before setupFormView, and the form is given a back
 * reference to this view.
 */
package com.draderio.mapzone.mzform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.settings.AppSettings;

import app.celledit2.RoundRectDrawable;
import app.celledit2.FormLayout;

public class ScrollFormView extends ScrollView
{

	private FormLayout formView;

	public ScrollFormView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Set in initView to a twelfth of the minimum touch size, e.g. 48 gives 4 px, and reapplied as
	 * top, left and right margin on each size change.
	 */
	private int horizontalMargin;

	private void initView(Context context) {
		setBackgroundColor(Color.WHITE);
		// The context is cast to Activity, so this view can only be built from an Activity
		// context.
		horizontalMargin = AppSettings.getMinTouchSize((Activity)context) / 12;
	}

	private void setupFormView(Context context) {
		LayoutParams params;

		params = new LayoutParams(-1, -2);
		formView = new FormLayout(context);
		formView.setScrollFormView(this);

		int bgColor = 0xFFADADAD;
		float lineWidth = formView.borderWidth;
		int left = 0;
		RoundRectDrawable drawable = new RoundRectDrawable(bgColor, left, lineWidth, 0f);
		setBackgroundDrawable(drawable);

		// A negative right margin of twice the border width lets the form reach past the right
		// padding; e.g. a 2 px border gives -4.
		params.rightMargin = (int) (-formView.borderWidth * 2);
		addView(formView, params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
		int lineWidth = (int) formView.borderWidth;
		params.setMargins(horizontalMargin, horizontalMargin, horizontalMargin, 0);
		setPadding(lineWidth, lineWidth, lineWidth, 0);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public ScrollFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
		setupFormView(context);
	}

	public FormLayout getFormView() {
		return formView;
	}
}
