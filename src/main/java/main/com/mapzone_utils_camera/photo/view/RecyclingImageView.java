/*
 * Clears its drawable on detach, before the superclass handles detachment, so a view leaving its
 * window stops referencing its image.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// 脱离窗口时释放图片的 ImageView
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
