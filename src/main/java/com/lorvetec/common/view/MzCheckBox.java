package com.lorvetec.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckBox;

public class MzCheckBox extends AppCompatCheckBox {

    @Override
    protected void onDraw(Canvas canvas){
        // From API 23 the button drawable is drawn by hand so it can be centred; older versions
        // keep the stock drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable drawable = getButtonDrawable();
            int translationDelta = 0;
            int verticalDelta = 0;

            // 当 Gravity 为 CENTER（独立无放置文本作用） 时，需要添加平移，
            // 大致计算方式为 (控件宽度 - 图片宽度 - 字体宽度) / 2,
            if (getGravity() == Gravity.CENTER) {
                // Example: width 200, drawable 40, text 60 gives (200 - 40 - 60) / 2 = 50 px. The
                // top edge is centred vertically from the view height.
                translationDelta = (int) (getWidth() - drawable.getIntrinsicWidth() -
                        getPaint().measureText(getText().toString())) / 2;
                verticalDelta = (getHeight() - drawable.getIntrinsicHeight()) / 2;
            }
            // set bound for drawable  and draw button by self.
            drawable.setBounds(
                    translationDelta,               // left
                    verticalDelta,                  // top
                    drawable.getIntrinsicWidth() + translationDelta, // right
                    drawable.getIntrinsicHeight() + verticalDelta); // bottom
            // Only the drawable is drawn on this path, so the text is not painted by this method.
            drawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    public MzCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
