/*
 * Drawable that paints one bitmap at a fixed offset inside its bounds. The bitmap is shifted right
 * by a padding, and the same padding is added to the width of the bounds.
 */
package app.celledit2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class IconDrawable extends Drawable {
	private Bitmap icon;
	private float iconX;
	private float iconY;
	private Paint paint;
	private int iconPadding;

	public IconDrawable(Bitmap icon, float iconX, float iconY, int iconPadding) {
		super();
		// Because the padding is added to the x offset, the bitmap starts that far from the left
		// edge.
		this.iconX = iconX + iconPadding;
		this.iconY = iconY;
		this.iconPadding = iconPadding;
		this.icon = icon;
		paint = new Paint();// 画笔设置
		paint.setAntiAlias(true);// 设置反锯齿
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right + iconPadding, bottom);

		// Rescales the current bitmap to the requested size (before padding) and replaces it. For
		// example, bounds (0,0,24,24) with padding 16 become (0,0,40,24), and a 24x24 bitmap is
		// drawn at x=16.
		icon = Bitmap.createScaledBitmap(icon, right - left, bottom - top, true);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(icon, iconX, iconY, paint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
