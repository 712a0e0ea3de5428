/*
 * Paints soft shadows by filling shapes with gradients of one shadow color at three alpha levels.
 * Arc shadows use a radial gradient over a pie slice; straight edges use a vertical linear
 * gradient over a rectangle. Both draw methods change the caller's RectF in place and apply the
 * caller's Matrix inside a save/restore pair. The gradient color and stop arrays are static and
 * are refilled on every call, so all instances share them and draws must not run on more than one
 * thread at once.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * 画椭圆区域阴影的工具
 */
public class ShadowPainter {


    private static final int[] radialColors = new int[4];
    /**
     * Stops 1 and 2 are rewritten on each arc draw from the current radius and length; stop 0
     * stays at the centre.
     */
    private static final float[] radialStops = {0, 0, 0.5f, 1};
    private final Path arcPath;
    private final Paint clipPaint;
    private final Paint fillPaint;
    private final Paint radialPaint;
    private final Paint linearPaint;

    /**
     * Shadow color at alpha 0, 68 and 20 respectively; setShadowColor sets all three.
     */
    private int darkColor;
    private int midColor;
    private int lightColor;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor) {
        arcPath = new Path();

        clipPaint = new Paint();

        fillPaint = new Paint();

        setShadowColor(shadowColor);

        // Transparent, so drawing the wedge path with this paint leaves nothing visible.
        clipPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        // Copies the dither flag and fill style of the radial paint.
        linearPaint = new Paint(radialPaint);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * 扇形阴影：从中心往外辐射渐变。
     * <p/>
     * sweepAngle不为负时只画扇形外围的一圈，并会把传入的bounds向外扩大length。
     */
    public void drawArcShadow(Canvas canvas, Matrix rotator, RectF bounds, int length, float startAngle, float sweepAngle) {
        // A negative sweep skips building and clipping the wedge, leaves bounds unexpanded, and
        // reverses the gradient order.
        boolean isInverted = sweepAngle < 0;

        Path arc = this.arcPath;

        if (isInverted) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = darkColor;
            radialColors[2] = lightColor;
            radialColors[3] = midColor;
        } else {
            // Reuses one Path, building a closed pie wedge from the centre along the arc.
            arc.rewind();
            arc.moveTo(bounds.centerX(), bounds.centerY());
            arc.arcTo(bounds, startAngle, sweepAngle);
            arc.close();
            // Grows the bounds by length on every side, so the gradient band lies outside the
            // original arc.
            bounds.inset(-length, -length);

            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = midColor;
            radialColors[2] = lightColor;
            radialColors[3] = darkColor;
        }

        float radius = bounds.width() / 2;

        // A zero or negative width returns before the stop computation, which would otherwise
        // divide by zero.
        if (radius <= 0) {
            return;
        }

        // Expanded width 200 gives radius 100; with length 20, stop = 0.8 and stops[2] = 0.9. The
        // inner 0.8 is the original wedge, and the band fades from midColor through lightColor at
        // 0.9 to darkColor at the rim.
        float stop = (radius - length) / radius;

        radialStops[1] = stop;
        radialStops[2] = stop + (1 - stop) / 2;

        RadialGradient gradient = new RadialGradient(bounds.centerX(), bounds.centerY(),
                radius, radialColors, radialStops, Shader.TileMode.CLAMP);

        radialPaint.setShader(gradient);

        canvas.save();
        canvas.concat(rotator);
        // Squashes y by height/width, so the circular gradient becomes an ellipse. Bounds of 200 ×
        // 100 scale y by 0.5.
        canvas.scale(1, bounds.height() / bounds.width());

        if (!isInverted) {
            // Excludes the wedge from the clip, so only the outer band receives the gradient.
            canvas.clipPath(arc, Region.Op.DIFFERENCE);
            canvas.drawPath(arc, clipPaint);
        }

        // useCenter = true fills a pie slice, which the gradient and clip then shade.
        canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = {0, 0.5f, 1};

    /**
     * 线性阴影：垂直方向渐变。
     * <p/>
     * 会把传入的bounds向上扩展length。
     */
    public void drawLinearShadow(Canvas canvas, Matrix rotator, RectF bounds, int length) {
        // Together with the offset below, this moves only the top edge up by length. Top 50,
        // bottom 100 and length 10 become top 40, bottom 100.
        bounds.bottom += length;
        bounds.offset(0, 0 - length);

        // Darkest alpha at the outer top edge, lightColor at the middle, and midColor at the
        // bottom next to the shape.
        linearColors[0] = darkColor;
        linearColors[1] = lightColor;
        linearColors[2] = midColor;

        linearPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(rotator);
        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    public void setShadowColor(int shadowColor) {
        // alpha = 256 * 0.267 = 68
        // alpha = 256 * 0.078 = 20
        midColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        lightColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        // Alpha 0 makes darkColor fully transparent.
        darkColor = ColorUtils.setAlphaComponent(shadowColor, 0);

        // The fill paint uses the 68-alpha color.
        fillPaint.setColor(midColor);
    }
}
