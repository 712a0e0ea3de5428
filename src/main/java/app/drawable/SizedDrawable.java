/*
 * Wraps another drawable but reports the fixed width and height given at construction as its
 * intrinsic size, so layouts use those values instead of the wrapped drawable's own.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class SizedDrawable extends DrawableWrapper {

    private final int width;
    private final int height;

    public SizedDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }
}
