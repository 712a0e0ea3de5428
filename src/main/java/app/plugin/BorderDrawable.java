/*
 * ShapeDrawable that sets its own paint's stroke width at construction, takes a style and color
 * later, and draws its shape with that paint unchanged.
 */
package app.plugin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class BorderDrawable extends ShapeDrawable {

    private Paint paint;

    public BorderDrawable(Shape shape, int strokeWidth) {
        super(shape);
        // getPaint returns the drawable's own paint, so these settings reach the paint that onDraw
        // receives.
        this.paint = getPaint();
        paint.setStrokeWidth(strokeWidth);
    }


    public void setStyleAndColor(Paint.Style style, int color) {
        paint.setColor(color);
        paint.setStyle(style);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // Draws the shape with the paint passed in, with no extra styling.
        shape.draw(canvas, paint);
    }
}
