/*
 * Text button whose background and text colors come from a compact style string, taken from the
 * btn_style attribute or DEFAULT_STYLE when absent. applyStyle splits it into semicolon-separated
 * parts for background colors, corner radius and text colors. It builds shape or state-list
 * backgrounds and a ColorStateList, and remembers the text colors so setSelected can switch
 * between them. density must be read before applyStyle, since the radius is scaled by it.
 */
package com.calvira.dradavo.view;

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
import android.widget.TextView;

import app.util.ColorUtils;
import app.util.StringParser;

import com.calvira.R;

/**
 * 通用按钮控件, 此控件可由{@link #applyStyle(String)} 设置显示风格
 *
 */
@SuppressLint("AppCompatCustomView")
public class CommonButton extends TextView {
//    “#FF3c9efc,#dddddd”-设置背景色，第二个颜色用于按下或选中状态
//    “#FF3c9efc,#dddddd;4”-同时设置圆角为4
//    “#FF3c9efc,#dddddd;4;#ffffff,#FF3c9efc” – 同时设置文字颜色及按下、选中时的文字颜色，此风格为默认风格
//    “#FF3c9efc,#dddddd;4;#ffffff” – 设置文字颜色为白色

    // 默认样式
    public static String DEFAULT_STYLE = "#FF3c9efc,#dddddd;4;#ffffff,#FF3c9efc";

    /**
     * -2 means the style gave no text color; setSelected then leaves the text color alone.
     */
    private int normalTextColor = -2, selectedTextColor = -2;
    private float density;

    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private ColorStateList createTextColorList(int normalColor, int selectedColor, int pressedColor, int disableColor) {
        // Colors pair with the state sets below in order, and the first matching set wins. E.g. a
        // pressed enabled button takes selectedColor, a focused enabled one pressedColor and a
        // plain enabled one normalColor; the empty set is the fallback.
        int[] colors = new int[]{selectedColor, pressedColor, normalColor, pressedColor, disableColor, normalColor};
        int[][] states = new int[][]{{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, {android.R.attr.state_enabled,
                android.R.attr.state_focused}, {android.R.attr.state_enabled},
                {android.R.attr.state_focused},
                {android.R.attr.state_window_focused}, new int[]{}};
        return new ColorStateList(states, colors);
    }

    private Drawable createBackground(int normalColor, int selectColor, float radius) {
        // When both colors are 0 this returns null, and applyStyle then keeps the current
        // background.
        if (normalColor == 0 && selectColor == 0) {
            return null;
        }
        ShapeDrawable normalDrawable = createShape(radius, normalColor);
        if (selectColor == 0) {
            return normalDrawable;
        }
        // The empty state set matches everything, so it is added last; pressed or selected states
        // are checked first and show selectColor.
        StateListDrawable bg = new StateListDrawable();
        ShapeDrawable pressDrawable = createShape(radius, selectColor);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        bg.addState(new int[]{android.R.attr.state_selected}, pressDrawable);
        bg.addState(new int[]{}, normalDrawable);
        return bg;
    }

    private ShapeDrawable createShape(float radius, int color) {
        RectShape rectShape = null;
        // Each of the four corners takes an x and a y radius, hence eight equal values.
        if (radius > 0) {
            float[] outerRound = new float[8];
            for (int i = 0; i < outerRound.length; i++) {
                outerRound[i] = radius;
            }
            rectShape = new RoundRectShape(outerRound, null, null);
        } else {
            rectShape = new RectShape();
        }
        ShapeDrawable bg = new ShapeDrawable(rectShape);
        bg.getPaint().setStyle(Paint.Style.FILL);
        bg.getPaint().setColor(color);
        return bg;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        density = context.getResources().getDisplayMetrics().density;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonButton);
        // getString returns null when the attribute is absent, and applyStyle treats that as the
        // default style.
        applyStyle(typedArray.getString(R.styleable.CommonButton_btn_style));
        typedArray.recycle();
        // Adds 16 dp of horizontal padding only when neither side has padding of its own.
        if (getPaddingLeft() <= 0 && getPaddingRight() <= 0) {
            int padding = (int) (16 * density);
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }

    private void applyStyle(String style) {
        if (style == null) {
            style = DEFAULT_STYLE;
        } else {
            style = style.trim();
        }
        // Full-width separators are converted to ASCII before splitting, so either form is
        // accepted.
        style = style.replace("；", ";");
        style = style.replace("，", ",");
        // E.g. the default style splits into "#FF3c9efc,#dddddd", "4" and "#ffffff,#FF3c9efc".
        // That gives a state-list background with corners of 4·density px, and text that takes the
        // second color when pressed or focused.
        String[] ss = style.split(";");
        int normalBgColor, selectedBgColor = 0;
        float radiu = 0;
        String[] values = ss[0].split(",");
        normalBgColor = ColorUtils.parseColor(values[0]);
        if (values.length > 1) {
            selectedBgColor = ColorUtils.parseColor(values[1]);
        }
        if (ss.length > 1) {
            values = ss[1].split(",");
            // The radius is given in dp and scaled to pixels by density; only its first comma part
            // is read.
            radiu = StringParser.parseFloat(values[0]) * density;
        }

        Drawable drawable = createBackground(normalBgColor, selectedBgColor, radiu);
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
        if (ss.length > 2) {
            values = ss[2].split(",");
            normalTextColor = ColorUtils.parseColor(values[0]);
            selectedTextColor = 0;
            if (values.length > 1) {
                selectedTextColor = ColorUtils.parseColor(values[1]);
            }
            // When both text colors are non-zero, a state list is built in which pressed and
            // focused use the second color; with only the first color, a single color is set.
            if (normalTextColor != 0 && selectedTextColor != 0) {
                ColorStateList textColor = createTextColorList(normalTextColor,
                        selectedTextColor, selectedTextColor, normalTextColor);
                if (textColor != null) {
                    setTextColor(textColor);
                }
            } else if (normalTextColor != 0) {
                setTextColor(normalTextColor);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // The text ColorStateList has no selected state, so selection sets the plain selected
            // color here, and deselecting restores the normal one.
            if (selectedTextColor != -2 && selectedTextColor != 0) {
                setTextColor(selectedTextColor);
            }
        } else {
            if (normalTextColor != -2) {
                setTextColor(normalTextColor);
            }
        }
    }

}
