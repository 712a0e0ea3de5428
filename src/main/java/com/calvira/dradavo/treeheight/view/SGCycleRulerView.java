/*
 * Draws a touch-driven half-circle protractor and reports the angle the user points at. onDraw
 * reads the view size, stores the radius and dial center in fields, then draws ticks, labels and
 * the pointer on a canvas translated to that center. updateAngle reads those same fields, so
 * touches map correctly only after a first draw. Down and move events go through updateAngle,
 * which stores the pointer relative to the center, updates the angle, notifies the listener and
 * requests a redraw. After the canvas is restored, drawLabel prints the current angle inside a
 * filled circle.
 */
package com.calvira.dradavo.treeheight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class SGCycleRulerView extends View {
    public float lineWidth;
    public float circleRadius;
    public float labelTextSize;
    private int width;
    private int height;
    /**
     * Half the view width, set in onDraw; tick outer ends and the pointer length both use it.
     */
    private float radius;
    /**
     * Gap between the dial center and the view bottom, (height - radius) / 2, which centers the
     * half circle vertically; e.g. height 800 and width 600 give radius 300, offset 250 and center
     * y 550.
     */
    private float baseOffset;
    /**
     * Last angle in whole degrees: 0 at the left end of the dial, 90 straight up and 180 at the
     * right end.
     */
    private int angle;
    /**
     * Pointer tip relative to the dial center; it stays null until the first touch, so no pointer
     * line is drawn before then.
     */
    private CyclePoint pointer;
    private float tickLength;
    private float textSize;
    private OnAngleChangeListener listener;

    public SGCycleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context);
    }

    // 依据触摸点计算指针的位置和实际角度
    private void updateAngle(CyclePoint pointer) {
        // This center matches the translation in onDraw, so the stored pointer can be drawn
        // directly on the translated canvas.
        float centerX = width / 2f;
        float centerY = height - baseOffset;
        //只能在上方半圆操作
        if (pointer.getY() > centerY) {
            // Touches below the center are moved onto the center line, which keeps the angle
            // between 0 and 180; the point passed in is changed in place.
            pointer.setY(centerY);
        }
        float x = pointer.getX() - centerX;
        float y = pointer.getY() - centerY;
        double len = Math.sqrt(x * x + y * y);
        // Scaling the offset by radius / len puts the tip on the rim whatever the touch distance;
        // e.g. offset (-30, -40) has len 50 and becomes (-0.6r, -0.8r).
        this.pointer = new CyclePoint((float) (x / len * radius), (float) (y / len * radius));
        // y is at most 0 here, so a touch left of center gives y/x >= 0 and atan yields 0 to 90;
        // e.g. (-100, -100) gives 45. At x = 0 the float division gives negative infinity, atan
        // yields -90, and the step below turns it into 90.
        angle = (int) Math.round(Math.atan(y / x) / Math.PI * 180);
        // 如果在一四象限，要加上180°
        if (x >= 0) {
            // On the right y/x <= 0, so atan yields -90 to 0, and adding 180 maps that to 90 to
            // 180; e.g. (100, -100) gives -45 + 180 = 135.
            angle += 180;
        }
        // 通知外部角度改变
        if (listener != null) {
            listener.onAngleChanged(angle);
        }
        invalidate();
    }

    /**
     * Works in untranslated view coordinates, so it must run after canvas.restore(). Besides the
     * label it draws two dashed vertical guides 100 px either side of the middle.
     */
    private void drawLabel(Canvas canvas) {
        Paint mLabelpaint = new Paint();
        mLabelpaint.setAntiAlias(true);
        mLabelpaint.setColor(Color.RED);//应用红色
        mLabelpaint.setTextSize(labelTextSize);
        // The measured width centers the text horizontally; the bounds below give its height for
        // vertical centering.
        float length = mLabelpaint.measureText(angle + "°");

        Rect bounds = new Rect();
        mLabelpaint.getTextBounds(angle + "°", 0, (angle + "°").length(), bounds);

        Paint mCirclePaint = new Paint();
        mCirclePaint.setColor(0x663C9EFC);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);

        Paint mlinePaint = new Paint();
        mlinePaint.setAntiAlias(true);
        mlinePaint.setColor(0x663C9EFC);
        mlinePaint.setStrokeWidth(4);
        mlinePaint.setPathEffect(new DashPathEffect(new float[]{15, 15}, 0));
        // width / 2 and height * 3 / 5 use integer division, so the circle center is rounded down
        // to whole pixels.
        canvas.drawCircle(width / 2, height * 3 / 5, circleRadius, mCirclePaint);
        canvas.drawLine(width / 2 - 100, 100, width / 2 - 100, height - 60, mlinePaint);
        canvas.drawLine(width / 2 + 100, 100, width / 2 + 100, height - 60, mlinePaint);
        // Lowering the baseline by half the text height sets the digits roughly on the circle's
        // center.
        canvas.drawText(angle + "°", width / 2 - length / 2, height * 3 / 5 + bounds.height() / 2, mLabelpaint);
    }

    // 极坐标转Point
    private CyclePoint polarToPoint(float r, double angle) {
        // Converts degrees to radians. The result has x positive to the right and y positive
        // downward, so callers negate it to place the point on the upper half with 0 degrees at
        // the left.
        double rad = angle / 180 * Math.PI;
        float x1 = (float) (r * Math.cos(rad));
        float y1 = (float) (r * Math.sin(rad));
        return new CyclePoint(x1, y1);
    }

    // 创建一段与文字方向一致的路径，从左端点到右端点
    private Path createTextPath(String s, Paint paint, double angle, float r) {
        // 构造一条和要写的文字位于同一直线的路径
        float leftX, leftY;
        // 角度从y轴开始测量
        double diff = Math.abs(90 - angle);
        //文字宽度
        double length = paint.measureText(s);
        //畫斜直线 分成X,Y方向
        float height = Math.abs((float) (length * Math.sin(diff / 180 * Math.PI)));
        // The text width is split along the tangent with diff = |90 - angle|; e.g. at angle 30,
        // diff 60 gives wigth 0.5·length and height 0.87·length, a slope of about 60 degrees,
        // which matches the dial's tangent there.
        float wigth = Math.abs((float) (length * Math.cos(diff / 180 * Math.PI)));
        // Midpoint of the path. The ends are placed around its negated coordinates, the same
        // negation the ticks use, so the text is centered on this point.
        CyclePoint center = polarToPoint(r, angle);
        // 为了使文字区域居中，左右点要偏移一些
        CyclePoint left = new CyclePoint();
        CyclePoint right = new CyclePoint();
        // 考虑到不同的旋转角度，原点在文字的上方或下方，这里分开处理
        if (angle < 90) {
            leftX = -center.getX() + wigth / 2;
            leftY = -center.getY() - height / 2;
            right.setX(leftX);
            right.setY(leftY);
            leftX = -center.getX() - wigth / 2;
            leftY = -center.getY() + height / 2;
            left.setX(leftX);
            left.setY(leftY);
        } else {
            leftX = -center.getX() + wigth / 2;
            leftY = -center.getY() + height / 2;
            right.setX(leftX);
            right.setY(leftY);
            leftX = -center.getX() - wigth / 2;
            leftY = -center.getY() - height / 2;
            left.setX(leftX);
            left.setY(leftY);
        }
        // The path is exactly as long as the measured text, so drawTextOnPath with zero offsets
        // fills it from the left end.
        Path p = new Path();
        p.moveTo(left.getX(), left.getY());
        p.lineTo(right.getX(), right.getY());
        return p;
    }

    /**
     * Converts fixed dp sizes to pixels using the default display's metrics, so ticks, text and
     * the label circle keep their physical size across densities.
     */
    private void initDimens(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        circleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, metrics);
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The size is read on every draw, so the dial follows layout changes; updateAngle depends
        // on these fields.
        width = getWidth();
        height = getHeight();
        //半圆的半径
        radius = width / 2f;
        // 大于半圆的最小矩形的偏移量，便于计算表盘中心点的位置
        baseOffset = (height - radius) / 2;

        // 先画一个透明的半圆，操作区域就是这里
        Paint oPaint = new Paint();
        oPaint.setColor(Color.TRANSPARENT);
        // 允许反锯齿
        oPaint.setAntiAlias(true);
        // 绘制方式：填充
        oPaint.setStyle(Paint.Style.FILL);
        // Bounding square of the dial: top baseOffset plus width equals center y plus radius, so
        // this transparent half disc covers exactly the touch area above the center.
        RectF f = new RectF(0, baseOffset, width, width + baseOffset);
        canvas.drawArc(f, 180, 180, true, oPaint);
        // 操作点与角度的关系都基于圆心
        canvas.save();
        canvas.translate(width / 2, height - baseOffset);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.RED);
        textPaint.setStrokeWidth(3);

        float w = 0;
        String label;
        // Each tick runs inward from the rim. Most are half tickLength long; odd multiples of 5
        // are three quarters long; multiples of 10 are full length and labelled. E.g. 7, 45 and 30
        // give 0.5, 0.75 and 1.0 tickLength.
        for (int i = 1; i < 180; i++) {

            CyclePoint start = polarToPoint(radius, i);
            float startX = start.getX();
            float startY = start.getY();
            // 画一条刻度，5的倍数要长一些，整除10的要标注角度
            w = radius - tickLength / 2;
            if (i % 5 == 0) {
                if (i % 2 == 0) {
                    label = String.valueOf(i);
                    // Labels sit 1.25 text sizes inside the inner ends of the long ticks, along a
                    // path tangent to the dial.
                    canvas.drawTextOnPath(label, createTextPath(label, textPaint, i, radius - tickLength - textSize * 5 / 4), 0, 0, textPaint);
                    w = radius - tickLength;
                } else {
                    w = radius - tickLength * 3 / 4;
                }
            }

            CyclePoint end = polarToPoint(w, i);
            float endX = end.getX();
            float endY = end.getY();

            // Both ends are negated so that degree i is measured from the left end over the top,
            // matching updateAngle.
            canvas.drawLine(-endX, -endY, -startX, -startY, paint);
        }
        Paint mCirclePaint_white = new Paint();
        mCirclePaint_white.setAntiAlias(true);
        mCirclePaint_white.setColor(Color.BLACK);
        mCirclePaint_white.setStrokeWidth(1);
        mCirclePaint_white.setStyle(Paint.Style.STROKE);
        // Since baseOffset * 2 = height - radius, this rectangle spans -radius to radius on both
        // axes. The outline is therefore the dial's half circle, closed through the center because
        // useCenter is true.
        RectF uuu = new RectF();
        uuu.left = -width / 2f;
        uuu.top = baseOffset * 2 - height;
        uuu.right = width / 2f;
        uuu.bottom = height - baseOffset * 2;
        canvas.drawArc(uuu, 180, 180, true, mCirclePaint_white);

        //画下方误差平分线
        canvas.drawLine(0, 0, 0, -tickLength, paint);

        if (pointer != null) {
            canvas.drawLine(0, 0, pointer.getX(), pointer.getY(), paint);
        }
        // 干完这票大活，要重置坐标系
        canvas.restore();
        drawLabel(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move events update the angle; up and cancel go to onTouchUp. Returning true for
        // every event keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(new CyclePoint(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(new CyclePoint(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(new CyclePoint(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(new CyclePoint(event.getX(), event.getY()));
                break;
        }
        return true;
    }

    // 接到Down事件要做的事
    private void onTouchDown(CyclePoint point) {
        updateAngle(point);
    }

    // 接到Up事件要做的事
    private void onTouchUp(CyclePoint point) {
    }

    // 接到Move事件要做的事
    private void onTouchMove(CyclePoint point) {
        updateAngle(point);
    }

    /**
     * Returns the angle from the last touch, or 0 before any touch.
     */
    public int getKedu() {
        return this.angle;
    }

    // 关于角度发生变化的事件处理
    public interface OnAngleChangeListener {
        /**
         * Called with the new angle after each down or move event; this view ignores the returned
         * int.
         */
        int onAngleChanged(int angle);
    }

    // 内部类，用于处理坐标关系
    private static class CyclePoint {
        private float x;
        private float y;

        public CyclePoint() {

        }

        public CyclePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "[x:" + x + ", y:" + y + "]";
        }

    }

    /**
     * Holds a single angle listener, replacing any earlier one; null stops notifications.
     */
    public void setOnBackClickListener(OnAngleChangeListener listener) {
        this.listener = listener;
    }


}
