/*
 * Converts size settings into pixels for the current display. It keeps two anti-aliased white
 * paints: one for text, and one for strokes whose width is one density unit. Line width and margin
 * are scaled by display density, while text size is scaled by scaled density, which also follows
 * the user's font-size preference.
 */
package app.metrics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 显示时，所有像素量纲参数的显示比例
 */
public class DisplayScale {

    private final Paint textPaint;
    private final Paint strokePaint;
    private final float density;
    private final float scaledDensity;
    private double lineWidthPx;
    private double marginPx;
    private int overlayColor = 0x88333333;

    public DisplayScale(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setStrokeWidth(density);

        // Defaults: on a display with density 2 and scaled density 2, these give 18 px text, 4 px
        // lines and a 24 px margin.
        setTextSizeSp(9);
        setLineWidth(2d);
        setMargin(12d);
    }

    public void setLineWidth(double mm) {
        // The value is multiplied by density; 2 on a density-3 display gives 6 px.
        lineWidthPx = mm * density;
    }

    public void setMargin(double mm) {
        marginPx = mm * density;
    }

    /**
     * 按sp设置文本尺寸。
     *
     * @param textSp sp
     */
    public void setTextSizeSp(int textSp) {
        // For example, 9 sp at a scaled density of 3 sets the text size to 27 px.
        textPaint.setTextSize(textSp * scaledDensity);
    }

}
