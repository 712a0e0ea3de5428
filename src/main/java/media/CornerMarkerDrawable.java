/*
 * Draws a thin rectangle with thicker L-shaped marks at its four corners inside the drawable's
 * bounds. setBounds widens the given rectangle by half the inset on each side, and draw pulls
 * every edge back in by the same amount, so the frame lands on the rectangle the caller passed.
 * All sizes go through dpToPx, so the inset follows the screen density while the 30-pixel corner
 * arms do not.
 */
package media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CornerMarkerDrawable extends Drawable {

    private Context context;
    /**
     * Inset in dp; half of its pixel size is added around the bounds in setBounds and removed
     * again in draw.
     */
    private int inset = 50;
    private Paint shadowPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint cornerPaint = new Paint();

    public CornerMarkerDrawable(Context context) {
        borderPaint.setARGB(200, 50, 50, 50);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.RED);

        cornerPaint.setARGB(200, 50, 50, 50);
        cornerPaint.setStrokeWidth(7);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.RED);
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas){
        // Example: at density 2, an inset of 50 dp is 100 px, so setBounds(100,100,300,300) stores
        // (50,50,350,350) and the frame is drawn at (100,100,300,300).
        int x1 = getBounds().left;
        int y1 =getBounds().top;
        int x2 =getBounds().right;
        int y2 =getBounds().bottom;

        //边框
        canvas.drawRect(new Rect(x1 + dpToPx(context,inset)/2, y1 + dpToPx(context,inset)/2,
                x2 - dpToPx(context,inset)/2, y2 - dpToPx(context,inset)/2), borderPaint);
        //绘制左上角
        canvas.drawLine(x1 +dpToPx(context,inset)/2-3.5f,
                y1 +dpToPx(context,inset)/2, x1+dpToPx(context,inset)-8, y1 +dpToPx(context,inset)/2,cornerPaint);
        // Each corner is one horizontal and one vertical line; the horizontal line starts 3.5 px
        // past the corner, half the 7 px stroke, so the joint is filled. With the numbers above,
        // the top-left horizontal line runs from 96.5 to 142.
        canvas.drawLine(x1 +dpToPx(context,inset)/2, y1 +dpToPx(context,inset)/2,
                x1 +dpToPx(context,inset)/2, y1 +dpToPx(context,inset)/2 + 30,cornerPaint);
        //绘制右上角
        canvas.drawLine(x2 - dpToPx(context,inset)+8, y1 +dpToPx(context,inset)/2,
                x2 - dpToPx(context,inset)/2, y1 +dpToPx(context,inset)/2,cornerPaint);
        // The right-hand marks mirror the left ones: the horizontal line stops at the frame edge
        // and the vertical line carries the 3.5 px overlap.
        canvas.drawLine(x2 - dpToPx(context,inset)/2, y1 +dpToPx(context,inset)/2-3.5f,
                x2 - dpToPx(context,inset)/2, y1 + dpToPx(context,inset)/2 + 30,cornerPaint);
        //绘制左下脚
        canvas.drawLine(x1 +dpToPx(context,inset)/2-3.5f, y2 - dpToPx(context,inset)/2,
                x1 +dpToPx(context,inset)-8, y2 - dpToPx(context,inset)/2, cornerPaint);
        canvas.drawLine(x1 +dpToPx(context,inset)/2, y2 - dpToPx(context,inset)/2, x1 + dpToPx(context,inset)/2,
                y2 - dpToPx(context,inset)/2 - 30, cornerPaint);
        //绘制右下角
        canvas.drawLine(x2 - dpToPx(context,inset)+8, y2 - dpToPx(context,inset)/2,
                x2 - dpToPx(context,inset)/2, y2 - dpToPx(context,inset)/2, cornerPaint);
        canvas.drawLine(x2 - dpToPx(context,inset)/2, y2 - dpToPx(context,inset)/2 - 30,
                x2 - dpToPx(context,inset)/2, y2 - dpToPx(context,inset)/2 + 3.5f,cornerPaint);

    }

    /**
     * 将dp转为px的函数
     */
    public int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; 50 dp at density 1.5 gives 75.
        return (int) (0.5F + density * dpValue);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Default size is 100 dp, which at density 2 is 200 px.
     */
    public int getDefaultWidth() {
        return dpToPx(context,100);
    }

    public int getDefaultHeight() {
        return dpToPx(context,100);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void setBounds(Rect bounds) {
        // Only this overload widens the bounds; bounds set through the four-int setBounds reach
        // draw unchanged, and the frame then sits half an inset inside them.
        super.setBounds(new Rect(bounds.left - dpToPx(context,inset)/2, bounds.top - dpToPx(context,inset)/2,
                bounds.right + dpToPx(context,inset)/2, bounds.bottom + dpToPx(context,inset)/2));
    }
}
