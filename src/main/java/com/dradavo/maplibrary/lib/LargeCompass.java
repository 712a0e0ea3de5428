/*
 * Draws a compass dial onto an Android Canvas: sixty radial ticks around the view centre, then a
 * yellow ring. It also provides a helper that turns a clockwise bearing into needle endpoints.
 * drawLargeCompass rotates the caller's canvas while drawing, and the 60 steps of 6° add up to one
 * full turn.
 */
package com.dradavo.maplibrary.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 大的指南针
 */
public class LargeCompass {
	private static final float DEFAULT_SHORT_DEGREE_LENGTH = 30;
	private static final float DEFAULT_LONG_DEGREE_LENGTH = DEFAULT_SHORT_DEGREE_LENGTH * 2;
	private static final float DEFAULT_BORDER_WIDTH = 10;
	private static final float DEFAULT_POINT_BACK_LENGTH = 20; //指针向后延伸长度
	/**
	 * Returns {backX, backY, tipX, tipY} as offsets from the needle pivot, with degree measured
	 * clockwise from screen-up (y grows downward). The back point lies DEFAULT_POINT_BACK_LENGTH
	 * opposite the tip. Example: degree 90, length 50 gives tip (50, 0) and back (-20, 0). Values
	 * above 360 match no branch and leave all four at 0.
	 */
	static float[] calculatePoint(float degree,float length){
		float[] result=new float[4];
		if(degree<=90){
			//第一象限		
			double cos=degree * Math.PI / 180.00; 
			result[0]=-(float)Math.sin(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[1]=(float)Math.cos(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[2]=(float)Math.sin(cos)*length;
			result[3]=-(float)Math.cos(cos)*length;
		}else if (degree <= 180) {
			//第二象限
			double cos=(degree-90) * Math.PI / 180.00;
			result[0]=-(float)Math.cos(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[1]=-(float)Math.sin(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[2]=(float)Math.cos(cos)*length;
			result[3]=(float)Math.sin(cos)*length;
		}else if (degree <= 270) {
			//第三象限
			double cos=(degree-180) * Math.PI / 180.00;
			result[0]=(float)Math.sin(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[1]=-(float)Math.cos(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[2]=-(float)Math.sin(cos)*length;
			result[3]=(float)Math.cos(cos)*length;
		}else if (degree <= 360) {
			//第四象限
			double cos=(degree-270) * Math.PI / 180.00;
			result[0]=(float)Math.cos(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[1]=(float)Math.sin(cos)*DEFAULT_POINT_BACK_LENGTH;
			result[2]=-(float)Math.cos(cos)*length;
			result[3]=-(float)Math.sin(cos)*length;
		}
		return result;
	} 
	
	public static void drawLargeCompass(int width, int height, Canvas canvas) {
		Paint firstLongDegreePaint = new Paint();
		firstLongDegreePaint.setAntiAlias(true); // 设置画笔的锯齿效果
		for (int i = 0; i < 60; i++) {
			float degreeLength;
			float degreeWidth;
			// Every fifth tick (12 of 60) is long and thick, so one falls every 30°.
			if(i%5==0){
				degreeWidth=6;
				degreeLength=DEFAULT_LONG_DEGREE_LENGTH;
			}else{
				degreeWidth=3;
				degreeLength=DEFAULT_SHORT_DEGREE_LENGTH;
			}
			firstLongDegreePaint.setStrokeWidth(degreeWidth);
			// For width 400 and height 600, a long tick runs from y 100 to 160, just inside the
			// ring at radius 195.
			canvas.drawLine(width / 2, Math.abs((width / 2) - (height / 2)), width / 2,
					Math.abs((width / 2) - (height / 2)) + degreeLength, firstLongDegreePaint);
			// Rotates about the centre before the next tick, so each tick is drawn at the same
			// spot in rotated coordinates.
			canvas.rotate(6, width / 2, height / 2);
		}
		canvas.rotate(0);
		Paint point = new Paint();
		point.setColor(Color.WHITE);
		canvas.drawCircle(0, 0, 2, point);
		
		Paint boundCircle = new Paint();
		boundCircle.setStyle(Paint.Style.STROKE);
		int color = Color.rgb(252, 245, 76);
		boundCircle.setColor(color);
		boundCircle.setAntiAlias(true);
		boundCircle.setStrokeWidth(DEFAULT_BORDER_WIDTH);
		// The radius is the half-size less 5, which is half the 10-pixel stroke, so the ring's
		// outer edge meets the shorter side.
		canvas.drawCircle(width / 2, height / 2, Math.min(height / 2, width / 2) - 5, boundCircle);
	}
}
