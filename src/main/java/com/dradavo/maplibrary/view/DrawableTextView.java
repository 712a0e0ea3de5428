package com.dradavo.maplibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dradavo.maplibrary.R;

/**
 * TextView whose compound drawables can be given a size in the layout
 * (drawableLeft_width / drawableLeft_height, ... for Top, Right, Bottom); a drawable padding
 * attribute sets the gap between drawable and text.
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        Drawable[] drawables = getCompoundDrawables();
        int[][] sizeAttrs = {
                {R.styleable.DrawableTextView_drawableLeft_width, R.styleable.DrawableTextView_drawableLeft_height, R.styleable.DrawableTextView_drawableLeft_padding},
                {R.styleable.DrawableTextView_drawableTop_width, R.styleable.DrawableTextView_drawableTop_height, R.styleable.DrawableTextView_drawableTop_padding},
                {R.styleable.DrawableTextView_drawableRight_width, R.styleable.DrawableTextView_drawableRight_height, R.styleable.DrawableTextView_drawableRight_padding},
                {R.styleable.DrawableTextView_drawableBottom_width, R.styleable.DrawableTextView_drawableBottom_height, R.styleable.DrawableTextView_drawableBottom_padding}};
        for (int i = 0; i < drawables.length; i++) {
            Drawable drawable = drawables[i];
            if (drawable == null) {
                continue;
            }
            int width = a.getDimensionPixelSize(sizeAttrs[i][0], drawable.getIntrinsicWidth());
            int height = a.getDimensionPixelSize(sizeAttrs[i][1], drawable.getIntrinsicHeight());
            drawable.setBounds(0, 0, width, height);
            if (a.hasValue(sizeAttrs[i][2])) {
                setCompoundDrawablePadding(a.getDimensionPixelSize(sizeAttrs[i][2], 0));
            }
        }
        a.recycle();
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
