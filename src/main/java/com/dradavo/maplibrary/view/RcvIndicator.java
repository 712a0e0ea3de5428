package com.dradavo.maplibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;

/**
 * Horizontal scroll indicator for a RecyclerView: a track (rcvid_bgColor) with a thumb
 * (rcvid_indicatorColor) whose width and place follow the list's visible part.
 */
public class RcvIndicator extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float ratio = 1f; // 可见部分占全部内容的比例
    private float progress = 0f; // 滚动进度 0~1

    public RcvIndicator(Context context) {
        this(context, null);
    }

    public RcvIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RcvIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int bgColor = Color.parseColor("#E0E0E0");
        int indicatorColor = Color.parseColor("#3F8CFF");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RcvIndicator);
            bgColor = a.getColor(R.styleable.RcvIndicator_rcvid_bgColor, bgColor);
            indicatorColor = a.getColor(R.styleable.RcvIndicator_rcvid_indicatorColor, indicatorColor);
            a.recycle();
        }
        bgPaint.setColor(bgColor);
        indicatorPaint.setColor(indicatorColor);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                update(rv);
            }
        });
        recyclerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> update(recyclerView));
    }

    private void update(RecyclerView recyclerView) {
        int extent = recyclerView.computeHorizontalScrollExtent();
        int range = recyclerView.computeHorizontalScrollRange();
        int offset = recyclerView.computeHorizontalScrollOffset();
        if (range <= 0 || range <= extent) {
            ratio = 1f;
            progress = 0f;
        } else {
            ratio = (float) extent / range;
            progress = (float) offset / (range - extent);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        float thumbWidth = width * ratio;
        float left = (width - thumbWidth) * progress;
        rect.set(left, 0, left + thumbWidth, height);
        canvas.drawRoundRect(rect, radius, radius, indicatorPaint);
    }
}
