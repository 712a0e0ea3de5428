/*
 * Draws a vertical slider: a rounded track, a filled part from the thumb down to the bottom, and a
 * two-circle thumb. It turns vertical drags into an integer progress between min and max.
 * onSizeChanged builds the rectangles and places the thumb from the current progress, and onDraw
 * paints from that state. onTouchEvent starts tracking only when the press lands near the thumb,
 * then passes each move to updateProgressFromTouch. Changes made by touch go to a
 * SeekBar.OnSeekBarChangeListener with a null SeekBar argument, while setProgress moves the thumb
 * without telling the listener.
 */
package com.lorvetec.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class VerticalSeekBar extends View {
    /**
     * Pixels per dp; scales the thumb radius and widens the border one dp past the track.
     */
    private float density;
    private RectF borderRect;
    private RectF trackRect;
    private RectF progressRect;
    private int cornerRadius;
    private int centerX;
    /**
     * Vertical pixel centre of the thumb, shared by drawing, hit testing and both ways of setting
     * progress.
     */
    private int thumbY;
    private int thumbRadius;
    private int progress = 0;
    private int max;
    private int min;
    private final Paint paint;
    private final int touchSlop;
    private boolean tracking = false;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.density = getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.min = 0;
        this.max = 100;
        // A 13 dp thumb radius, e.g. 39 px at density 3.
        this.thumbRadius = (int) (13 * density);
        this.paint = new Paint();
        this.paint.setAntiAlias(true); //设置paint的是否使用抗锯齿
        this.paint.setStyle(Paint.Style.FILL); //设置paint为填充样式
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press away from the thumb leaves tracking off, so the moves that follow do not
                // change progress.
                if (isTouchOnThumb(event)) {
                    tracking = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(tracking){
                    updateProgressFromTouch(event);
                }
                break;
            // Stop is reported on every up or cancel, also when the gesture never started on the
            // thumb.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                SeekBar.OnSeekBarChangeListener listener = seekBarChangeListener;
                if (listener != null) {
                    listener.onStopTrackingTouch(null);
                }
                break;
        }
        // Returning true consumes the whole gesture, so later move and up events keep arriving
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制边框
        this.paint.setColor(0x66AAAAAA);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(borderRect, cornerRadius + density, cornerRadius + density, paint);
        // 填充
        this.paint.setColor(0x66DDDDDD);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
        // The filled part runs from the thumb centre down to the track bottom; its other edges
        // were fixed in onSizeChanged.
        progressRect.top = thumbY;
        this.paint.setColor(0xDDFFFFFF);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        // 绘制滑块
        this.paint.setColor(0x66AAAAAA);
        canvas.drawCircle(centerX, thumbY, thumbRadius, paint);
        this.paint.setColor(0xCCFFFFFF);
        // An inner circle of half the radius, drawn over the outer circle, forms the thumb.
        canvas.drawCircle(centerX, thumbY, thumbRadius/2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        // The thumb is placed from the current progress with the same mapping as setProgress;
        // progress 0 rests at the bottom of the track.
        double totalProgress = getMax() - getMin();
        // Example: min 0, max 100, progress 25, height 220, padding 10 at top and bottom gives
        // (100 - 25) / 100 * 200 + 10 = 160.
        thumbY = (int) ((totalProgress - progress) / totalProgress * (h - getPaddingTop() - getPaddingBottom()) + getPaddingTop());
        // Half the inner width, so the ends of the track are semicircles.
        cornerRadius = (w - getPaddingLeft() - getPaddingRight()) / 2;
        trackRect = new RectF(getPaddingLeft(), getPaddingTop(),w - getPaddingRight(), h - getPaddingBottom());
        // One dp larger than the track on every side, which is why onDraw adds density to its
        // corner radius.
        borderRect = new RectF(getPaddingLeft() - density, getPaddingTop() - density, w - getPaddingRight() + density, h - getPaddingBottom() + density);
        progressRect = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    /**
     * Maps the touch y inside the padded area linearly to progress, with the bottom edge as min
     * and the top edge as max; touches outside are clamped to the nearer edge.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        int y = Math.round(event.getY());
        int viewHeight = getHeight();
        int usableHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        float scale;
        if (y > viewHeight - getPaddingBottom()) {
            scale = 0;
            y = viewHeight - getPaddingBottom();
        } else if (y < getPaddingTop()) {
            scale = 1;
            y = getPaddingTop();
        } else {
            // Example: padding 10 on each side, height 220, y 60 gives (200 - 60 + 10) / 200 =
            // 0.75, so with min 0 and max 100 the progress is 75.
            scale = (float) (usableHeight - y + getPaddingTop()) / (float) usableHeight;
        }
        int newProgress = (int) (scale * (getMax() - getMin()) + getMin());
        // The thumb follows the finger and is redrawn even when the integer progress stays the
        // same; the listener hears only real changes.
        thumbY = y;
        invalidate();
        if (newProgress==progress) {
            return;
        }
        progress = newProgress;
        SeekBar.OnSeekBarChangeListener listener = seekBarChangeListener;
        if (listener != null) {
            listener.onProgressChanged(null, newProgress, false);
        }
    }

    /**
     * Accepts a press whose vertical distance from the thumb centre is less than the view width,
     * so wider bars get a larger grab area.
     */
    private boolean isTouchOnThumb(MotionEvent event){
       return Math.abs(event.getY() - thumbY) < getWidth();
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    /**
     * With min 0 this uses the same mapping as onSizeChanged. The listener is not called, and an
     * equal value leaves the thumb where it is.
     */
    public void setProgress(int progress) {
        if (progress!=this.progress) {
            this.progress = progress;
            double totalProgress = getMax() - getMin();
            double scale = (totalProgress - this.progress) / totalProgress;
            this.thumbY = (int) (scale * (getHeight() - getPaddingTop() - getPaddingBottom()) + getPaddingTop());
            invalidate();
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        this.seekBarChangeListener = l;
    }
}
