/*
 * Image view that shows a pressed image or colour while it is pressed or selected. The
 * three-argument constructor lets ImageView load the normal src first. It then wraps that src in a
 * state list with the pressed drawable, stretches it to the view bounds and makes the view
 * clickable.
 */
package com.lorvetec.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvetec.common.R;

@SuppressLint("AppCompatCustomView")
public class CommonImageButton extends ImageView {

    private float density;

    public CommonImageButton (Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    private void applyPressedDrawable(Context context, AttributeSet attrs) {
        this.density = context.getResources().getDisplayMetrics().density;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonImageButton);
        Drawable pressedDrawable = typedArray.getDrawable(R.styleable.CommonImageButton_pressed_src);
        // Without pressed_src, a flat ColorDrawable from pressed_color is used, falling back to
        // the theme_color_pressed resource.
        if (pressedDrawable == null) {
            @SuppressLint("ResourceAsColor")
            int pressedColor = typedArray.getColor(
                    R.styleable.CommonImageButton_pressed_color,
                    getResources().getColor(R.color.theme_color_pressed));
            pressedDrawable = new ColorDrawable(pressedColor);
        }

        // set state drawable;
        StateListDrawable finalDrawable = new StateListDrawable();
        finalDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        finalDrawable.addState(new int[] {android.R.attr.state_selected}, pressedDrawable);
        // The empty state set matches every state, and StateListDrawable takes the first match, so
        // this entry must stay last or it would hide the pressed image.
        finalDrawable.addState(new int[] {}, getDrawable());

        setImageDrawable(finalDrawable);

        typedArray.recycle();
    }

    public CommonImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come after super, which has already set the src drawable that getDrawable returns
        // for the normal state.
        applyPressedDrawable(context, attrs);

        setScaleType(ImageView.ScaleType.FIT_XY);
        // Clickable so that touches produce the pressed state.
        setClickable(true);
    }
}
