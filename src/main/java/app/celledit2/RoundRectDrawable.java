/*
 * Drawable that fills and/or outlines a rectangle, inset from its bounds by a padding and rounded
 * unless the corner radius is 0. init sets the colours and creates a paint only for each colour
 * that is not transparent. draw paints the fill first, then the outline on top. setBounds must run
 * before draw, since draw uses the inset rectangle it stores.
 */
package app.celledit2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {
	private Paint fillPaint;
	private Paint strokePaint;
	private int fillColor;
	private int strokeColor;
	/**
	 * Replaced by the radius passed to init.
	 */
	private float cornerRadius = 10f;
	private RectF bounds;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	public RoundRectDrawable(int strokeColor, int fillColor, float strokeWidth,
			float radius) {
		super();
		this.init(strokeColor, fillColor, strokeWidth, radius);
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		// Creates the fill paint on first use, so a drawable built with a transparent fill can
		// gain one later.
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
		}
		fillPaint.setColor(fillColor);
	}

	public RoundRectDrawable() {
	}

	/**
	 * 设置要扣除的任意边的长度
	 * 
	 * @param padding
	 */
	public void setPadding(int padding) {
		// All four insets take the same value.
		paddingBottom = paddingLeft = paddingRight = paddingTop = padding;
	}

	public void init(int strokeColor, int fillColor, float strokeWidth,
			float radius) {
		// A left edge of -1 marks the bounds as never set.
		bounds = new RectF(-1, -1, -1, -1);

		this.strokeColor = strokeColor;
		this.fillColor = fillColor;

		if (strokeColor != Color.TRANSPARENT) {
			strokePaint = new Paint();// 画笔设置
			strokePaint.setColor(strokeColor);// 设置画笔颜色
			strokePaint.setStyle(Paint.Style.STROKE);// 设置画笔风格(空心)
			strokePaint.setStrokeWidth(strokeWidth);// 设置画笔粗细
			strokePaint.setAntiAlias(true);// 设置反锯齿
		}

		if (fillColor != Color.TRANSPARENT) {
			fillPaint = new Paint();
			fillPaint.setColor(fillColor);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setStrokeWidth(strokeWidth);
			fillPaint.setAntiAlias(true);
		}
		// 默认情况下，圆角边框的粗细，也是扣除的大小
		this.setPadding((int) strokeWidth);

		this.cornerRadius = radius;
	}

	@Override
	public void draw(Canvas canvas) {
		// Each part is drawn only when its colour is not transparent, which matches when init
		// created its paint.
		if (fillColor != Color.TRANSPARENT) {
			if (this.cornerRadius == 0) {
				canvas.drawRect(bounds, fillPaint); // 用来画方形
			} else {
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
			}
		}
		if (strokeColor != Color.TRANSPARENT) {
			if (this.cornerRadius == 0) {
				canvas.drawRect(bounds, strokePaint); // 用来画方形
			} else {
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
			}
		}
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because rounded corners and a stroke-only outline leave pixels
		// uncovered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// No paint is created for a transparent colour, so each one is checked before use.
		if (fillPaint != null) {
			fillPaint.setAlpha(alpha);
		}
		if (strokePaint != null) {
			strokePaint.setAlpha(alpha);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Each call replaces the rectangle with the new bounds minus the insets, so it can grow
		// or shrink. For example, with an inset of 2, (0,0,200,200) gives (2,2,198,198).
		bounds = new RectF(left + paddingLeft, top + paddingTop, right
				- paddingRight, bottom - paddingBottom);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (fillPaint != null) {
			fillPaint.setColorFilter(cf);
		}
		if (strokePaint != null) {
			strokePaint.setColorFilter(cf);
		}
	}
}
