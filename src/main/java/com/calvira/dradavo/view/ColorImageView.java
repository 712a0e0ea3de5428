/*
 * Image view that tints its image with the color from the icon_color XML attribute.
 */
package com.calvira.dradavo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvira.R;

/**
 * 继承于 @see ImageView，在其基础上支持设置图标的颜色，如资源文件的颜色为白色，可以设置为需要的颜色
 */
public class ColorImageView extends AppCompatImageView {
    public ColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorImageView);
        if (array != null) {
            // 1 serves as the "not set" default, so no filter is applied when the attribute is
            // missing or resolves to exactly that value; any other color tints the image through
            // setColorFilter.
            int color = array.getColor(R.styleable.ColorImageView_icon_color, 1);
            if (color != 1) {
                setColorFilter(color);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

}
