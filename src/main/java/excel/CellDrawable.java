package excel;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of one grid cell: a fill colour, the grid border shared by all cells (setBorder) and,
 * when selected, a highlight frame inside the border.
 */
public class CellDrawable extends Drawable {
    private static int borderColor = 0xFFCCCCCC;
    private static int borderWidth = 1;
    private static final int SELECTED_COLOR = 0xFF2196F3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor;
    private boolean selected;

    public CellDrawable(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Sets the border colour and width (px) of every cell drawn afterwards.
     */
    public static void setBorder(int color, int width) {
        borderColor = color;
        borderWidth = width;
    }

    public void setFillColor(int color) {
        if (fillColor != color) {
            fillColor = color;
            invalidateSelf();
        }
    }

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            invalidateSelf();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawRect(b, paint);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            float half = borderWidth / 2f;
            canvas.drawRect(b.left + half, b.top + half, b.right - half, b.bottom - half, paint);
        }
        if (selected) {
            int w = Math.max(2, borderWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(w);
            paint.setColor(SELECTED_COLOR);
            float inset = borderWidth + w / 2f;
            canvas.drawRect(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
