/*
 * Draws eight dots evenly spaced on a ring and pulses each dot's size and opacity with endlessly
 * repeating animators whose start delays are staggered, so the pulse appears to travel around the
 * ring. start() runs the animators, whose callbacks write the shared scales and alphas arrays and
 * request a redraw. draw() reads those arrays on every frame. Both read the host view's size
 * through the base class, so setView must be called first.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class DotSpinner extends SpinnerBase {


    /**
     * Scale factor per dot; index i is the dot at angle i × 45°. The scale animators write it and
     * draw() reads it.
     */
    float[] scales = {1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Alpha per dot, from 0 to 255, filled by the alpha animators.
     */
    int[] alphas = {255, 255, 255, 255, 255, 255, 255, 255};

    /**
     * Holds every running animator, so that a repeated start() can cancel the old loops before it
     * creates new ones.
     */
    private final List<ValueAnimator> animators = new ArrayList<>();
    public final static float SCALE = 1.0f;
    public final static int ALPHA = 255;

    @Override
    public void draw(Canvas canvas, Paint paint) {

        // Integer division happens before the conversion to float, so a width of 205 gives a
        // radius of 20. The ring radius is then 102 − 20 = 82, which keeps each full-size dot
        // inside the view.
        float radius = getViewWidth() / 10;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            Point point = pointOnCircle(this.getViewWidth(), this.getViewHeight(), this.getViewWidth() / 2 - radius, Math.PI / 4 * i);
            canvas.translate(point.posX, point.posY);
            // The scale comes after the translate, so each dot shrinks around its own centre at
            // the origin.
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            // Undoes this dot's translate and scale, so the next dot is placed from the
            // untransformed canvas.
            canvas.restore();
        }

    }


    Point pointOnCircle(int w, int h, float radius, double angleInRadians) {
        // The centre uses integer halves of the size. With w = h = 200, radius 80 and angle 0, the
        // result is (180, 100); screen y points down, so angles grow clockwise.
        float x = (float) ((w / 2) + radius * Math.cos(angleInRadians));
        float y = (float) ((h / 2) + radius * Math.sin(angleInRadians));
        return new Point(x, y);
    }

    final class Point {
        public Point(float posX, float posY) {
            this.posX = posX;
            this.posY = posY;
        }

        public float posX;
        public float posY;
    }

    @Override
    public void start() {
        // Dot i waits delays[i] ms before its first cycle, which offsets its 1000 ms pulse from
        // its neighbours.
        int delays[] = new int[]{0, 120, 240, 360, 480, 600, 720, 780, 840};
        // Cancel before clearing, so the old loops stop writing into the arrays and stop posting
        // redraws.
        for (ValueAnimator running : animators) {
            running.cancel();
        }
        animators.clear();
        for (int i = 0; i < 8; i++) {

            // Final copy of the loop index, so that each listener writes its own dot's slot.
            final int index = i;
            // Shrinks to 0.4 and back over 1000 ms; a repeat count of −1 loops forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    scales[index] = cVal;
                    invalidateView();

                }
            });
            scaleAnim.start();
            animators.add(scaleAnim);


            // Fades from 255 to 77 (about 30% opacity) and back, in step with the scale animator.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int cVal = (Integer) animation.getAnimatedValue();
                    alphas[index] = cVal;
                    invalidateView();
                }
            });
            alphaAnim.start();
            animators.add(alphaAnim);
        }


    }
}
