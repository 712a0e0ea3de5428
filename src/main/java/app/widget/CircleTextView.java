/*
 * Draws a filled, anti-aliased circle behind bold, centred 14sp text. The circle's radius follows
 * the view's size, and its colour comes from setBackgroundColor, which recolours the circle fill.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CircleTextView extends TextView {

    private Paint paint = new Paint();
    private int radius;
    private int color;

    public CircleTextView(Context context) {
        this(context, null, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw so the text paints on top of it; radius stays 0
        // until the first size change.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The circle fits the shorter side, e.g. an 80x60 view gets radius 30.
        radius = Math.min(w, h) / 2;
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the view's own background is left as is and only the circle
        // paint changes.
        this.color = color;
        paint.setColor(color);
    }
}
