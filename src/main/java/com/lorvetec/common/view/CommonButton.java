/*
 * Builds a TextView whose background and text colours come from one compact style string instead
 * of drawable and colour resources. init reads the string from the btn_style attribute. applyStyle
 * splits it into background colours, a corner radius in dp and text colours, and turns them into a
 * ShapeDrawable, a StateListDrawable when a pressed colour is given, and a ColorStateList for
 * text. density is stored before applyStyle runs because the radius is scaled by it.
 */
package com.lorvetec.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lorvetec.common.R;

import form.parser.CommonUtils;

/**
 * 简化按钮样式的定义。
 * XML定义示例：
 *    <com.lorvetec.common.view.CommonButton
         android:id="@+id/btn1"
         android:layout_width="wrap_content"
         android:layout_height="wrap_content"
         android:layout_marginLeft="16dp"
         android:layout_marginRight="16dp"
         android:text="0.11111"
         android:textSize="18dp"
         android:textColor="@color/white"
         android:clickable="true"
         android:gravity="center"
         app:btn_style="#FFCC515B;8" />
 <p>
 其中btn_style=#FFCC515B;8，表示背景颜色为#FFCC515B，圆角半径为8dp。与XML中定义
 属性值具备同样含义。attr.xml中定义如下：
 <declare-styleable name="CommonButton">
     <attr name="btn_style" format="string" />
 </declare-styleable>
 *
 */

@SuppressLint("AppCompatCustomView")
public class CommonButton extends TextView {
	/**
	 * Set in init before the first applyStyle call; the parsed radius is multiplied by it.
	 */
	private float density;
	/**
	 * The first two colours are the normal and pressed background, 4 is the radius in dp, and the
	 * last two are the normal and pressed text colours.
	 */
	public static String DEFAULT_STYLE = "#FF3c9efc,#dddddd;4;#ffffff,#FF3c9efc";

	/**
	 * init runs first and applies the XML style or DEFAULT_STYLE; the given style is then applied
	 * over it, and null means DEFAULT_STYLE again.
	 */
	public CommonButton(Context context, String style) {
		this(context, (AttributeSet) null);
		applyStyle(style);
	}

	/**
	 * Returns null when both colours are 0, so the caller keeps the current background. States are
	 * matched in the order they were added, so the empty state set goes last as the fallback.
	 */
	private Drawable createBackground(int color, int pressedColor, float radius) {
		Drawable shapeDrawable = null;
		if (!(color == 0 && pressedColor == 0)) {
			shapeDrawable = createShape(radius, color);
			if (pressedColor != 0) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				ShapeDrawable pressedDrawable = createShape(radius, pressedColor);
				stateListDrawable.addState(new int[]{16842919}, pressedDrawable);
				stateListDrawable.addState(new int[]{16842913}, pressedDrawable);
				stateListDrawable.addState(new int[0], shapeDrawable);
				shapeDrawable = stateListDrawable;
			}
		}
		return shapeDrawable;
	}

	private ShapeDrawable createShape(float radius, int color) {
		// The eight radii are four corners with an x and a y value each; a radius of 0 or less
		// gives square corners.
		RectShape roundRectShape = radius > 0.0f ? new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null) : new RectShape();
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}

	// 样式格式：背景色,按下背景色;圆角半径(dp);文字颜色,按下文字颜色
	private void applyStyle(String s) {
		if (s == null) {
			s = DEFAULT_STYLE;
		} else {
			s = s.trim();
		}

		// Full-width semicolons and commas become ASCII ones before splitting.
		String[] params = s.replace("；", ";").replace("，", ",").split(";");

		String[] bgColors = params[0].split(",");
		int color = CommonUtils.parseColor(bgColors[0]);
		int selectedBgColor = 0;
		if (bgColors.length > 1) {
			selectedBgColor = CommonUtils.parseColor(bgColors[1]);
		}

		float radius = 0.0f;
		if (params.length > 1) {
			// Only the first comma part counts; e.g. 4 at density 2.0 gives an 8 px radius.
			radius = CommonUtils.parseFloat(params[1].split(",")[0]) * density;
		}

		Drawable background = createBackground(color, selectedBgColor, radius);
		if (background != null) {
			setBackgroundDrawable(background);
		}

		if (params.length > 2) {
			String[] fgColors = params[2].split(",");
			int textColor = CommonUtils.parseColor(fgColors[0]);
			int selectedColor = 0;
			if (fgColors.length > 1) {
				selectedColor = CommonUtils.parseColor(fgColors[1]);
			}

			// Both colours give a state list, only the normal colour gives a plain colour, and a
			// normal colour of 0 leaves the text colour unchanged.
			if (!(textColor == 0 || selectedColor == 0)) {
				ColorStateList buildTextColorList = buildTextColorList(textColor, selectedColor, selectedColor, textColor);
				if (buildTextColorList != null) {
					setTextColor(buildTextColorList);
				}
			} else if (textColor != 0) {
				setTextColor(textColor);
			}
		}
	}

	private void init(Context context, AttributeSet attributeSet) {
		this.density = context.getResources().getDisplayMetrics().density;
		TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CommonButton);
		applyStyle(obtainStyledAttributes.getString(R.styleable.CommonButton_btn_style));
		obtainStyledAttributes.recycle();
		// Adds 16 dp on each side only when neither side already has padding, e.g. 48 px at
		// density 3.
		if (getPaddingLeft() <= 0 && getPaddingRight() <= 0) {
			int padding = (int) (this.density * 16.0f);
			setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
		}
	}

	/**
	 * The first matching state set wins, so the final empty set returns normalColor for any other
	 * state.
	 */
	private ColorStateList buildTextColorList(int normalColor, int pressedColor, int focusedColor, int windowFocusedColor) {
		return new ColorStateList(new int[][]{new int[]{16842919, 16842910}, new int[]{16842910, 16842908}, new int[]{16842910}, new int[]{16842908}, new int[]{16842909}, new int[0]}, new int[]{pressedColor, focusedColor, normalColor, focusedColor, windowFocusedColor, normalColor});
	}

	public CommonButton(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public CommonButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		// init runs after super has read the XML attributes, so the gravity set below replaces any
		// android:gravity given in XML.
		init(context, attributeSet);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
	}
}
