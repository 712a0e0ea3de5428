/*
 * Draws a rotating crosshair bitmap beside a fixed column of degree labels. setAngleAndDegree
 * stores the rotation and the center label value, then requests a redraw. onDraw draws the labels
 * first in unrotated coordinates. It then rotates the canvas about the view center, so the bitmap
 * and its rounded angle text turn together.
 */
package com.calvira.dradavo.treeheight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvira.R;

/**
 * 灵敏度定标器
 */
public class SGGSensitiveView extends ImageView {

    private Bitmap bitmap;
    private double angle;
    private Paint centerPaint;
    private Paint sidePaint;

    private int degree = 0;

    public SGGSensitiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable is cast directly, so it must be a BitmapDrawable; it is loaded once and
        // reused for every draw.
        bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.sg_img_cross)).getBitmap();
        initPaints();
    }

    //绘制边上的分度值
    private void drawScale(Canvas canvas, Rect rect) {
        //每一个数字间隔距离
        int scale_length = rect.height() / 6;
        //绘制边上的比例尺
        canvas.drawText((degree + 2) + "°", 25, rect.height() / 2 - 2 * scale_length, sidePaint);
        // Labels are one sixth of the height apart around the vertical middle; e.g. height 600
        // puts degree+2 at y 100, degree+1 at 200, degree at 300, degree-1 at 400 and degree-2 at
        // 500.
        canvas.drawText((degree + 1) + "°", 25, rect.height() / 2 - 1 * scale_length, sidePaint);
        // centerPaint is center-aligned, so x = 55 is the middle of this value, while the
        // left-aligned side labels start at x = 25.
        canvas.drawText((degree) + "°", 55, rect.height() / 2, centerPaint);
        canvas.drawText((degree - 1) + "°", 25, rect.height() / 2 + 1 * scale_length, sidePaint);
        canvas.drawText((degree - 2) + "°", 25, rect.height() / 2 + 2 * scale_length, sidePaint);
    }

    //初始化画笔配置
    private void initPaints() {
        // Paints are built once rather than per draw; the text sizes are raw pixels, not dp.
        centerPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xff3C9DFB);
        centerPaint.setTextSize(60);
        centerPaint.setStrokeWidth(10);
        sidePaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        sidePaint.setStyle(Paint.Style.FILL);
        sidePaint.setTextAlign(Paint.Align.LEFT);
        sidePaint.setColor(Color.WHITE);
        sidePaint.setTextSize(35);
        sidePaint.setStrokeWidth(10);
    }


    /*
    对外提供方法，参数一，当前图片旋转的角度（和陀螺仪绑定，陀螺仪翻转时，传入相应的角度）
    参数二，UI显示那个度数的位置是指北位置
     */
    public void setAngleAndDegree(double angle, int degree) {
        this.angle = angle;
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView's own drawing is not called, so only what this method draws appears.
        final double bProw = bitmap.getWidth();
        final double bProh = bitmap.getHeight();
        //绘制边上的分度值；这里使用重新绘制来避免旋转图片生成角度位置变化
        Rect mrect = new Rect();
        // The rect is read and the scale drawn before rotating, which keeps the labels upright.
        getDrawingRect(mrect);
        drawScale(canvas, mrect);
        //重新旋转画布，来达到指针的旋转，而不是图片的旋转。
        canvas.rotate((float) angle, mrect.width() / 2, mrect.height() / 2);
        //绘制中心指针
        canvas.drawBitmap(bitmap, (float) ((mrect.width() - bProw) / 2), (float) ((mrect.height() - bProh) / 2), centerPaint);
        //中心指针文字及单位绘制
        canvas.drawText(Math.round(angle) + "°", (float) bProw + 80, (float) (bProh / 2.0), sidePaint);
    }
}
