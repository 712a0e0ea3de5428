package com.lorvetec.common.view.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical strip of index letters; touching or dragging over it reports the letter under the
 * finger.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetter(String letter);

        void onTouchDown(String letter);

        void onTouchUp(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> navigators = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNavigators(List<String> navigators) {
        this.navigators = navigators == null ? new ArrayList<String>() : navigators;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (navigators.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / navigators.size();
        for (int i = 0; i < navigators.size(); i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(navigators.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (navigators.isEmpty()) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * navigators.size());
        index = Math.max(0, Math.min(navigators.size() - 1, index));
        String letter = navigators.get(index);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                choose = index;
                if (listener != null) {
                    listener.onTouchDown(letter);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetter(letter);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (listener != null) {
                    listener.onTouchUp(letter);
                }
                break;
        }
        invalidate();
        return true;
    }
}
