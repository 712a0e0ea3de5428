/*
 * Rating view that draws a row of five-pointed stars and fills the first value of them in the
 * select colour. onMeasure takes the height from its spec, sizes each star to that height inside
 * the padding, computes the width from star count and margin, and rebuilds the star path. onDraw
 * reuses that path for every star. Touch moves and releases turn the x position into a value
 * through setValue, which redraws and notifies the listener on change.
 */
package com.lorvetec.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvetec.common.R;

public class MzRatingBar extends View {

    /**
     * Count of filled stars; touch keeps it within 0 to numStars, but setValue does not.
     */
    private int value;
    private int numStars;
    private int startSelectColor;
    private int startNormalColor;
    private int starMargin;
    /**
     * Star edge in pixels, set in onMeasure from the height minus vertical padding.
     */
    private int starSize;

    private Paint paint;
    private Path starPath;

    private OnRatingChangeListener selectListener;

    /**
     * count must be at least 2, since count - 1 is an integer divisor.
     */
    private Path buildStarPath(int count, float outerRadius, float innerRadius) {
        Path path = new Path();

        // just calculate each angle
        float pointAngle = 360 / count;
        float halfPointAngle = (pointAngle / 2) / 2;
        // For count 5: pointAngle is 72, halfPointAngle 18, innerAngle 45 - 9 + 18 = 54. So tips
        // sit at 18, 90, 162, 234 and 306 degrees, and inner corners at 54, 126, 198, 270 and 342,
        // midway between tips.
        float innerAngle = (360 / (count - 1)) / 2 - halfPointAngle / 2 + halfPointAngle;

        int index = 0;
        // calculate the start-point.
        double angle = (halfPointAngle + (index * pointAngle)) / 180 * Math.PI;
        double halfAngle = halfPointAngle / 180 * Math.PI;
        // Adding outerRadius * cos(halfAngle) shifts x so that the left tip at 162 degrees lands
        // on 0; y is negated because screen y grows downward, and the top tip at 90 degrees lands
        // on 0.
        float pointX = (float) (outerRadius * Math.cos(angle) + outerRadius * Math.cos(halfAngle));
        float pointY = (float) (-outerRadius * Math.sin(angle) + outerRadius);
        path.moveTo(pointX, pointY);

        // calculate other point
        while (index < count) {

            // calculate outer angle and connect
            double outerAngle = (halfPointAngle + (index * pointAngle)) / 180 * Math.PI;
            pointX = (float) (outerRadius * Math.cos(outerAngle) + outerRadius * Math.cos(halfAngle));
            pointY = (float) (-outerRadius * Math.sin(outerAngle) + outerRadius);
            path.lineTo(pointX, pointY);

            // calculate inner angle and connect
            double innerAngle1 = ((index * pointAngle) + innerAngle) / 180 * Math.PI;
            pointX = (float) (innerRadius * Math.cos(innerAngle1) + outerRadius * Math.cos(halfAngle));
            pointY = (float) (-innerRadius * Math.sin(innerAngle1) + outerRadius);
            path.lineTo(pointX, pointY);

            // increase index
            index++;
        }

        // close path
        path.close();

        return path;
    }

    /**
     * Draws all numStars in the normal colour, then overdraws the first value from the same origin
     * in the select colour; e.g. 5 stars with value 3 show three filled and two plain. save and
     * restore undo each pass's translations.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // start save canvas
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(startNormalColor);

        // draw normal start
        for (int index = 0; index < numStars; index++) {

            // draw star
            canvas.drawPath(starPath, paint);

            // move canvas
            canvas.translate(starSize + starMargin, 0);
        }

        // restore canvas
        canvas.restore();

        // start saving canvas
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(startSelectColor);

        // draw select start
        for (int index = 0; index < value; index++) {

            // draw star
            canvas.drawPath(starPath, paint);

            // move canvas
            canvas.translate(starSize + starMargin, 0);
        }

        // restore canvas
        canvas.restore();
    }

    /**
     * The width spec is ignored: with height 48, no padding, 5 stars and margin 8, the width is 5
     * * 48 + 4 * 8 = 272. The path is rebuilt on every measure so it always matches starSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        starSize = height - (getPaddingTop() + getPaddingBottom());
        int totalWidth = numStars * starSize + (numStars - 1) * starMargin + getPaddingLeft() + getPaddingRight();

        setMeasuredDimension(totalWidth, height);

        updateStarPath();
    }

    /**
     * ACTION_DOWN is not handled, but true is returned, so the view keeps getting the gesture's
     * later events.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Ceiling of the x offset over one star cell: with size 48 and margin 8, x = 60
                // gives 60 / 56 ≈ 1.07, rounded up to 2; x = 0 gives 0.
                int index = (int) Math.ceil(
                        (event.getX() - getPaddingLeft()) / (starMargin + starSize));

                // Clamps to 0 for touches left of the padding and to numStars past the last star.
                index = Math.max(0, Math.min(numStars, index));
                if (index != value) {
                    setValue(index);
                }

                break;
        }

        return true;
    }

    /**
     * Redraws and notifies only on a real change, for touch and code alike; no range check is made
     * here.
     */
    public void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            invalidate();

            if (selectListener != null) {
                selectListener.onRatingChanged(this, value);
            }
        }
    }

    public MzRatingBar(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public MzRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = getResources().getDisplayMetrics().density;

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.MzRatingBar, defStyleAttr, 0);
        // Defaults: 5 stars, value 0, margin 8 dp.
        numStars = array.getInt(R.styleable.MzRatingBar_numStars, 5);
        value = array.getInt(R.styleable.MzRatingBar_init_value, 0);

        starMargin = array.getDimensionPixelOffset(R.styleable.MzRatingBar_star_margin,
                (int) (8 * density));

        startNormalColor = array.getColor(R.styleable.MzRatingBar_start_normal_color, 0xffe4e5ea);
        startSelectColor = array.getColor(R.styleable.MzRatingBar_start_select_color, 0xfff6e65d);
        array.recycle();

        // init star painter.
        paint = new Paint();

        // set default color
        paint.setColor(startNormalColor);
        paint.setStrokeWidth(1 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * The outer radius is half the star size and the inner a quarter, e.g. 24 and 12 for a 48 px
     * star.
     */
    private void updateStarPath(){
        int cornerCount = 5;
        float outerRadius = starSize / 2.0f;
        float innerRadius = starSize * 1 / 4.0f;
        starPath = buildStarPath(cornerCount, outerRadius,innerRadius);
    }

    /*------------------------------------- 外部调用 --------------------------------------*/

    /**
     * 获取星的个数
     */
    public int getNumStars() {
        return numStars;
    }

    /**
     * 获取星的边距
     */
    public int getStarMargin() {
        return starMargin;
    }

    /**
     * 获取选中之外的星的颜色
     */
    public int getStartNormalColor() {
        return startNormalColor;
    }

    /**
     * 获取选中的星的颜色
     */
    public int getStartSelectColor() {
        return startSelectColor;
    }

    /**
     * 获取值
     */
    public int getValue() {
        return value;
    }

    /**
     * 设置星的个数
     */
    public void setNumStars(int numStars) {
        // Stored only; takes effect at the next measure and draw.
        this.numStars = numStars;
    }

    /**
     * Click listeners are dropped and onTouchEvent never calls performClick; use setSelectListen
     * for value changes.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        //do not call super
    }

    /**
     * 监听触摸时值改变
     */
    public void setSelectListen(OnRatingChangeListener l) {
        this.selectListener = l;
    }

    /**
     * 设置星的边距
     */
    public void setStarMargin(int starMargin) {
        this.starMargin = starMargin;
    }

    /**
     * 设置未选中状态的星的颜色
     */
    public void setStartNormalColor(int startNormalColor) {
        // Used from the next onDraw.
        this.startNormalColor = startNormalColor;
    }

    /**
     * 设置选中状态星的颜色
     */
    public void setStartSelectColor(int startSelectColor) {
        this.startSelectColor = startSelectColor;
    }


    public interface OnRatingChangeListener {
        /**
         * Notification that the rating has changed.
         */
        void onRatingChanged(MzRatingBar ratingBar, int rating);
    }
}
