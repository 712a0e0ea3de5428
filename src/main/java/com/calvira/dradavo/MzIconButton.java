/*
 * Button that renders its text with an icon font loaded from the app assets, so characters show as
 * that font's glyphs. Its only constructor is the layout-inflation one, and it applies the font
 * and clears padding.
 */
package com.calvira.dradavo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 使用图标字体的按钮
 */
@SuppressLint("NewApi")
public class MzIconButton extends Button {

    public MzIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context);
    }

    private void applyIconFont(Context context) {
        //加载自己的字体库
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        this.setTypeface(iconfont);
        setPadding(0, 0, 0, 0);
    }
}
