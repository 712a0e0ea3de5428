/*
 * Builds a view that, when constructed, calls AppContext.relation().init(), creates a
 * CellChangeListener for the context, and sets up two anti-aliased paints: a fill paint and a
 * green stroke paint. The stroke width scales with screen density. The lifecycle, measure and draw
 * overrides only call the View implementations, so layout and drawing stay at the View defaults.
 */
package main.com.mapzone_utils_camera.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import common.AppContext;
import common.CellChangeListener;

public class IndicatorView extends View {
	private CellChangeListener indicatorHelper;
	private final Paint fillPaint;
	private final Paint strokePaint;
	private final float density;
	private long lastTapTime = 0;

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		AppContext.relation().init();
		indicatorHelper = new CellChangeListener(context);
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Density is the pixels-per-dp factor, kept so that sizes given in dp can be turned into
		// pixels.
		density = dm.density;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(0xFF00FF00);
		strokePaint.setStyle(Style.STROKE);
		// A 4 dp stroke: at density 2 this is 8 px, and at density 3 it is 12 px.
		strokePaint.setStrokeWidth(4 * density);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		// Three-argument constructor with default style 0, so XML inflation runs the same paint
		// setup.
		this(context, attrs, 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
