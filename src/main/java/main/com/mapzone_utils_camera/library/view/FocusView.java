/*
 * Draws a square camera focus frame. Its side is the smaller of a third of the screen width and
 * 200 dp. onMeasure forces the view to that square size and fills in the centre and half-side that
 * onDraw reads, so drawing depends on measuring having run first. onDraw strokes a square inset by
 * 2 px, then four short ticks pointing inward from the middle of each edge. Each tick is a tenth
 * of the side long.
 */
package main.com.mapzone_utils_camera.library.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.adjunct.PhotoConfig;

public class FocusView extends View {
    private Paint paint;
    private int centerX;
    private int centerY;
    private int size;
    private int halfSide;

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float density = dm.density;
        // Example: a 1080 px wide screen at density 3 gives min(360, 600) = 360 px per side.
        size = (int) Math.min(PhotoConfig.getScreenWidth(context) / 3, (density * 200));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xEE16AE16);
        // The 4 px stroke is centred on the shape's edges, which is why the frame and the ticks
        // start 2 px inside the bounds.
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 360 px side this draws from 2 to 358 on both axes (centre 180, half-side 178).
        canvas.drawRect(centerX - halfSide, centerY - halfSide, centerX + halfSide, centerY + halfSide, paint);
        // Left tick from x=2 to size/10 at mid-height; with a 360 px side it ends at x=36. The
        // next three lines mirror it on the right, top and bottom edges.
        canvas.drawLine(2, getHeight() / 2, size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() - 2, getHeight() / 2, getWidth() - size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, 2, getWidth() / 2, size / 10, paint);
        canvas.drawLine(getWidth() / 2, getHeight() - 2, getWidth() / 2, getHeight() - size / 10, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Computed from size rather than the measure specs, because setMeasuredDimension below
        // ignores the parent's constraints.
        centerX = (int) (size / 2d);
        centerY = (int) (size / 2d);
        // Half the side minus 2 px keeps the stroked rectangle fully inside the view.
        halfSide = (int) (size / 2d) - 2;
        setMeasuredDimension(size, size);
    }
}
