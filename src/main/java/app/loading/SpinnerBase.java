/*
 * Holds the View a spinner paints into and gives subclasses its size and a way to request a
 * redraw. Subclasses implement start() to animate and draw() to paint.
 */
package app.loading;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public abstract class SpinnerBase {

    private View view;

    public int getViewHeight() {
        return view.getHeight();
    }


    public int getViewWidth() {
        return view.getWidth();
    }

    public void setView(View view) {
        this.view = view;
    }

    public void invalidateView() {
        // postInvalidate may be called off the UI thread, so animator callbacks can use it
        // directly.
        view.postInvalidate();
    }


    abstract public void start();

    abstract public void draw(Canvas canvas, Paint paint);
}
